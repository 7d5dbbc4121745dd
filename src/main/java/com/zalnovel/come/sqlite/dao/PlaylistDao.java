/*
 * Stores playlists in one SQLite table, keeping the song list as a JSON text column.
 * insertOrUpdate flattens a JSONPlaylist into column values and replaces the row keyed by
 * playlist_id, keeping the stored song list when the incoming playlist has none. getPlaylist reads
 * the row map through DBModel, expands the song list with processSingleItemObj and parses the
 * result into a JSONPlaylist. The favourite and recently-played variants first load the user
 * through a new UserDao on the same context and use that user's fav_playlist_id or
 * recently_playlist_id as the playlist id. The update methods read the playlist, set
 * playlist_songs and write it back.
 */
package com.zalnovel.come.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zalnovel.come.data.JSONPlaylist;
import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.rs.utils.JacksonHelper;
import com.zalnovel.come.sqlite.DBModel;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PlaylistDao extends DBModel {
    private static final String TAG = "PlaylistDao";

    public static final String TABLE_NAME = "playlist";
    public static final String PLAYLIST_ID_COLUMN = "playlist_id";
    public static final String PLAYLIST_DISPLAYNAME_COLUMN = "playlist_displayname";
    public static final String PLAYLIST_TYPE_COLUMN = "playlist_type";
    public static final String PLAYLIST_SONGS_JSON_COLUMN = "playlist_songs_json";
    public static final String USER_ID_COLUMN = "user_id";
    public static final String PLAYLIST_COVER_PIC_ID_COLUMN = "playlist_cover_pic_id";
    public static final String SONG_COUNT_COLUMN = "song_count";
    public static final String DELETED_COLUMN = "deleted";


    /**
     * playlist_id is the primary key that replace matches on, and playlist_displayname is the only
     * NOT NULL column.
     */
    public static String createTableSQL() {
        return ("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ( "
                + PLAYLIST_ID_COLUMN + " INTEGER PRIMARY KEY, "
                + PLAYLIST_DISPLAYNAME_COLUMN + " TEXT NOT NULL" + ", "
                + PLAYLIST_TYPE_COLUMN + " INTEGER" + ", "
                + PLAYLIST_SONGS_JSON_COLUMN + " TEXT" + ", "
                + USER_ID_COLUMN + " INTEGER" + ", "
                + PLAYLIST_COVER_PIC_ID_COLUMN + " INTEGER" + ", "
                + SONG_COUNT_COLUMN + " INTEGER" + ", "
                + DELETED_COLUMN + " TINYINT" + " )");
    }

    public static String deleteTableSQL() {
        return "DROP TABLE IF EXISTS "+TABLE_NAME;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getTablePrimaryColumn() {
        return PLAYLIST_ID_COLUMN;
    }


    public JSONPlaylist insertOrUpdate(JSONPlaylist playlist) {
        if (playlist == null) return null;

        long id = playlist.playlist_id();
        // The old row is read first because replace rewrites the whole row. Without it, a song
        // list missing from the incoming playlist would be lost. A read or parse failure returns
        // null, so nothing is carried over.
        JSONPlaylist old_playlist = getPlaylist(id);

        ContentValues cv = new ContentValues();
        cv.put(PLAYLIST_ID_COLUMN, playlist.playlist_id());
        cv.put(USER_ID_COLUMN, playlist.user_id());
        cv.put(PLAYLIST_COVER_PIC_ID_COLUMN, playlist.playlist_cover_pic_id());
        cv.put(PLAYLIST_DISPLAYNAME_COLUMN, playlist.playlist_displayname());
        cv.put(PLAYLIST_TYPE_COLUMN, playlist.playlist_type());
        cv.put(SONG_COUNT_COLUMN,playlist.song_count());

        // If playlist_songs is present it is written. Otherwise the stored list is kept, and if
        // neither exists the column is left out and is NULL after the replace.
        JSONArray songs = playlist.optJSONArray("playlist_songs");
        if (songs!=null) {
            cv.put(PLAYLIST_SONGS_JSON_COLUMN, songs.toString());
        }
        else if (old_playlist!=null) {
            songs = old_playlist.optJSONArray("playlist_songs");
            if (songs!=null)
                cv.put(PLAYLIST_SONGS_JSON_COLUMN, songs.toString());
        }

        db.replace(TABLE_NAME, null, cv);
        return playlist;
    }


    /**
     * Only changes an existing playlist; an unknown id does nothing. If setting the songs throws,
     * the error is logged and the playlist is written back with its previous songs.
     */
    public void updatePlaylistSongs(long id, JSONArray songs) {
        JSONPlaylist playlist_in_db = getPlaylist(id);
        if (playlist_in_db!=null) {
            try {
                playlist_in_db.put("playlist_songs", songs);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
            insertOrUpdate(playlist_in_db);
        }
    }
    /**
     * Looks up the user by userid, takes fav_playlist_id, and rewrites that playlist's songs. It
     * returns without effect when the user is unknown or the playlist row does not exist.
     */
    public void updateFavPlaylistSongs(long userid, JSONArray songs) {
        UserDao userDao=new UserDao(mContext);
        JSONUser user=userDao.getUser(userid);
        if (user==null)
            return;
        long id=user.fav_playlist_id();
        JSONPlaylist playlist_in_db = getPlaylist(id);
        if (playlist_in_db!=null) {
            try {
                playlist_in_db.put("playlist_songs", songs);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
            insertOrUpdate(playlist_in_db);
        }
    }
    /**
     * Same as updateFavPlaylistSongs but targets the playlist whose id is the user's
     * recently_playlist_id.
     */
    public void updateRecentlyPlaylistSongs(long userid, JSONArray songs) {
        UserDao userDao=new UserDao(mContext);
        JSONUser user=userDao.getUser(userid);
        if (user==null)
            return;
        long id=user.recently_playlist_id();
        JSONPlaylist playlist_in_db = getPlaylist(id);
        if (playlist_in_db!=null) {
            try {
                playlist_in_db.put("playlist_songs", songs);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
            insertOrUpdate(playlist_in_db);
        }
    }


    public PlaylistDao(Context c) {
        super(c);
    }


    /**
     * Returns null both when no row exists and when any step throws, such as malformed JSON in
     * playlist_songs_json.
     */
    public JSONPlaylist getPlaylist(long id) {
        JSONPlaylist playlist = null;
        try {
            Map<String, Object> item = super.get(id);
            processSingleItemObj(item);

            if (item!=null) {
                // The expanded map is serialized with Jackson and parsed into a JSONPlaylist, and
                // the raw playlist_songs_json string stays in the map.
                playlist = JSONPlaylist.parse(JacksonHelper.getObjectMapper().writeValueAsString(item));
            }
        } catch (Exception e) {
            Log.e(TAG, "getPlaylist", e);
            playlist = null;
        }
        return playlist;
    }
    /**
     * Uses the same read path as getPlaylist, with the id taken from the user's fav_playlist_id.
     * Returns null when the user is unknown, when the playlist row is missing, or on any
     * exception.
     */
    public JSONPlaylist getFavPlaylist(long userid) {

        UserDao userDao=new UserDao(mContext);
        JSONUser user=userDao.getUser(userid);
        if (user==null)
            return null;
        long id=user.fav_playlist_id();
        JSONPlaylist playlist = null;
        try {
            Map<String, Object> item = super.get(id);
            processSingleItemObj(item);

            if (item!=null) {
                playlist = JSONPlaylist.parse(JacksonHelper.getObjectMapper().writeValueAsString(item));
            }
        } catch (Exception e) {
            Log.e(TAG, "getPlaylist", e);
            playlist = null;
        }
        return playlist;
    }
    /**
     * Same as getFavPlaylist, with the id taken from the user's recently_playlist_id.
     */
    public JSONPlaylist getRecentlyPlaylist(long userid) {

        UserDao userDao=new UserDao(mContext);
        JSONUser user=userDao.getUser(userid);
        if (user==null)
            return null;
        long id=user.recently_playlist_id();
        JSONPlaylist playlist = null;
        try {
            Map<String, Object> item = super.get(id);
            processSingleItemObj(item);

            if (item!=null) {
                playlist = JSONPlaylist.parse(JacksonHelper.getObjectMapper().writeValueAsString(item));
            }
        } catch (Exception e) {
            Log.e(TAG, "getPlaylist", e);
            playlist = null;
        }
        return playlist;
    }

    /**
     * Mutates item in place, parsing playlist_songs_json into a list of maps under playlist_songs.
     * A null item or column is skipped, and text that is not a JSON array of objects throws.
     */
    public void processSingleItemObj(Map<String, Object> item) throws IOException, JSONException {
        if (item!=null) {
            if (item.get(PLAYLIST_SONGS_JSON_COLUMN)!=null) {
                String songs_json = (String) item.get(PLAYLIST_SONGS_JSON_COLUMN);
                item.put("playlist_songs", JacksonHelper.getObjectMapper().readValue(songs_json, new TypeReference<List<Map<String, Object>>>() {}));
            }
        }
    }
}
