/*
 * Sends one paged search request, as a GET with query parameters, to the api/searchByType endpoint
 * through the shared client from ComeAPP.getHttpClient(). The logged-in user ID is added only when
 * it is positive, and the reply goes to the caller's RSJsonHttpResponseHandler.
 */
package com.zalnovel.come.server.request;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.constants.WebPath;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;

public class SearchRequest {

	private static final String TAG = SearchRequest.class.getSimpleName();

	private static SearchRequest instance = null;

	/**
	 * Because the method is synchronized, concurrent first calls share one lazily built instance.
	 */
	public static synchronized SearchRequest getInstance() {

		if (instance == null) {

			instance = new SearchRequest();
		}

		return instance;
	}

	/**
	 * keyword, type, page and limit are all sent unchanged; for example, keyword "rain", type
	 * "song", page 1 and limit 20 become those four query parameters.
	 */
	public void doSearch(Context context, String type, String keyword,
		int page, int limit, RSJsonHttpResponseHandler resultsHandler) {

		try {

			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			request_params.put("keyword", keyword);
			request_params.put("type", type);
			request_params.put("page", page);
			request_params.put("limit", limit);

			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/searchByType",
				request_params, resultsHandler);

		} catch (Exception e) {

			// A failure while building or starting the request is only logged, and the method
			// returns normally.
			Log.e(TAG, "", e);
		}

	}

}
