/*
 * Sends the account calls, covering sign-in, sign-up, logout, profile edits and recovery, as UTF-8
 * JSON POSTs through ComeAPP's shared AsyncHttpClient, with results delivered later to the
 * caller's RSJsonHttpResponseHandler. Credential and logout calls nest their fields under a "data"
 * key, while the others send a flat object or the caller's own JSONObject unchanged. Only the
 * profile edit adds logined_user_id. Any exception while building or posting the body is caught
 * and logged under TAG, and no handler callback comes from this class in that case.
 */
package com.zalnovel.come.server.request;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.constants.WebPath;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserRequest {
    private static final String TAG = UserRequest.class.getSimpleName();
    private static UserRequest instance = null;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized UserRequest getInstance() {
        if (null == instance) {
            instance = new UserRequest();
        }
        return instance;
    }

    /**
     * logined_user_id is written into the caller's update_data object itself, so that JSONObject
     * still carries the key after the call returns.
     */
    public void editUserProfileData(long user_id, JSONObject update_data, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();
            if (ComeAPP.getLoginUserID() > 0) {
                update_data.put("logined_user_id", ComeAPP.getLoginUserID());
            }

            StringEntity entity = new StringEntity(update_data.toString(), "UTF-8");
            // Takes its context from ComeAPP because this method has no Context parameter, unlike
            // the other calls in this class.
            httpClient.post(ComeAPP.getContext(), WebPath.BASE_URL + "api/editUserProfile", entity, "application/json", listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Posts a body shaped like {"data":{"email":...,"password":...}}, and no logined_user_id is
     * added.
     */
    public void userLogin(Context context, String email, String password, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();

            JSONObject memberData = new JSONObject();
            memberData.put("email", email);
            memberData.put("password", password);

            JSONObject request_params = new JSONObject();
            request_params.put("data", memberData);

            // The password travels in the POST body as JSON text and does not appear in the URL.
            StringEntity entity = new StringEntity(request_params.toString(), "UTF-8");
            httpClient.post(context, WebPath.BASE_URL + "api/userLogin", entity, "application/json", listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Guest login sends a flat object holding only displayname, with no "data" wrapper.
     */
    public void userGuestLogin(Context context, String displayname, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();

            JSONObject request_params = new JSONObject();
            request_params.put("displayname", displayname);

            StringEntity entity = new StringEntity(request_params.toString(), "UTF-8");
            httpClient.post(context, WebPath.BASE_URL + "api/userGuestLogin", entity, "application/json", listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Builds the inner object from the three fields and posts it under "data" to
     * api/userSignUpLogin, the same endpoint as the overload below.
     */
    public void userSignUp(Context context, String email, String password, String displayname, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();

            JSONObject memberData = new JSONObject();
            memberData.put("email", email);
            memberData.put("password", password);
            memberData.put("displayname", displayname);

            JSONObject request_params = new JSONObject();
            request_params.put("data", memberData);

            StringEntity entity = new StringEntity(request_params.toString(), "UTF-8");
            httpClient.post(context, WebPath.BASE_URL + "api/userSignUpLogin", entity, "application/json", listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Lets a caller supply a prepared sign-up object, which is wrapped under "data" as it stands,
     * so its keys must match what api/userSignUpLogin reads from the three-field overload.
     */
    public void userSignUp(Context context, JSONObject memberData, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();

            JSONObject request_params = new JSONObject();
            request_params.put("data", memberData);

            StringEntity entity = new StringEntity(request_params.toString(), "UTF-8");
            httpClient.post(context, WebPath.BASE_URL + "api/userSignUpLogin", entity, "application/json", listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * user_id is nested under "data", giving a body like {"data":{"user_id":42}}.
     */
    public void userLogout(Context context, long user_id, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();

            JSONObject memberData = new JSONObject();
            memberData.put("user_id", user_id);

            JSONObject request_params = new JSONObject();
            request_params.put("data", memberData);

            StringEntity entity = new StringEntity(request_params.toString(), "UTF-8");
            httpClient.post(context, WebPath.BASE_URL + "api/userLogout", entity, "application/json", listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * request_params is posted verbatim, so the caller owns the whole body shape; a null object
     * fails at toString and ends up in the catch.
     */
    public void sendVCode(Context context, JSONObject request_params, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();

            StringEntity entity = new StringEntity(request_params.toString(), "UTF-8");
            httpClient.post(context, WebPath.BASE_URL + "api/sendVCode", entity, "application/json", listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Same verbatim posting as sendVCode, sent to api/sendResetEmail.
     */
    public void sendResetEmail(Context context, JSONObject request_params, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();

            StringEntity entity = new StringEntity(request_params.toString(), "UTF-8");
            httpClient.post(context, WebPath.BASE_URL + "api/sendResetEmail", entity, "application/json", listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * dataObj is wrapped under "data" and posted to api/userCreateEmailLoginPassport, an endpoint
     * named differently from this method.
     */
    public void userCreateLoginPassportWithData(Context context, JSONObject dataObj, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();

            JSONObject request_params = new JSONObject();
            request_params.put("data", dataObj);

            StringEntity entity = new StringEntity(request_params.toString(), "UTF-8");
            httpClient.post(context, WebPath.BASE_URL + "api/userCreateEmailLoginPassport", entity, "application/json", listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
}
