/*
 * Queries event lists and single events through ComeAPP's shared HTTP client, returning at once
 * and delivering the reply to the given handler. The event list call also sends filter and sort
 * rules, turned into string parameters before the GET is started.
 */
package com.zalnovel.come.server.request;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.constants.WebPath;
import com.zalnovel.come.rs.utils.JacksonHelper;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.sqlite.Helper;
import com.zalnovel.come.sqlite.SQLComponent;

import java.util.List;
import java.util.Map;

public class EventRequest {
	
	private static final String TAG = EventRequest.class.getSimpleName();
	
	private static EventRequest instance = null;
	
	/**
	 * Lazily builds the one shared instance under a lock.
	 */
	public static synchronized EventRequest getInstance() {
		if (instance == null) {
			instance = new EventRequest();
		}
		return instance;
	}
	
	/**
	 * 사용자의 이벤트들을 돌려줍니다
	 * @param page
	 * @param limit
	 */
	public void userListEvents(Context context, int page, int limit, List<SQLComponent> filters, List<Map<String, Object>> orders, RSJsonHttpResponseHandler listener) {
		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {
				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			request_params.put("page", page);
			request_params.put("limit", limit);
			// Non-null filters become a JSON string through the shared Jackson mapper; a null list
			// is put as null rather than serialized, so how that key is sent is left to
			// RequestParams.
			if (filters != null) {
				request_params.put("filters", JacksonHelper.getObjectMapper().writeValueAsString(filters));
			} else {
				request_params.put("filters", filters);
			}
			// orders goes through Helper.convertOrdersToString whether or not it is null.
			request_params.put("orders", Helper.convertOrdersToString(orders));
			
			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/userListEvents", request_params, listener);
			
		} catch(Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * 이벤트 정보를 돌려줍니다
	 * @param event_id
	 */
	public void getEventData(Context context, long event_id, RSJsonHttpResponseHandler listener) {
		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {
				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			request_params.put("event_id", event_id);
			
			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/getEventData", request_params, listener);
			
		} catch(Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
}
