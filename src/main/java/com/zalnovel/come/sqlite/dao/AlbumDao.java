/*
 * Stores album records in one SQLite table and reads them back, keeping the nested artist object
 * and the song list as JSON text columns. insertOrUpdate flattens a JSONAlbum into column values
 * and replaces the row keyed by album_id. If the incoming album has no song list, it carries over
 * the list from the stored row. getAlbum fetches the row as a map through DBModel, has
 * processSingleItemObj expand the JSON text columns into nested maps and lists, and re-parses the
 * result into a JSONAlbum. updateAlbumSongs chains the two: it reads the album, sets its songs and
 * writes it back.
 */
package com.zalnovel.come.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zalnovel.come.data.JSONAlbum;
import com.zalnovel.come.data.JSONArtist;
import com.zalnovel.come.rs.utils.JacksonHelper;
import com.zalnovel.come.sqlite.DBModel;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AlbumDao extends DBModel {
    private static final String TAG = "AlbumDao";

    public static final String TABLE_NAME           = "album";
    public static final String ALBUM_ID_COLUMN  = "album_id";
    public static final String ALBUM_NAME_COLUMN  = "album_name";
    public static final String PUBLISH_DATE_COLUMN    = "publish_date";
    public static final String ARTIST_ID_COLUMN = "artist_id";
    public static final String ARTIST_DATA_JSON_COLUMN = "artist_data_json";
    public static final String ALBUM_SONGS_JSON_COLUMN   = "album_songs_json";
    public static final String ALBUM_COVER_PIC_ID_COLUMN = "album_cover_pic_id";
    public static final String DELETED_COLUMN = "deleted";

    /**
     * Key under which the parsed artist object is placed in the row map, so JSONAlbum.parse sees a
     * nested object instead of a JSON string.
     */
    public static final String ARTIST_DATA = "artist_data";
    /**
     * album_id is the primary key that replace uses to find the row to overwrite, and album_name
     * is the only NOT NULL column.
     */
    public static String createTableSQL() {
        return ("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ( "
                + ALBUM_ID_COLUMN + " INTEGER PRIMARY KEY, "
                + ALBUM_NAME_COLUMN + " TEXT NOT NULL" + ", "
                + ARTIST_DATA_JSON_COLUMN + " TEXT" + ", "
                + ALBUM_SONGS_JSON_COLUMN + " TEXT" + ", "
                + ARTIST_ID_COLUMN + " INTEGER" + ", "
                + ALBUM_COVER_PIC_ID_COLUMN + " INTEGER" + ", "
                + PUBLISH_DATE_COLUMN + " INTEGER" + ", "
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
        return ALBUM_ID_COLUMN;
    }


    public JSONAlbum insertOrUpdate(JSONAlbum data) {
        if (data == null) return null;

        long id = data.album_id();
        // The old row is read first because replace rewrites the whole row, and a song list
        // missing from data would otherwise be lost. If the stored row cannot be read or parsed,
        // getAlbum returns null and nothing is carried over.
        JSONAlbum old_data = getAlbum(id);

        ContentValues cv = new ContentValues();
        cv.put(ALBUM_ID_COLUMN, data.album_id());
        cv.put(ARTIST_ID_COLUMN, data.artist_id());
        cv.put(ALBUM_COVER_PIC_ID_COLUMN, data.album_cover_pic_id());
        cv.put(ALBUM_NAME_COLUMN, data.album_name());
        cv.put(PUBLISH_DATE_COLUMN,data.publish_date());
        cv.put(DELETED_COLUMN, data.deleted() ? 1 : 0);

        JSONArtist artist_data = data.artist_data();
        // Unlike the song list, a missing artist object is not taken from the old row, so the
        // column is written as NULL.
        cv.put(ARTIST_DATA_JSON_COLUMN, (artist_data!=null)?artist_data.toString():null);

        // Three cases: if data has album_songs, it is written as is. If only the stored row has a
        // list, that list is kept. If neither has one, the column is left out of cv.
        JSONArray album_songs = data.optJSONArray("album_songs");
        if (album_songs!=null) {
            cv.put(ALBUM_SONGS_JSON_COLUMN, album_songs.toString());
        }
        else if (old_data!=null) {
            album_songs = old_data.optJSONArray("album_songs");
            if (album_songs!=null)
                cv.put(ALBUM_SONGS_JSON_COLUMN, album_songs.toString());
        }

        // Any column not present in cv, such as album_songs_json in the third case above, is NULL
        // in the replacing row.
        db.replace(TABLE_NAME, null, cv);
        return data;
    }


    /**
     * Only changes an album that already exists; an unknown album_id does nothing. If setting the
     * songs throws, the error is logged and the album is still written back with its previous
     * songs.
     */
    public void updateAlbumSongs(long album_id, JSONArray songs) {
        JSONAlbum data = getAlbum(album_id);
        if (data!=null) {
            try {
                data.put("album_songs", songs);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
            insertOrUpdate(data);
        }
    }

    public AlbumDao(Context c) {
        super(c);
    }


    /**
     * Returns null both when no row exists and when any step throws, such as malformed JSON in a
     * text column, so callers cannot tell the two apart.
     */
    public JSONAlbum getAlbum(long id) {
        JSONAlbum data = null;
        try {
            Map<String, Object> item = super.get(id);
            processSingleItemObj(item);

            if (item!=null) {
                // The map, now holding nested structures, is serialized with Jackson and parsed
                // into a JSONAlbum. The raw artist_data_json and album_songs_json strings stay in
                // the map next to the expanded keys.
                data = JSONAlbum.parse(JacksonHelper.getObjectMapper().writeValueAsString(item));
            }
        } catch (Exception e) {
            Log.e(TAG, "getalbum", e);
            data = null;
        }
        return data;
    }

    /**
     * Mutates item in place: artist_data_json is parsed into a map under artist_data, and
     * album_songs_json into a list of maps under album_songs. A null item or a null column is
     * skipped, while text that is not JSON of the expected shape throws.
     */
    public void processSingleItemObj(Map<String, Object> item) throws IOException, JSONException {
        if (item!=null) {
            if (item.get(ARTIST_DATA_JSON_COLUMN)!=null) {
                String artist_data_json = (String)item.get(ARTIST_DATA_JSON_COLUMN);
                item.put(ARTIST_DATA, JacksonHelper.getObjectMapper().readValue(artist_data_json, new TypeReference<Map<String, Object>>() {}));
            }
            if (item.get(ALBUM_SONGS_JSON_COLUMN)!=null) {
                String album_songs_json = (String) item.get(ALBUM_SONGS_JSON_COLUMN);
                item.put("album_songs", JacksonHelper.getObjectMapper().readValue(album_songs_json, new TypeReference<List<Map<String, Object>>>() {}));
            }
        }
    }
}
