/*
 * Sends album queries through the shared ComeAPP HTTP client and returns nothing itself: each call
 * only starts an asynchronous request, and the reply arrives later at the given
 * RSJsonHttpResponseHandler. Three calls send GET query parameters, while userFavAlbum posts a
 * JSON body. Each call adds logined_user_id only when ComeAPP reports a positive login ID.
 */
package com.zalnovel.come.server.request;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.constants.WebPath;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AlbumRequest {
	
	private static final String TAG = AlbumRequest.class.getSimpleName();
	
	private static AlbumRequest instance = null;
	
	/**
	 * Lazily creates the one shared instance; synchronized so two threads calling at once cannot
	 * both see null and build two.
	 */
	public static synchronized AlbumRequest getInstance() {
		if (instance == null) {
			instance = new AlbumRequest();
		}
		return instance;
	}

	/**
	 * 앨범에 속해 있는 곡들을 돌려줍니다
	 *
	 * @param page
	 * @param limit
	 * @param album_id
	 */
	public void listAlbumSongs(Context context, long album_id, int page, int limit, RSJsonHttpResponseHandler listener) {
		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			
			RequestParams request_params = new RequestParams();
			// For a login ID of zero or below the key is left out entirely rather than sent.
			if (ComeAPP.getLoginUserID() > 0) {
				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			request_params.put("page", page);
			request_params.put("limit", limit);
			request_params.put("album_id", album_id);
			
			Log.d(TAG, request_params.toString());
			// For example album 5, page 1, limit 20 with login ID 7 becomes a GET to
			// api/listAlbumSongs with logined_user_id=7, page=1, limit=20 and album_id=5; the call
			// returns before the reply arrives.
			httpClient.get(context, WebPath.BASE_URL + "api/listAlbumSongs", request_params, listener);
			
		} catch(Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * 앨범 정보를 돌려줍니다
	 *
	 * @param album_id
	 */
    public void getAlbumData(Context context, long album_id, RSJsonHttpResponseHandler listener) {
		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {
				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			request_params.put("album_id", album_id);
			
			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/getAlbumData", request_params, listener);
			
		} catch(Exception e) {
			Log.e(TAG, "", e);
		}
	}
    
    /**
     * 사용자가 앨범을 즐겨찾기 하였는가를 돌려줍니다
     *
     * @param album_id
     */
    public void userCheckFavAlbum(Context context, long album_id, RSJsonHttpResponseHandler listener) {
		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {
				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			request_params.put("album_id", album_id);
			
			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/userCheckFavAlbum", request_params, listener);
			
		} catch(Exception e) {
			Log.e(TAG, "", e);
		}
	}
    
    /**
     * 앨범 즐겨찾기를 수행합니다
     *
     * @param album_id
     */
    public void userFavAlbum(Context context, long album_id, RSJsonHttpResponseHandler listener) {
		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			
			JSONObject request_params = new JSONObject();
			if (ComeAPP.getLoginUserID() > 0) {
				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			request_params.put("album_id", album_id);
			
			Log.d(TAG, request_params.toString());
			// The JSON text is encoded as UTF-8 and sent with an application/json content type
			// instead of as form parameters.
			StringEntity entity = new StringEntity(request_params.toString(), "UTF-8");
			httpClient.post(context, WebPath.BASE_URL + "api/userFavAlbum", entity, "application/json", listener);
			
		} catch(Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
}
