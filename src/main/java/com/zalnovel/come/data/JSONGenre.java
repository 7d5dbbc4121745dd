/*
 * Wraps one genre's JSON object. Its ids, public flag, name and song count are read from that
 * object on each call, and a Parcel carries the genre as JSON text.
 */
package com.zalnovel.come.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnovel.come.rs.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONGenre extends JSONModel implements Parcelable {

    public JSONGenre(JSONObject data) {
        super(data);
    }

    /**
     * Gives null for a null object.
     */
    public static JSONGenre parse(JSONObject data) {
        if (data == null) {
            return null;
        }
        return new JSONGenre(data);
    }

    /**
     * Gives null when JsonUtils throws JSONException.
     */
    public static JSONGenre parse(String data) {
        JSONGenre d;
        try {
            d = new JSONGenre(JsonUtils.getInstance().getObjFromJsonString(data));
        } catch (JSONException e) {
            d = null;
        }

        return d;
    }

    public long genre_id() {
        return optLong("genre_id");
    }

    public long user_id() {
        return optLong("user_id");
    }

    public long genre_cover_pic_id() {
        return optLong("genre_cover_pic_id");
    }

    /**
     * Gives false when the key is absent.
     */
    public boolean is_public() {
        return optBoolean("is_public");
    }

    /**
     * Gives null, not an empty string, when the key is absent.
     */
    public String genre_name() {
        return optString("genre_name", null);
    }

    /**
     * Gives 0 when the key is absent or not numeric.
     */
    public int song_count() {
        return optInt("song_count",0);
    }

    public static final Parcelable.Creator<JSONGenre> CREATOR = new Parcelable.Creator<JSONGenre>() {
        public JSONGenre createFromParcel(Parcel in) {
            return parse(in.readString());
        }

        public JSONGenre[] newArray(int size) {
            return new JSONGenre[size];
        }
    };

}
