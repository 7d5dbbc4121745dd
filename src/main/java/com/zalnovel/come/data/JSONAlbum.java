/*
 * Wraps one album's JSON object and reads each field from it on demand through the accessors
 * inherited from JSONModel. Nested artist data and the album_songs array are turned into
 * JSONArtist and JSONArtistMappingData wrappers only when asked for. A Parcel carries the album as
 * JSON text, which CREATOR turns back into an album through parse(String).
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

public class JSONAlbum extends JSONModel implements Parcelable {

    public JSONAlbum(JSONObject data) {
        super(data);
    }

    /**
     * Gives null for a null object instead of a wrapper whose accessors would dereference missing
     * data.
     */
    public static JSONAlbum parse(JSONObject data) {
        if (data == null) {
            return null;
        }
        return new JSONAlbum(data);
    }

    /**
     * Returns null only when JsonUtils throws JSONException, so malformed text shows up as a null
     * album rather than an exception.
     */
    public static JSONAlbum parse(String data) {
        JSONAlbum d;
        try {
            d = new JSONAlbum(JsonUtils.getInstance().getObjFromJsonString(data));
        } catch (JSONException e) {
            d = null;
        }

        return d;
    }

    /**
     * Builds a new JSONArtist on every call and gives null when artist_data is absent or is not an
     * object.
     */
    public JSONArtist artist_data() {
        JSONObject d = optJSONObject("artist_data");
        return d != null ? JSONArtist.parse(d) : null;
    }

    public long album_id() {
        return optLong("album_id");
    }

    public long publish_date() {
        return optLong("publish_date");
    }


    public long artist_id() {
        return optLong("artist_id");
    }

    public long album_cover_pic_id() {
        return optLong("album_cover_pic_id");
    }

    /**
     * Gives null, not an empty string, when the key is absent.
     */
    public String album_name() {
        return optString("album_name", null);
    }

    public boolean deleted() {
        return optBoolean("deleted");
    }

    /**
     * Never returns null: a missing array gives an empty list, and elements that are not objects
     * are skipped, so [{...}, 5, {...}] yields two entries.
     */
    public List<JSONArtistMappingData> album_songs() {
        JSONArray array = optJSONArray("album_songs");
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

    public static final Parcelable.Creator<JSONAlbum> CREATOR = new Parcelable.Creator<JSONAlbum>() {
        public JSONAlbum createFromParcel(Parcel in) {
            return parse(in.readString());
        }

        public JSONAlbum[] newArray(int size) {
            return new JSONAlbum[size];
        }
    };
}
