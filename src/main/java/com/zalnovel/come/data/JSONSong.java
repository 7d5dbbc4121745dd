/*
 * Wraps one song's JSON object. It reads ids, text, flags and the mv fields on demand, and it
 * wraps the nested artist and album objects only when they are requested. A Parcel carries the
 * song as JSON text and rebuilds it through parse(String).
 */
package com.zalnovel.come.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnovel.come.rs.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONSong extends JSONModel implements Parcelable {

    public JSONSong(JSONObject data) {
        super(data);
    }

    /**
     * Gives null for a null object.
     */
    public static JSONSong parse(JSONObject data) {
        if (data == null) {
            return null;
        }
        return new JSONSong(data);
    }

    /**
     * Gives null when JsonUtils throws JSONException.
     */
    public static JSONSong parse(String data) {
        JSONSong d;
        try {
            d = new JSONSong(JsonUtils.getInstance().getObjFromJsonString(data));
        } catch (JSONException e) {
            d = null;
        }

        return d;
    }

    /**
     * Builds a new JSONArtist on each call, or null when the key is absent; album_data below works
     * the same way.
     */
    public JSONArtist artist_data() {
        JSONObject d = optJSONObject("artist_data");
        return d != null ? JSONArtist.parse(d) : null;
    }

    public JSONAlbum album_data() {
        JSONObject d = optJSONObject("album_data");
        return d != null ? JSONAlbum.parse(d) : null;
    }

    public long song_id() {
        return optLong("song_id",0);
    }

    public String title() {
        return optString("title", null);
    }

    public String description() {
        return optString("description", null);
    }

    /**
     * Returns the stored text as it is, without parsing it; gives null when the key is absent.
     */
    public String lyrics_json() {

        return optString("lyrics_json", null);
    }

    public long artist_id() {
        return optLong("artist_id",0);
    }

    public long album_id() {
        return optLong("album_id",0);
    }

    /**
     * Every id getter in this class gives 0 for an absent or non-numeric key.
     */
    public long song_document_id() {
        return optLong("song_document_id",0);
    }

    public long mv_document_id() {
        return optLong("mv_document_id", 0);
    }

    public String mv_document_url() {
        return optString("mv_document_url", null);
    }

    /**
     * Gives false when the key is absent.
     */
    public boolean mv_is_youtube() {
        return optBoolean("mv_is_youtube", false);
    }

    public boolean enabled() {
        return optBoolean("enabled");
    }

    public boolean deleted() {
        return optBoolean("deleted");
    }

    /**
     * Gives false when the key is absent; like the other flags here, the strings "true" and
     * "false" are also accepted.
     */
    public boolean is_fav() {
        return optBoolean("is_fav");
    }

    public long lyrics_document_id() {
        return optLong("lyrics_document_id",0);
    }

    public static final Parcelable.Creator<JSONSong> CREATOR = new Parcelable.Creator<JSONSong>() {
        public JSONSong createFromParcel(Parcel in) {
            return parse(in.readString());
        }

        public JSONSong[] newArray(int size) {
            return new JSONSong[size];
        }
    };
}
