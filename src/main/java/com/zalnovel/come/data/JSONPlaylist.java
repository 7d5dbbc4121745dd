/*
 * Wraps one playlist's JSON object. Its ids, flags and type are read on demand, and the
 * playlist_songs array is turned into JSONArtistMappingData wrappers, the same element type used
 * by album and artist lists. Playlists are also reachable as nested data from
 * JSONArtistMappingData and JSONSearchTag. A Parcel carries the playlist as JSON text and rebuilds
 * it through parse(String).
 */
package com.zalnovel.come.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnovel.come.rs.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONPlaylist extends JSONModel implements Parcelable {

    public JSONPlaylist(JSONObject data) {
        super(data);
    }

    /**
     * Gives null for a null object.
     */
    public static JSONPlaylist parse(JSONObject data) {
        if (data == null) {
            return null;
        }
        return new JSONPlaylist(data);
    }

    /**
     * Gives null when JsonUtils throws JSONException.
     */
    public static JSONPlaylist parse(String data) {
        JSONPlaylist d;
        try {
            d = new JSONPlaylist(JsonUtils.getInstance().getObjFromJsonString(data));
        } catch (JSONException e) {
            d = null;
        }

        return d;
    }

    public long playlist_id() {
        return optLong("playlist_id");
    }

    public long user_id() {
        return optLong("user_id");
    }

    public long playlist_cover_pic_id() {
        return optLong("playlist_cover_pic_id");
    }

    /**
     * Gives false when absent, and the same applies to song_is_in_playlist.
     */
    public boolean is_public() {
        return optBoolean("is_public");
    }

    /**
     * Gives 0 when absent; the meaning of each value is not defined here.
     */
    public int playlist_type() {
        return optInt("playlist_type");
    }

    /**
     * Gives null when the key is absent.
     */
    public String playlist_displayname() {
        return optString("playlist_displayname", null);
    }

    public boolean song_is_in_playlist() {
        return optBoolean("song_is_in_playlist");
    }

    public int song_count() {
        return optInt("song_count",0);
    }

    /**
     * A missing array gives an empty list, and entries that are not objects are dropped; for
     * example, an array holding two objects and a string yields two wrappers.
     */
    public List<JSONArtistMappingData> playlist_songs() {
        JSONArray array = optJSONArray("playlist_songs");
        List<JSONArtistMappingData> mappingDataList = new ArrayList<JSONArtistMappingData>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject mapping_item = array.optJSONObject(i);
                if (mapping_item != null) {
                    JSONArtistMappingData mappingData = JSONArtistMappingData.parse(mapping_item);
                    mappingDataList.add(mappingData);
                }
            }
        }
        return mappingDataList;
    }

    public static final Parcelable.Creator<JSONPlaylist> CREATOR = new Parcelable.Creator<JSONPlaylist>() {
        public JSONPlaylist createFromParcel(Parcel in) {
            return parse(in.readString());
        }

        public JSONPlaylist[] newArray(int size) {
            return new JSONPlaylist[size];
        }
    };

}
