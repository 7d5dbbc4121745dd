/*
 * Wraps one search tag: a name, a numeric type, a reference id and optional nested song, artist,
 * album, playlist or genre objects. Each nested getter builds its wrapper on request and gives
 * null for a key that is absent. Like the other models, it crosses a Parcel as JSON text.
 */
package com.zalnovel.come.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnovel.come.rs.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONSearchTag extends JSONModel implements Parcelable {

    public JSONSearchTag(JSONObject data) {
        super(data);
    }

    /**
     * Gives null for a null object.
     */
    public static JSONSearchTag parse(JSONObject data) {
        if (data == null) {
            return null;
        }
        return new JSONSearchTag(data);
    }

    /**
     * Gives null when JsonUtils throws JSONException.
     */
    public static JSONSearchTag parse(String data) {
        JSONSearchTag d;
        try {
            d = new JSONSearchTag(JsonUtils.getInstance().getObjFromJsonString(data));
        } catch (JSONException e) {
            d = null;
        }

        return d;
    }

    public long search_tag_id() {
        return optLong("search_tag_id",0);
    }

    /**
     * Gives 0 when absent. Which nested object it points to is not decided here.
     */
    public long reference_id() {
        return optLong("reference_id",0);
       }

    /**
     * Gives 0 when absent; the code here gives no meaning to the values.
     */
    public int type() {
        return optInt("type",0);
    }
    public String search_tag_name() {
        return optString("search_tag_name", null);
    }


    /**
     * The five nested getters each return null when their key is absent or holds something other
     * than an object, so callers can test them in turn.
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

    public JSONGenre genre_data() {
        JSONObject d = optJSONObject("genre_data");
        return d != null ? JSONGenre.parse(d) : null;
    }

    public static final Parcelable.Creator<JSONSearchTag> CREATOR = new Parcelable.Creator<JSONSearchTag>() {
        public JSONSearchTag createFromParcel(Parcel in) {
            return parse(in.readString());
        }

        public JSONSearchTag[] newArray(int size) {
            return new JSONSearchTag[size];
        }
    };
}
