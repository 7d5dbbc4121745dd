/*
 * Reads a user record held as a JSON object, with typed accessors for profile and playlist fields.
 * It also turns the "common_playlists" array into JSONPlaylist objects. Several key names are
 * public constants, so other code can write the same keys these accessors read. Parcelling goes
 * through a string: the creator parses the string read from the parcel into a new instance.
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

public class JSONUser extends JSONModel implements Parcelable{
    /**
     * Key constants shared with the accessors below; renaming one changes the JSON key both
     * readers and any writers use.
     */
    public static final String _email = "email";
    public static final String _user_profile_pic_id = "user_profile_pic_id";
    public static final String _displayname = "displayname";
    public static final String _age = "age";
    public static final String _age_range = "age_range";
    public static final String _gender = "gender";
	public JSONUser(JSONObject data) {
		super(data);
	}

	public static JSONUser parse(JSONObject data) {
		if (data == null) {
			return null;
		} else {
			return new JSONUser(data);
		}
	}

	public static JSONUser parse(String data) {
		try {
			return new JSONUser(JsonUtils.getInstance().getObjFromJsonString(data));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Falls back to 0 when the key is absent, so 0 also stands for "no picture id".
	 */
	public long user_profile_pic_id(){
		return optLong(_user_profile_pic_id, 0);
	}

	public String username(){
		return optString("username", null);
	}

	public String email(){
		return optString(_email, null);
	}

	public String displayname(){
		return optString(_displayname, null);
	}

	/**
	 * Uses the single-argument form, so the value for an absent id comes from JSONModel rather
	 * than an explicit default here.
	 */
	public long user_id(){
		return optLong("user_id");
	}

	public int points(){
		return optInt("points");
	}

    public String mobile(){
		return optString("mobile", null);
	}

    public String gender(){
		return optString(_gender, null);
	}

    public int age(){
		return optInt(_age, 0);
	}

	public String age_range(){
		return optString(_age_range, null);
	}

    public long fav_playlist_id(){
		return optLong("fav_playlist_id");
	}

	public long recently_playlist_id(){
		return optLong("recently_playlist_id");
	}

	/**
	 * Builds a fresh list on every call and never returns null: an absent array gives an empty
	 * list. Elements that are not JSON objects are skipped, so for [{...}, 5, {...}] the result
	 * holds two playlists in their original order.
	 */
	public List<JSONPlaylist> common_playlists(){
		JSONArray common_playlists_array = optJSONArray("common_playlists");
		List<JSONPlaylist> common_playlists = new ArrayList<JSONPlaylist>();
		if(common_playlists_array != null){
			for(int i=0;i< common_playlists_array.length();i++){
				JSONObject mapping_item = common_playlists_array.optJSONObject(i);
				if(mapping_item != null){
					JSONPlaylist item = JSONPlaylist.parse(mapping_item);
					common_playlists.add(item);
				}
			}
		}
		return common_playlists;
	}

	public static final Parcelable.Creator<JSONUser> CREATOR = new Parcelable.Creator<JSONUser>() {
		@Override
		public JSONUser createFromParcel(Parcel source) {
			return JSONUser.parse(source.readString());
		}

		@Override
		public JSONUser[] newArray(int size) {
			return new JSONUser[size];
		}
	};
}
