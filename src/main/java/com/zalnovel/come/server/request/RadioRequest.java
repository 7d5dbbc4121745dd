/*
 * Sends one GET request to the api/getRadioPageJson endpoint through the shared client from
 * ComeAPP.getHttpClient() and passes the reply to the caller's handler. Unlike the other request
 * classes, it never adds a user ID.
 */
package com.zalnovel.come.server.request;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.constants.WebPath;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;

public class RadioRequest {

	private static final String TAG = RadioRequest.class.getSimpleName();

	private static RadioRequest instance = null;

	/**
	 * Because the method is synchronized, concurrent first calls share one lazily built instance.
	 */
	public static synchronized RadioRequest getInstance() {

		if (instance == null) {

			instance = new RadioRequest();
		}

		return instance;
	}

	/**
	 * The RequestParams object stays empty, so the request carries no query string, and the log
	 * line below prints an empty value.
	 */
	public void getAppRadioPageJson(Context context, RSJsonHttpResponseHandler resultsHandler) {

		try {

			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			RequestParams request_params = new RequestParams();

			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/getRadioPageJson",
				request_params, resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

}
