/*
 * Builds and sends the playlist requests to the server's api endpoints, one method per endpoint,
 * all through the shared asynchronous client from ComeAPP.getHttpClient(). Some methods post a
 * UTF-8 JSON object with content type application/json, and the rest send their arguments as GET
 * query parameters through RequestParams. Every method adds logined_user_id only when
 * ComeAPP.getLoginUserID() is positive, then passes the server reply to the caller's
 * RSJsonHttpResponseHandler. Nothing is returned, and no request data is kept between calls.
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
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class PlaylistRequest {

	private static final String TAG = PlaylistRequest.class.getSimpleName();

	/**
	 * Created lazily by getInstance() and null until the first call.
	 */
	private static PlaylistRequest instance = null;

	/**
	 * Because the method is synchronized, concurrent first calls made through it cannot each build
	 * their own instance, and every later call returns the same object.
	 */
	public static synchronized PlaylistRequest getInstance() {

		if (instance == null) {

			instance = new PlaylistRequest();
		}

		return instance;
	}

	/**
	 * Posts a JSON body holding at most the logined_user_id key; with no logged-in user (ID 0 or
	 * below) the body is the empty object {}.
	 */
	public void clearUserFavoritePlaylistSongs(Context context, RSJsonHttpResponseHandler resultsHandler) {

		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			JSONObject request_params = new JSONObject();
			// The ID is sent only when it is positive, so a value of 0 or below never reaches the
			// server, and the key is simply absent.
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}

			// For user 42 the text is {"logined_user_id":42}; the StringEntity constructor can
			// throw UnsupportedEncodingException, which the catch below absorbs.
			StringEntity entity = new StringEntity(request_params.toString(), HTTP.UTF_8);
			// The call returns at once, and the server reply arrives later in resultsHandler, not
			// in this method; BASE_URL must end with a path separator because "api/..." is
			// appended to it directly.
			httpClient.post(context, WebPath.BASE_URL + "api/clearUserFavoritePlaylistSongs", entity, "application/json",
				resultsHandler);

		} catch (Exception e) {

			// Any failure while building or starting the request, such as a JSONException from
			// put, is only logged, so the method returns normally and the caller sees no
			// exception.
			Log.e(TAG, "", e);
		}

	}

	/**
	 * Has the same JSON POST shape as clearUserFavoritePlaylistSongs but sends it to the
	 * api/clearUserRecentlyPlayedSongs endpoint.
	 */
	public void clearUserRecentlyPlayedSongs(Context context, RSJsonHttpResponseHandler resultsHandler) {

		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			JSONObject request_params = new JSONObject();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}

			StringEntity entity = new StringEntity(request_params.toString(), HTTP.UTF_8);
			httpClient.post(context, WebPath.BASE_URL + "api/clearUserRecentlyPlayedSongs", entity,
				"application/json", resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

	/**
	 * Sends a GET whose query carries only logined_user_id when a user is logged in; with no user
	 * the request goes out with no query parameters at all.
	 */
	public void countUserFavoriteSongs(Context context, RSJsonHttpResponseHandler resultsHandler) {

		try {

			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}

			// Logs the query at debug level before sending, for example logined_user_id=42.
			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/countUserFavoriteSongs",
				request_params, resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

	/**
	 * Is built like countUserFavoriteSongs, so a guest request again has an empty query.
	 */
	public void countUserRecentlyPlayedSongs(Context context, RSJsonHttpResponseHandler resultsHandler) {

		try {

			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}

			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/countUserRecentlyPlayedSongs",
				request_params, resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

	/**
	 * page and limit are passed through without any range check; for user 42, page 2 and limit 20,
	 * the query holds logined_user_id=42, page=2 and limit=20.
	 */
	public void listUserCommonPlaylists(Context context, int page, int limit, RSJsonHttpResponseHandler resultsHandler) {

		try {

			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}

			request_params.put("page", page);

			request_params.put("limit", limit);

			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/listUserCommonPlaylists",
				request_params, resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

	/**
	 * Takes no paging arguments, so the query holds at most the user ID.
	 */
	public void listUserSpecialPlaylists(Context context, RSJsonHttpResponseHandler resultsHandler) {

		try {

			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}

			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/listUserSpecialPlaylists",
				request_params, resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

	/**
	 * song_id is always added, even when no user is logged in, so a guest request carries song_id
	 * alone.
	 */
	public void checkAndListUserAllPlaylistsBySongId(Context context, long song_id, RSJsonHttpResponseHandler resultsHandler) {

		try {

			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}

			request_params.put("song_id", song_id);

			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/checkAndListUserAllPlaylistsBySongId",
				request_params, resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

	/**
	 * Posts the new name inside a JSON body.
	 */
	public void userAddPlaylist(Context context, String playlist_displayname, RSJsonHttpResponseHandler resultsHandler) {

		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			JSONObject request_params = new JSONObject();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			// The name goes in as given; if it is null, JSONObject.put removes the key instead of
			// failing, and the body then lacks playlist_displayname.
			request_params.put("playlist_displayname", playlist_displayname);

			StringEntity entity = new StringEntity(request_params.toString(), HTTP.UTF_8);
			httpClient.post(context, WebPath.BASE_URL + "api/userAddPlaylist", entity, "application/json",
				resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

	/**
	 * Sends playlist_id and the new playlist_displayname together in one JSON POST, with
	 * playlist_id written as a JSON number.
	 */
	public void userEditPlaylist(Context context, long playlist_id, String playlist_displayname, RSJsonHttpResponseHandler resultsHandler) {

		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			JSONObject request_params = new JSONObject();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			request_params.put("playlist_id", playlist_id);
			request_params.put("playlist_displayname", playlist_displayname);

			StringEntity entity = new StringEntity(request_params.toString(), HTTP.UTF_8);
			httpClient.post(context, WebPath.BASE_URL + "api/userEditPlaylist", entity, "application/json",
				resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

	/**
	 * Posts only the user ID and playlist_id; for user 42 and playlist 7 the body is
	 * {"logined_user_id":42,"playlist_id":7}.
	 */
	public void userDeletePlaylist(Context context, long playlist_id, RSJsonHttpResponseHandler resultsHandler) {

		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			JSONObject request_params = new JSONObject();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}

			request_params.put("playlist_id", playlist_id);
			StringEntity entity = new StringEntity(request_params.toString(), HTTP.UTF_8);
			httpClient.post(context, WebPath.BASE_URL + "api/userDeletePlaylist", entity, "application/json",
				resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

	/**
	 * Uses the same parameters as checkAndListUserAllPlaylistsBySongId but calls a different
	 * endpoint, so song_id is likewise sent even for a guest.
	 */
	public void listUserPlaylistBySongId(Context context, long song_id, RSJsonHttpResponseHandler resultsHandler) {

		try {

			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			request_params.put("song_id", song_id);

			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/listUserPlaylistBySongId",
				request_params, resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

	/**
	 * Sends a GET with the optional user ID and the required playlist_id.
	 */
	public void getPlaylistData(Context context, long playlist_id, RSJsonHttpResponseHandler resultsHandler) {

		try {

			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			request_params.put("playlist_id", playlist_id);

			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/getPlaylistData",
				request_params, resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

	/**
	 * Combines paging with playlist_id; all three are sent whether or not a user is logged in.
	 */
	public void listPublicPlaylistSongs(Context context, long playlist_id, int page, int limit, RSJsonHttpResponseHandler resultsHandler) {

		try {

			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}

			request_params.put("page", page);
			request_params.put("limit", limit);
			request_params.put("playlist_id", playlist_id);

			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/listPublicPlaylistSongs",
				request_params, resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

	/**
	 * Uses the same parameters as listPublicPlaylistSongs but calls the api/listUserPlaylistSongs
	 * endpoint.
	 */
	public void listUserPlaylistSongs(Context context, long playlist_id, int page, int limit, RSJsonHttpResponseHandler resultsHandler) {

		try {

			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}

			request_params.put("page", page);
			request_params.put("limit", limit);
			request_params.put("playlist_id", playlist_id);

			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/listUserPlaylistSongs",
				request_params, resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

	/**
	 * Sends a paged GET in which only the user ID is optional.
	 */
	public void listUserFavoriteSongs(Context context, int page, int limit, RSJsonHttpResponseHandler resultsHandler) {

		try {

			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}

			request_params.put("page", page);
			request_params.put("limit", limit);

			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/listUserFavoriteSongs",
				request_params, resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

	/**
	 * Sends the same paged query as listUserFavoriteSongs to the recently-played endpoint.
	 */
	public void listUserRecentlyPlayedSongs(Context context, int page, int limit, RSJsonHttpResponseHandler resultsHandler) {

		try {

			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}

			request_params.put("page", page);
			request_params.put("limit", limit);

			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/listUserRecentlyPlayedSongs",
				request_params, resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

	/**
	 * Sends the same paged query again, this time to the by-album variant of the recently-played
	 * endpoint.
	 */
	public void listUserRecentlyPlayedSongsByAlbum(Context context, int page, int limit, RSJsonHttpResponseHandler resultsHandler) {

		try {

			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}

			request_params.put("page", page);
			request_params.put("limit", limit);

			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/listUserRecentlyPlayedSongsByAlbum",
				request_params, resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

	/**
	 * Sends a GET that carries playlist_id and the optional user ID; userFavPublicPlaylist below
	 * posts the same two fields as JSON instead.
	 */
	public void userCheckFavPublicPlaylist(Context context, long playlist_id, RSJsonHttpResponseHandler resultsHandler) {

		try {

			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			request_params.put("playlist_id", playlist_id);

			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/userCheckFavPublicPlaylist",
				request_params, resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

	public void userFavPublicPlaylist(Context context, long playlist_id, RSJsonHttpResponseHandler resultsHandler) {

		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			JSONObject request_params = new JSONObject();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			request_params.put("playlist_id", playlist_id);

			// Unlike the other JSON POST methods, this one also logs the body at debug level
			// before sending it.
			Log.d(TAG, request_params.toString());
			StringEntity entity = new StringEntity(request_params.toString(), HTTP.UTF_8);
			httpClient.post(context, WebPath.BASE_URL + "api/userFavPublicPlaylist", entity,
				"application/json", resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

	/**
	 * Sends a GET with no arguments beyond the optional user ID.
	 */
	public void countUserPlaylistsWithSongCount(Context context, RSJsonHttpResponseHandler resultsHandler) {

		try {

			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {

				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}

			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/countUserPlaylistsWithSongCount",
				request_params, resultsHandler);

		} catch (Exception e) {

			Log.e(TAG, "", e);
		}

	}

}
