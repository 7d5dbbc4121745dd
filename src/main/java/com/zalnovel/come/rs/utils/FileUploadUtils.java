/*
 * Posts a multipart upload of a user's profile picture through the app's shared async HTTP client:
 * the user id goes as a JSON string in the json field and the image, when given, in the file
 * field.
 */
package com.zalnovel.come.rs.utils;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.constants.WebPath;
import com.zalnovel.come.server.RSAsyncHttpResponseHandler;

import java.io.File;

import org.json.JSONObject;

public class FileUploadUtils {
	private static final String TAG = FileUploadUtils.class.getSimpleName();
	private static FileUploadUtils instance = null;

	public static FileUploadUtils getInstance() {
		if (instance == null) {
			instance = new FileUploadUtils();
		}
		return instance;
	}

	public void uploadUserProfilePic(long user_id, File imageFile, RSAsyncHttpResponseHandler listener) {
		AsyncHttpClient http = ComeAPP.getHttpClient();
		try {
			JSONObject json = new JSONObject();
			json.put("user_id", user_id);
			Log.d(TAG, json.toString());
			RequestParams params = new RequestParams();
			params.put("json", json.toString());
			if (imageFile != null)
				params.put("file", imageFile);
			http.post(ComeAPP.getContext(), WebPath.BASE_URL + "api/uploadUserProfile", params, listener);
		} catch (Exception ex) {
			// Errors while building or posting the request are not thrown; they reach the listener
			// as a failure with status 0 and no headers.
			listener.onFailure(0, null, null, ex);
		}
	}
}
