/*
 * Fetches a genre's details and a paged list of its songs as asynchronous GET requests through
 * ComeAPP's shared client, each reply going to the handler passed in.
 */
package com.zalnovel.come.server.request;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.constants.WebPath;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;

public class GenreRequest {
	
	private static final String TAG = GenreRequest.class.getSimpleName();
	
	private static GenreRequest instance = null;
	
	/**
	 * Creates the shared instance on first use; synchronized so concurrent first calls get the
	 * same object.
	 */
	public static synchronized GenreRequest getInstance() {
		if (instance == null) {
			instance = new GenreRequest();
		}
		return instance;
	}
	
	/**
	 * 장르 정보를 돌려줍니다
	 * @param genre_id
	 */
	public void getGenreData(Context context, long genre_id, RSJsonHttpResponseHandler listener) {
		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			
			RequestParams request_params = new RequestParams();
			// The user ID key appears only for a positive login ID.
			if (ComeAPP.getLoginUserID() > 0) {
				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			request_params.put("genre_id", genre_id);
			
			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/getGenreData", request_params, listener);
			
		} catch(Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * 장르의 곡들을 돌려줍니다
	 * @param genre_id
	 */
	public void listGenreSongs(Context context, long genre_id, int page, int limit, RSJsonHttpResponseHandler listener) {
		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {
				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			request_params.put("page", page);
			request_params.put("limit", limit);
			// For genre 3, page 2 and limit 10 with no positive login ID, the query is page=2,
			// limit=10, genre_id=3.
			request_params.put("genre_id", genre_id);
			
			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/listGenreSongs", request_params, listener);
			
		} catch(Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
}
