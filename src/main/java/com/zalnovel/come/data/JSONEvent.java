/*
 * Wraps one event's JSON object. Numeric ids and dates come back as longs, and text fields as
 * strings or null. Artist data is wrapped only when it is requested. As with the other models,
 * Parcel transfer goes through the JSON text and parse(String).
 */
package com.zalnovel.come.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnovel.come.rs.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONEvent extends JSONModel implements Parcelable {


    public JSONEvent(JSONObject data) {
        super(data);
    }

    /**
     * Gives null for a null object.
     */
    public static JSONEvent parse(JSONObject data) {
        if (data == null) {
            return null;
        }
        return new JSONEvent(data);
    }

    /**
     * Gives null when JsonUtils throws JSONException on the text.
     */
    public static JSONEvent parse(String data) {
        JSONEvent d;
        try {
            d = new JSONEvent(JsonUtils.getInstance().getObjFromJsonString(data));
        } catch (JSONException e) {
            d = null;
        }

        return d;
    }

    public JSONArtist artist_data() {
        JSONObject d = optJSONObject("artist_data");
        return d != null ? JSONArtist.parse(d) : null;
    }

    public long event_id() {
        return optLong("event_id");
    }

    public long event_cover_pic_id() {
        return optLong("event_cover_pic_id");
    }

    /**
     * Gives the raw number stored under event_date, or 0 when it is absent; the end date below
     * behaves the same way.
     */
    public long event_date() {
        return optLong("event_date");
    }

    public long event_end_date() {
        return optLong("event_end_date");
    }

    public long event_audio_record_id() {
        return optLong("event_audio_record_id");
    }

    public long event_text_record_id() {
        return optLong("event_text_record_id");
    }

    /**
     * Gives false when absent; the strings "true" and "false" are also accepted, as org.json
     * coerces them.
     */
    public boolean is_past() {
        return optBoolean("is_past");
    }


    public String event_name() {
        return optString("event_name", null);
    }

    public String event_description() {

        return optString("event_description", null);
    }

    /**
     * Gives null when the key is absent.
     */
    public String event_video_url() {
        return optString("event_video_url", null);
    }

    public String event_location() {
        return optString("event_location", null);
    }

    public String facebook_link() {
        return optString("facebook_link", null);
    }

    public static final Parcelable.Creator<JSONEvent> CREATOR = new Parcelable.Creator<JSONEvent>() {
        public JSONEvent createFromParcel(Parcel in) {
            return parse(in.readString());
        }

        public JSONEvent[] newArray(int size) {
            return new JSONEvent[size];
        }
    };
}
