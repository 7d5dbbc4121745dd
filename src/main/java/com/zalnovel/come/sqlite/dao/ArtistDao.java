/*
 * Stores artist records in one SQLite table and reads them back, keeping the artist's song, album
 * and video lists as JSON text columns. insertOrUpdate flattens a JSONArtist into column values
 * and replaces the row keyed by artist_id. Each of the three lists that the incoming artist lacks
 * is carried over from the stored row. getArtist reads the row map through DBModel, expands the
 * three JSON columns with processSingleItemObj and re-parses everything into a JSONArtist. The
 * three updateArtist methods each read the artist, turn a list of JSONArtistMappingData into a
 * JSONArray for one list, and write the artist back through insertOrUpdate.
 */
package com.zalnovel.come.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zalnovel.come.data.JSONArtist;
import com.zalnovel.come.data.JSONArtistMappingData;
import com.zalnovel.come.rs.utils.JacksonHelper;
import com.zalnovel.come.sqlite.DBModel;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ArtistDao extends DBModel {
    private static final String TAG = "ArtistDao";

    public static final String TABLE_NAME           = "artist";
    public static final String ARTIST_ID_COLUMN  = "artist_id";
    public static final String ARTIST_NAME_COLUMN  = "artist_name";
    public static final String GENDER_COLUMN    = "gender";
    public static final String ARTIST_SONGS_JSON_COLUMN   = "artist_songs_json";
    public static final String ARTIST_ALBUMS_JSON_COLUMN  = "artist_albums_json";
    public static final String ARTIST_VIDEOS_JSON_COLUMN  = "artist_videos_json";
    public static final String ARTIST_PROFILE_PIC_ID_COLUMN = "artist_profile_pic_id";
    public static final String SONG_COUNT_COLUMN = "song_count";
    public static final String DELETED_COLUMN = "deleted";

    /**
     * Keys used both on the JSONArtist object and in the row map after expansion, while the
     * matching *_JSON_COLUMN columns hold the same arrays as text.
     */
    public static final String ARTIST_SONGS = "artist_songs";
    public static final String ARTIST_ALBUMS = "artist_albums";
    public static final String ARTIST_VIDEOS = "artist_videos";


    /**
     * artist_id is the primary key that replace matches on, and artist_name is the only NOT NULL
     * column.
     */
    public static String createTableSQL() {
        return ("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ( "
                + ARTIST_ID_COLUMN + " INTEGER PRIMARY KEY, "
                + ARTIST_NAME_COLUMN + " TEXT NOT NULL" + ", "
                + GENDER_COLUMN + " TEXT" + ", "
                + ARTIST_SONGS_JSON_COLUMN + " TEXT" + ", "
                + ARTIST_ALBUMS_JSON_COLUMN + " TEXT" + ", "
                + ARTIST_VIDEOS_JSON_COLUMN + " TEXT" + ", "
                + ARTIST_PROFILE_PIC_ID_COLUMN + " INTEGER" + ", "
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
        return ARTIST_ID_COLUMN;
    }


    public JSONArtist insertOrUpdate(JSONArtist data) {
        if (data == null) return null;

        long id = data.artist_id();
        // The old row is read first because replace rewrites every column, and any of the three
        // lists missing from data would otherwise be lost. A read or parse failure yields null, so
        // in that case nothing is carried over.
        JSONArtist old_data = getArtist(id);

        ContentValues cv = new ContentValues();
        cv.put(ARTIST_ID_COLUMN, data.artist_id());
        cv.put(ARTIST_PROFILE_PIC_ID_COLUMN, data.artist_profile_pic_id());
        cv.put(ARTIST_NAME_COLUMN, data.artist_name());
        cv.put(SONG_COUNT_COLUMN,data.song_count());
        cv.put(GENDER_COLUMN, data.gender());
        // Read with optBoolean, so a missing deleted value is stored as 0.
        cv.put(DELETED_COLUMN, data.optBoolean("deleted") ? 1 : 0);

        //store "artist_songs" array into json string
        JSONArray artist_songs = data.optJSONArray(ARTIST_SONGS);
        // The same rule applies to all three arrays. The incoming array wins; otherwise the stored
        // one is kept; otherwise the column is left out and is NULL after the replace. An empty
        // incoming array counts as present and overwrites the stored list.
        if (artist_songs!=null) {
            cv.put(ARTIST_SONGS_JSON_COLUMN, artist_songs.toString());
        }
        else if (old_data!=null) {
            artist_songs = old_data.optJSONArray(ARTIST_SONGS);
            if (artist_songs!=null)
                cv.put(ARTIST_SONGS_JSON_COLUMN, artist_songs.toString());
        }

        //store "artist_albums" array into json string
        JSONArray artist_albums = data.optJSONArray(ARTIST_ALBUMS);
        if (artist_albums!=null) {
            cv.put(ARTIST_ALBUMS_JSON_COLUMN, artist_albums.toString());
        }
        else if (old_data!=null) {
            artist_albums = old_data.optJSONArray(ARTIST_ALBUMS);
            if (artist_albums!=null)
                cv.put(ARTIST_ALBUMS_JSON_COLUMN, artist_albums.toString());
        }

        //store "artist_videos" array into json string
        JSONArray artist_videos = data.optJSONArray(ARTIST_VIDEOS);
        if (artist_videos!=null) {
            cv.put(ARTIST_VIDEOS_JSON_COLUMN, artist_videos.toString());
        }
        else if (old_data!=null) {
            artist_videos = old_data.optJSONArray(ARTIST_VIDEOS);
            if (artist_videos!=null)
                cv.put(ARTIST_VIDEOS_JSON_COLUMN, artist_videos.toString());
        }


        // Columns not put into cv are NULL in the new row, since replace writes a fresh row for
        // this artist_id.
        db.replace(TABLE_NAME, null, cv);
        return data;
    }

    /**
     * Replaces the stored song list with the getData() value of each mapping entry, in list order.
     * A null list becomes an empty array, and because an empty array is non-null in
     * insertOrUpdate, this clears the stored songs instead of keeping them. An unknown artist_id
     * does nothing.
     */
    public void updateArtistSongs(long artist_id, List<JSONArtistMappingData> songs) {
        JSONArtist data = getArtist(artist_id);
        if (data!=null) {
            try {
                JSONArray songs_array=new JSONArray();
                if (songs!=null) {
                    for (JSONArtistMappingData item : songs) {
                        songs_array.put(item.getData());
                    }
                }
                data.put(ARTIST_SONGS, songs_array);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
            insertOrUpdate(data);
        }
    }

    /**
     * Same flow for the album list, so null input clears it to an empty array. If building the
     * array throws, data.put is never reached; the error is logged and the artist is written back
     * with its previous albums.
     */
    public void updateArtistAlbums(long artist_id, List<JSONArtistMappingData> albums) {
        JSONArtist data = getArtist(artist_id);
        if (data!=null) {
            try {
                JSONArray albums_array=new JSONArray();
                if (albums!=null) {
                    for (JSONArtistMappingData item : albums) {
                        albums_array.put(item.getData());
                    }
                }
                data.put(ARTIST_ALBUMS, albums_array);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
            insertOrUpdate(data);
        }
    }

    /**
     * Same flow for the video list, with null input clearing it and a failure leaving the previous
     * videos in place.
     */
    public void updateArtistVideos(long artist_id, List<JSONArtistMappingData> videos) {
        JSONArtist data = getArtist(artist_id);
        if (data!=null) {
            try {
                JSONArray videos_array=new JSONArray();
                if (videos!=null) {
                    for (JSONArtistMappingData item : videos) {
                        videos_array.put(item.getData());
                    }
                }
                data.put(ARTIST_VIDEOS, videos_array);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
            insertOrUpdate(data);
        }
    }

    public ArtistDao(Context c) {
        super(c);
    }


    /**
     * Returns null both when no row exists and when any step throws, for example on malformed JSON
     * in one of the list columns.
     */
    public JSONArtist getArtist(long id) {
        JSONArtist data = null;
        try {
            Map<String, Object> item = super.get(id);
            processSingleItemObj(item);

            if (item!=null) {
                // The expanded map is serialized with Jackson and parsed into a JSONArtist. The
                // raw *_json strings remain in the map alongside the expanded keys.
                data = JSONArtist.parse(JacksonHelper.getObjectMapper().writeValueAsString(item));
            }
        } catch (Exception e) {
            Log.e(TAG, "getArtist", e);
            data = null;
        }
        return data;
    }

    /**
     * Mutates item in place, parsing each non-null list column into a list of maps under its
     * ARTIST_* key. A null item is ignored, and text that is not a JSON array of objects throws,
     * which getArtist turns into null.
     */
    public void processSingleItemObj(Map<String, Object> item) throws IOException, JSONException {
        if (item!=null) {
            if (item.get(ARTIST_SONGS_JSON_COLUMN)!=null) {
                String artist_songs_json = (String)item.get(ARTIST_SONGS_JSON_COLUMN);
                item.put(ARTIST_SONGS, JacksonHelper.getObjectMapper().readValue(artist_songs_json, new TypeReference<List<Map<String, Object>>>() {}));
            }
            if (item.get(ARTIST_ALBUMS_JSON_COLUMN)!=null) {
                String artist_albums_json = (String)item.get(ARTIST_ALBUMS_JSON_COLUMN);
                item.put(ARTIST_ALBUMS, JacksonHelper.getObjectMapper().readValue(artist_albums_json, new TypeReference<List<Map<String, Object>>>() {}));
            }
            if (item.get(ARTIST_VIDEOS_JSON_COLUMN)!=null) {
                String artist_videos_json = (String)item.get(ARTIST_VIDEOS_JSON_COLUMN);
                item.put(ARTIST_VIDEOS, JacksonHelper.getObjectMapper().readValue(artist_videos_json, new TypeReference<List<Map<String, Object>>>() {}));
            }
        }
    }

}
