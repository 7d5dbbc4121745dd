/*
 * Stores songs in one SQLite table, keeping the nested album and artist objects as JSON text
 * columns. Unlike the other record types, insertOrUpdate does not read the stored row first: every
 * column comes from the incoming JSONSong, and replace overwrites the row keyed by song_id.
 * getSong reverses this. It reads the row as a map through DBModel, has processSingleItemObj parse
 * the two JSON columns into nested maps, and re-parses the map into a JSONSong.
 */
package com.zalnovel.come.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zalnovel.come.data.JSONAlbum;
import com.zalnovel.come.data.JSONArtist;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.rs.utils.JacksonHelper;
import com.zalnovel.come.sqlite.DBModel;

import java.io.IOException;
import java.util.Map;

public class SongDao extends DBModel {

    public static final String TABLE_NAME           = "song";
    public static final String SONG_ID_COLUMN       = "song_id";
    public static final String TITLE_COLUMN         = "title";
    public static final String LYRICS_JSON_COLUMN   = "lyrics_json";
    public static final String ALBUM_DATA_JSON_COLUMN = "album_data_json";
    public static final String ARTIST_DATA_JSON_COLUMN = "artist_data_json";
    public static final String ARTIST_ID_COLUMN = "artist_id";
    public static final String ALBUM_ID_COLUMN = "album_id";
    public static final String SONG_DOCUMENT_ID_COLUMN = "song_document_id";
    public static final String MV_DOCUMENT_ID_COLUMN = "mv_document_id";
    public static final String MV_DOCUMENT_URL_COLUMN = "mv_document_url";
    public static final String DESCRIPTION_COLUMN  = "description";
    public static final String ENABLED_COLUMN      = "enabled";
    public static final String DELETED_COLUMN = "deleted";
    public static final String MV_IS_YOUTUBE_COLUMN = "mv_is_youtube";

    /**
     * Keys for the nested album and artist objects after expansion, so JSONSong.parse receives
     * objects instead of JSON strings.
     */
    public static final String ALBUM_DATA = "album_data";       ///for JSONSong
    public static final String ARTIST_DATA = "artist_data";     ///for JSONSong
    /**
     * song_id is the primary key that replace matches on, and title is the only NOT NULL column.
     * The enabled, deleted and mv_is_youtube flags are stored as TINYINT 0 or 1.
     */
    public static String createTableSQL() {
        return ("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ( "
                + SONG_ID_COLUMN + " INTEGER PRIMARY KEY, "
                + TITLE_COLUMN + " TEXT NOT NULL" + ", "
                + LYRICS_JSON_COLUMN + " TEXT" + ", "
                + ALBUM_DATA_JSON_COLUMN + " TEXT" + ", "
                + ARTIST_DATA_JSON_COLUMN + " TEXT" + ", "
                + ARTIST_ID_COLUMN + " INTEGER" + ", "
                + ALBUM_ID_COLUMN + " INTEGER" + ", "
                + SONG_DOCUMENT_ID_COLUMN + " INTEGER" + ", "
                + MV_DOCUMENT_ID_COLUMN + " INTEGER" + ", "
                + MV_DOCUMENT_URL_COLUMN + " TEXT" + ", "
                + DESCRIPTION_COLUMN + " TEXT" + ", "
                + ENABLED_COLUMN + " TINYINT" + ", "
                + DELETED_COLUMN + " TINYINT" + ", "
                + MV_IS_YOUTUBE_COLUMN + " TINYINT" + " )");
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
        return SONG_ID_COLUMN;
    }


    /**
     * Every column is set from data alone, without reading the stored row, so each call fully
     * replaces the previous version of the song.
     */
    public JSONSong insertOrUpdate(JSONSong data) {
        if (data == null) return null;

        ContentValues cv = new ContentValues();
        cv.put(SONG_ID_COLUMN, data.song_id());
        cv.put(ALBUM_ID_COLUMN, data.album_id());
        cv.put(ARTIST_ID_COLUMN, data.artist_id());
        cv.put(SONG_DOCUMENT_ID_COLUMN, data.song_document_id());
        cv.put(MV_DOCUMENT_ID_COLUMN, data.mv_document_id());
        cv.put(MV_DOCUMENT_URL_COLUMN, data.mv_document_url());
        cv.put(TITLE_COLUMN, data.title());
        cv.put(LYRICS_JSON_COLUMN, data.lyrics_json());
        cv.put(DESCRIPTION_COLUMN, data.description());
        // Booleans are stored as integers: for example, enabled true is stored as 1 and false as
        // 0, and the same applies to deleted and mv_is_youtube.
        cv.put(ENABLED_COLUMN, data.enabled()?1:0);
        cv.put(DELETED_COLUMN, data.deleted()?1:0);
        cv.put(MV_IS_YOUTUBE_COLUMN, data.mv_is_youtube() ? 1 : 0);

        JSONAlbum album_data = data.album_data();
        // The nested album is stored as its JSON text, or as NULL when the song has none. The
        // artist object below follows the same rule.
        cv.put(ALBUM_DATA_JSON_COLUMN, (album_data!=null)?album_data.toString():null);

        JSONArtist artist_data = data.artist_data();
        cv.put(ARTIST_DATA_JSON_COLUMN, (artist_data!=null)?artist_data.toString():null);

        // replace inserts a new row or overwrites the one with the same song_id.
        db.replace(TABLE_NAME, null, cv);
        return data;
    }

    public SongDao(Context c) {
	    super(c);
    }


    /**
     * Returns null both when no row exists and when any step throws, for example on malformed JSON
     * in album_data_json or artist_data_json.
     */
    public JSONSong getSong(long id) {
        JSONSong data = null;
        try {
            Map<String, Object> item = super.get(id);
            processSingleItemObj(item);

            if (item!=null) {
                // The expanded map is serialized with Jackson and parsed into a JSONSong. The raw
                // *_json strings remain in the map beside the expanded keys.
                data = JSONSong.parse(JacksonHelper.getObjectMapper().writeValueAsString(item));
            }
        } catch (Exception e) {
            Log.e("SongDao", "getSong", e);
            data = null;
        }
        return data;
    }

    /**
     * Mutates item in place, parsing artist_data_json into a map under artist_data and
     * album_data_json into a map under album_data. A null item or column is skipped, and text that
     * is not a JSON object throws IOException.
     */
    public void processSingleItemObj(Map<String, Object> item) throws IOException {
        if (item!=null) {
            if (item.get(ARTIST_DATA_JSON_COLUMN)!=null) {
                String artist_data_json = (String)item.get(ARTIST_DATA_JSON_COLUMN);
                item.put(ARTIST_DATA, JacksonHelper.getObjectMapper().readValue(artist_data_json, new TypeReference<Map<String, Object>>() {}));
            }
            if (item.get(ALBUM_DATA_JSON_COLUMN)!=null) {
                String album_data_json = (String)item.get(ALBUM_DATA_JSON_COLUMN);
                item.put(ALBUM_DATA, JacksonHelper.getObjectMapper().readValue(album_data_json, new TypeReference<Map<String, Object>>() {}));
            }
        }
    }

}
