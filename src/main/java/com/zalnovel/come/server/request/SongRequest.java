/*
 * Builds the song-related server calls and sends them through the shared AsyncHttpClient from
 * ComeAPP, passing each response to the caller's RSJsonHttpResponseHandler. Lookups send GET query
 * parameters built with RequestParams, while adding, removing and reporting calls POST a UTF-8
 * JSON body. Every method first reads ComeAPP.getLoginUserID() and adds it as logined_user_id only
 * when it is positive, so a session without a positive ID sends no user field. Each method returns
 * straight away and the result arrives later through the handler; any exception raised while
 * building or sending is caught and logged under TAG.
 */
package com.zalnovel.come.server.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.constants.WebPath;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;

import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Holds no per-request state, so the one instance from getInstance can serve every caller and
 * every thread.
 */
public class SongRequest {
    private static final String TAG = SongRequest.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call and then reused for the life of the process.
     */
    private static SongRequest instance = null;

    /**
     * Synchronized so two threads arriving together cannot both see null and each build their own
     * instance.
     */
    public static synchronized SongRequest getInstance() {
        if (null == instance) {
            instance = new SongRequest();
        }
        return instance;
    }

    /**
     * Asks api/listSongData for several songs in one GET rather than one request per song.
     */
    public void listSongData(Context context, List<Long> song_ids, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();

            RequestParams request_params = new RequestParams();
            // Only a positive ID is sent; zero or a negative value leaves logined_user_id out of
            // the query entirely instead of sending it.
            if (ComeAPP.getLoginUserID() > 0) {
                request_params.put("logined_user_id", ComeAPP.getLoginUserID());
            }
            // A null list leaves song_ids out; a list of 3, 7 and 12 is joined into the single
            // value "3,7,12", and an empty list sends an empty value.
            if (null != song_ids) {
                request_params.put("song_ids", TextUtils.join(",", song_ids));
            }

            // Only the GET methods log their parameters at debug level; the JSON POST methods send
            // without a debug line.
            Log.d(TAG, request_params.toString());
            httpClient.get(context, WebPath.BASE_URL + "api/listSongData", request_params, listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * page and limit are sent exactly as given with no range check, so for example page 2 with
     * limit 20 reaches the server unchanged.
     */
    public void listVideos(Context context, int page, int limit, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();

            RequestParams request_params = new RequestParams();
            if (ComeAPP.getLoginUserID() > 0) {
                request_params.put("logined_user_id", ComeAPP.getLoginUserID());
            }
            request_params.put("page", page);
            request_params.put("limit", limit);

            Log.d(TAG, request_params.toString());
            httpClient.get(context, WebPath.BASE_URL + "api/listVideos", request_params, listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Sends a JSON body with song_id and playlist_id, plus logined_user_id when the user ID is
     * positive, to api/userRemoveSongFromPlaylist.
     */
    public void userRemoveSongFromPlaylist(Context context, long song_id, long playlist_id, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();

            JSONObject request_params = new JSONObject();
            if (ComeAPP.getLoginUserID() > 0) {
                request_params.put("logined_user_id", ComeAPP.getLoginUserID());
            }
            request_params.put("song_id", song_id);
            request_params.put("playlist_id", playlist_id);

            // The JSON text is encoded as UTF-8 and marked application/json by the post call, so
            // the server must read a JSON body rather than form fields.
            StringEntity entity = new StringEntity(request_params.toString(), "UTF-8");
            httpClient.post(context, WebPath.BASE_URL + "api/userRemoveSongFromPlaylist", entity, "application/json", listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Same JSON POST pattern with only song_id and the optional user field, sent to
     * api/userRemoveSongFromFavorite.
     */
    public void userRemoveSongFromFavorite(Context context, long song_id, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();

            JSONObject request_params = new JSONObject();
            if (ComeAPP.getLoginUserID() > 0) {
                request_params.put("logined_user_id", ComeAPP.getLoginUserID());
            }
            request_params.put("song_id", song_id);

            StringEntity entity = new StringEntity(request_params.toString(), "UTF-8");
            httpClient.post(context, WebPath.BASE_URL + "api/userRemoveSongFromFavorite", entity, "application/json", listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Same body shape as the favorite removal, sent to api/userRemoveSongFromRecentlyPlayed
     * instead.
     */
    public void userRemoveSongFromRecentlyPlayed(Context context, long song_id, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();

            JSONObject request_params = new JSONObject();
            if (ComeAPP.getLoginUserID() > 0) {
                request_params.put("logined_user_id", ComeAPP.getLoginUserID());
            }
            request_params.put("song_id", song_id);

            StringEntity entity = new StringEntity(request_params.toString(), "UTF-8");
            httpClient.post(context, WebPath.BASE_URL + "api/userRemoveSongFromRecentlyPlayed", entity, "application/json", listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Mirror of userRemoveSongFromPlaylist with an identical body, sent to
     * api/userAddSongToPlaylist.
     */
    public void userAddSongToPlaylist(Context context, long song_id, long playlist_id, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();

            JSONObject request_params = new JSONObject();
            if (ComeAPP.getLoginUserID() > 0) {
                request_params.put("logined_user_id", ComeAPP.getLoginUserID());
            }
            request_params.put("song_id", song_id);
            request_params.put("playlist_id", playlist_id);

            StringEntity entity = new StringEntity(request_params.toString(), "UTF-8");
            httpClient.post(context, WebPath.BASE_URL + "api/userAddSongToPlaylist", entity, "application/json", listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Posts song_id and the optional user field to api/userAddSongToRecentlyPlayed.
     */
    public void userAddSongToRecentlyPlayed(Context context, long song_id, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();

            JSONObject request_params = new JSONObject();
            if (ComeAPP.getLoginUserID() > 0) {
                request_params.put("logined_user_id", ComeAPP.getLoginUserID());
            }
            request_params.put("song_id", song_id);

            StringEntity entity = new StringEntity(request_params.toString(), "UTF-8");
            httpClient.post(context, WebPath.BASE_URL + "api/userAddSongToRecentlyPlayed", entity, "application/json", listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * GET for a single song; the long song_id goes into the query as its decimal text.
     */
    public void getSongData(Context context, long song_id, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();

            RequestParams request_params = new RequestParams();
            if (ComeAPP.getLoginUserID() > 0) {
                request_params.put("logined_user_id", ComeAPP.getLoginUserID());
            }
            request_params.put("song_id", song_id);

            Log.d(TAG, request_params.toString());
            httpClient.get(context, WebPath.BASE_URL + "api/getSongData", request_params, listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * The endpoint path is api/songDownloaded, not a path matching the method name, so search by
     * that string when tracing this call on the server.
     */
    public void userSongDownloaded(Context context, long song_id, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();

            JSONObject request_params = new JSONObject();
            if (ComeAPP.getLoginUserID() > 0) {
                request_params.put("logined_user_id", ComeAPP.getLoginUserID());
            }
            request_params.put("song_id", song_id);

            StringEntity entity = new StringEntity(request_params.toString(), "UTF-8");
            httpClient.post(context, WebPath.BASE_URL + "api/songDownloaded", entity, "application/json", listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Reports an online play by posting song_id and the optional user field to
     * api/onlineSongPlayed.
     */
    public void userOnlineSongPlayed(Context context, long song_id, RSJsonHttpResponseHandler listener) {
        try {
            AsyncHttpClient httpClient = ComeAPP.getHttpClient();

            JSONObject request_params = new JSONObject();
            if (ComeAPP.getLoginUserID() > 0) {
                request_params.put("logined_user_id", ComeAPP.getLoginUserID());
            }
            request_params.put("song_id", song_id);

            StringEntity entity = new StringEntity(request_params.toString(), "UTF-8");
            httpClient.post(context, WebPath.BASE_URL + "api/onlineSongPlayed", entity, "application/json", listener);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
}
