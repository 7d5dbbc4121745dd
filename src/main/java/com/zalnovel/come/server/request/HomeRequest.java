/*
 * Requests the home screen JSON with one GET through ComeAPP's shared client, returning at once
 * and leaving the reply to the given handler.
 */
package com.zalnovel.come.server.request;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.constants.WebPath;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;

public class HomeRequest {
	
	private static final String TAG = HomeRequest.class.getSimpleName();
	
	private static HomeRequest instance = null;
	
	public static synchronized HomeRequest getInstance() {
		if (instance == null) {
			instance = new HomeRequest();
		}
		return instance;
	}
	
	/**
	 * 앱 데이터를 돌려줍니다
	 * @param listener
	 */
	public void getAppHomeJson(Context context, RSJsonHttpResponseHandler listener) {
		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			
			// The parameter set stays empty: unlike the other request calls, no user ID or other
			// field is sent here.
			RequestParams request_params = new RequestParams();
			
			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/getHomeJson", request_params, listener);
			
		} catch(Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
}
