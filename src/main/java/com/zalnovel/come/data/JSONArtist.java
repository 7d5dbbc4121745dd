/*
 * Wraps one artist's JSON object and reads scalar fields on demand through JSONModel's optional
 * getters. Three of its accessors turn the arrays artist_songs, artist_albums and artist_videos
 * into lists of JSONArtistMappingData, rebuilding the list on every call. An artist travels
 * through a Parcel as JSON text: JSONModel.writeToParcel writes it, and CREATOR rebuilds the
 * artist with parse(String), so the object after the trip holds only what that text contained.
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

public class JSONArtist extends JSONModel implements Parcelable {


    public JSONArtist(JSONObject data) {
        super(data);
    }

    /**
     * A null object gives null, so callers can pass optJSONObject results straight in.
     */
    public static JSONArtist parse(JSONObject data) {
        if (data == null) {
            return null;
        }
        return new JSONArtist(data);
    }

    /**
     * Gives null when JsonUtils throws JSONException while reading the text.
     */
    public static JSONArtist parse(String data) {
        JSONArtist d;
        try {
            d = new JSONArtist(JsonUtils.getInstance().getObjFromJsonString(data));
        } catch (JSONException e) {
            d = null;
        }

        return d;
    }

    public long artist_id() {
        return optLong("artist_id");
    }

    /**
     * Gives 0 when the key is absent or its value cannot be read as a number, so 0 is
     * indistinguishable from a missing picture id.
     */
    public long artist_profile_pic_id() {
        return optLong("artist_profile_pic_id");
    }

    /**
     * Gives null when the key is absent; a non-string value such as a number comes back in its
     * string form.
     */
    public String artist_name() {
        return optString("artist_name", null);
    }

    public String gender() {

        return optString("gender", null);
    }

    /**
     * The explicit 0 fallback also covers values that cannot be read as an int.
     */
    public int song_count() {
        return optInt("song_count",0);
    }

    /**
     * A missing array gives an empty list, never null, and only object elements are wrapped; the
     * list is rebuilt on each call, so changes to it do not reach the JSON.
     */
    public List<JSONArtistMappingData> artist_songs() {
        JSONArray array = optJSONArray("artist_songs");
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

    /**
     * Same filtering as artist_songs, applied to artist_albums; entries are still
     * JSONArtistMappingData, so callers read the album through album_id or album_data.
     */
    public List<JSONArtistMappingData> artist_albums() {
        JSONArray array = optJSONArray("artist_albums");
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

    /**
     * Same filtering again over artist_videos, with the same element type.
     */
    public List<JSONArtistMappingData> artist_videos() {
        JSONArray array = optJSONArray("artist_videos");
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
    public String description() {
        return optString("description", null);
    }

    public String facebook_link() {
        return optString("facebook_link", null);
    }

    /**
     * Reads back the JSON string written by JSONModel.writeToParcel; an unreadable string gives a
     * null artist.
     */
    public static final Parcelable.Creator<JSONArtist> CREATOR = new Parcelable.Creator<JSONArtist>() {
        public JSONArtist createFromParcel(Parcel in) {
            return parse(in.readString());
        }

        public JSONArtist[] newArray(int size) {
            return new JSONArtist[size];
        }
    };
}
