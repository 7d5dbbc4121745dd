/*
 * Wraps one link record between catalogue items: its ids default to 0 and its nested song, artist,
 * album and playlist objects are wrapped on request. Album, artist and playlist lists use this
 * type for every element, so one record may fill in only some of these keys. Like the other
 * models, it crosses a Parcel as JSON text.
 */
package com.zalnovel.come.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnovel.come.rs.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONArtistMappingData extends JSONModel implements Parcelable {

    public JSONArtistMappingData(JSONObject data) {
        super(data);
    }

    /**
     * A null object gives null rather than an empty record.
     */
    public static JSONArtistMappingData parse(JSONObject data) {
        if (data == null) {
            return null;

        }
        return new JSONArtistMappingData(data);
    }

    /**
     * Gives null when JsonUtils throws JSONException.
     */
    public static JSONArtistMappingData parse(String data) {
        JSONArtistMappingData d;
        try {
            d = new JSONArtistMappingData(JsonUtils.getInstance().getObjFromJsonString(data));
        } catch (JSONException e) {
            d = null;
        }

        return d;
    }

    /**
     * The three id getters give 0 for a missing or non-numeric key, so check has(...) when 0 could
     * be a real id.
     */
    public long artist_id() {
        return optLong("artist_id",0);
    }

    public long song_id() {
        return optLong("song_id",0);
    }

    public long album_id() {
        return optLong("album_id",0);
    }

    /**
     * Builds a new wrapper on each call; null when the key is absent or does not hold an object,
     * and the same holds for the other three nested getters.
     */
    public JSONSong song_data() {
        JSONObject d = optJSONObject("song_data");
        return d != null ? JSONSong.parse(d) : null;
    }

    public JSONArtist artist_data() {
        JSONObject d = optJSONObject("artist_data");
        return d != null ? JSONArtist.parse(d) : null;
    }

    public JSONAlbum album_data() {
        JSONObject d = optJSONObject("album_data");
        return d != null ? JSONAlbum.parse(d) : null;
    }

    public JSONPlaylist playlist_data() {
        JSONObject d = optJSONObject("playlist_data");
        return d != null ? JSONPlaylist.parse(d) : null;
    }

    public static final Parcelable.Creator<JSONArtistMappingData> CREATOR = new Parcelable.Creator<JSONArtistMappingData>() {
        public JSONArtistMappingData createFromParcel(Parcel in) {
            return parse(in.readString());
        }

        public JSONArtistMappingData[] newArray(int size) {
            return new JSONArtistMappingData[size];
        }
    };

}
