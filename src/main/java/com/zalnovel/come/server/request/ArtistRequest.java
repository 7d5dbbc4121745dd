/*
 * Issues paged GET queries for an artist's songs, albums and videos, plus one unpaged query for
 * the artist's details, all through ComeAPP's shared HTTP client. Each call builds its parameters,
 * logs them and returns at once; the server reply reaches the caller only through the
 * RSJsonHttpResponseHandler passed in.
 */
package com.zalnovel.come.server.request;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.constants.WebPath;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;

public class ArtistRequest {
	
	private static final String TAG = ArtistRequest.class.getSimpleName();
	
	private static ArtistRequest instance = null;
	
	/**
	 * Returns the single lazily built instance; the lock keeps concurrent first calls from
	 * creating two.
	 */
	public static synchronized ArtistRequest getInstance() {
		if (instance == null) {
			instance = new ArtistRequest();
		}
		return instance;
	}
	
	/**
	 * 아티스트의 곡들을 돌려줍니다
	 * @param artist_id
	 */
	public void listArtistSongs(Context context, long artist_id, int page, int limit, RSJsonHttpResponseHandler listener) {
		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			
			RequestParams request_params = new RequestParams();
			// logined_user_id is sent only for a positive login ID; otherwise the request carries
			// just the artist and paging fields.
			if (ComeAPP.getLoginUserID() > 0) {
				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			// page and limit are passed on unchecked; no range is enforced on this side.
			request_params.put("page", page);
			request_params.put("limit", limit);
			request_params.put("artist_id", artist_id);
			
			// The logged parameter string includes the user ID when one was added.
			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/listArtistSongs", request_params, listener);
			
		} catch(Exception e) {
			// A failure while building or starting the request is logged and swallowed; the
			// listener hears nothing from this method.
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * 아티스트의 앨범들을 돌려줍니다
	 * @param artist_id
	 */
	public void listArtistAlbums(Context context, long artist_id, int page, int limit, RSJsonHttpResponseHandler listener) {
		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {
				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			request_params.put("page", page);
			request_params.put("limit", limit);
			request_params.put("artist_id", artist_id);
			
			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/listArtistAlbums", request_params, listener);
			
		} catch(Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * 아티스트 관련 비디오들을 돌려줍니다
	 * @param artist_id
	 */
	public void listArtistVideos(Context context, long artist_id, int page, int limit, RSJsonHttpResponseHandler listener) {
		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {
				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			request_params.put("page", page);
			request_params.put("limit", limit);
			request_params.put("artist_id", artist_id);
			
			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/listArtistVideos", request_params, listener);
			
		} catch(Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * 아티스트 정보를 돌려줍니다
	 * @param artist_id
	 */
	public void getArtistData(Context context, long artist_id, RSJsonHttpResponseHandler listener) {
		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {
				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			// Unlike the list calls, no page or limit is sent, only the artist ID and the optional
			// user ID.
			request_params.put("artist_id", artist_id);
			
			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/getArtistData", request_params, listener);
			
		} catch(Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
}
