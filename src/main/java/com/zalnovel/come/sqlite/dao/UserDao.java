/*
 * Keeps one JSONUser per row of the SQLite table user, keyed by user_id, and uses get and db
 * inherited from DBModel. getUser turns a row map into a JSONUser, and insertOrUpdate writes a
 * whole row back. Common playlists are stored as JSON text and expanded into a list on read by
 * processSingleItemObj. Each update method loads the stored user, changes one field and writes it
 * back, and does nothing if no user has that id.
 */
package com.zalnovel.come.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zalnovel.come.data.JSONPlaylist;
import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.rs.utils.JacksonHelper;
import com.zalnovel.come.sqlite.DBModel;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class UserDao extends DBModel{
	private static final String TAG = "UserDao";

	public static final String TABLE_NAME = "user";

	public static final String USER_ID_COLUMN = "user_id";
	public static final String USERNAME_COLUMN = "username";
	public static final String EMAIL_COLUMN = "email";
	/**
	 * Not a table column: this is the JSON key that holds the expanded list, while
	 * COMMON_PLAYLISTS_JSON_COLUMN holds its text in the table.
	 */
	public static final String COMMON_PLAYLISTS_DATA = "common_playlists";
	public static final String COMMON_PLAYLISTS_JSON_COLUMN = "common_playlists_json";
	public static final String USER_PROFILE_PIC_ID_COLUMN = "user_profile_pic_id";
	public static final String AGE_COLUMN = "age";
	public static final String POINTS_COLUMN = "points";
	public static final String FAV_PLAYLIST_ID_COLUMN = "fav_playlist_id";
	public static final String RECENTLY_PLAYLIST_ID_COLUMN = "recently_playlist_id";
	public static final String MOBILE_COLUMN = "mobile";
	public static final String GENDER_COLUMN = "gender";
	public static final String AGE_RANGE_COLUMN = "age_range";
	public static final String DISPLAYNAME_COLUMN = "displayname";
	public static final String ENABLED_COLUMN = "enabled";
	public static final String DELETED_COLUMN = "deleted";
	
	/**
	 * Column names are written out here as literals, so they must stay in step with the *_COLUMN
	 * constants used in ContentValues.
	 */
	public static String createTableSQL(){
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
				" user_id INTEGER PRIMARY KEY" +
				", username TEXT NOT NULL" +
				", email TEXT" +
				", common_playlists_json TEXT" +
				", user_profile_pic_id INTEGER" +
				", age INTEGER" +
				", points INTEGER" +
				", fav_playlist_id INTEGER" +
				", recently_playlist_id INTEGER" +
				", mobile TEXT" +
				", gender TEXT" +
				", age_range TEXT" +
				", displayname TEXT" +
				", enabled TINYINT" +
				", deleted TINYINT )";
	}
	
	public static String deleteTableSQL(){
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}
	
	public UserDao(Context context) {
		super(context);
	}
	
	public JSONUser insertOrUpdate(JSONUser user){
		if(user==null){
			return null;
		}
		
		long user_id = user.user_id();
		// The old row is read before writing so its common playlists can be kept when the incoming
		// user has none.
		JSONUser old_user = getUser(user_id);
		
		ContentValues cv = new ContentValues();
		
		cv.put(USER_ID_COLUMN, user.user_id());
		cv.put(USER_PROFILE_PIC_ID_COLUMN, user.user_profile_pic_id());
		cv.put(USERNAME_COLUMN, user.username());
		cv.put(EMAIL_COLUMN, user.email());
		cv.put(DISPLAYNAME_COLUMN, user.displayname());
		cv.put(GENDER_COLUMN, user.gender());
		cv.put(AGE_COLUMN, user.age());
		cv.put(POINTS_COLUMN, user.points());
		cv.put(MOBILE_COLUMN, user.mobile());
		cv.put(AGE_RANGE_COLUMN,user.age_range());
		
		cv.put(FAV_PLAYLIST_ID_COLUMN, user.fav_playlist_id());
		cv.put(RECENTLY_PLAYLIST_ID_COLUMN, user.recently_playlist_id());
		
		// process common playlists
		List<JSONPlaylist> common_playlists = user.common_playlists();
		// Only the presence of the key matters: an empty array writes "[]" and clears the stored
		// playlists.
		if(user.optJSONArray(COMMON_PLAYLISTS_DATA)!=null){ // a given list, even an empty one, replaces the old
			try{
				JSONArray common_playlists_array = new JSONArray();
				for(JSONPlaylist playlist : common_playlists){
					common_playlists_array.put(playlist.getData());
				}
				cv.put(COMMON_PLAYLISTS_JSON_COLUMN, common_playlists_array.toString());
			}catch(Exception e){
				Log.e(TAG, "", e);
			}
		}else if(old_user!=null){ // keep old common playlist if exist
			common_playlists = old_user.common_playlists();
			if(common_playlists!=null && common_playlists.size()>0){
				try{
					JSONArray common_playlists_array = new JSONArray();
					for(JSONPlaylist playlist : common_playlists){
						common_playlists_array.put(playlist.getData());
					}
					cv.put(COMMON_PLAYLISTS_JSON_COLUMN, common_playlists_array.toString());
				}catch(Exception e){
					Log.e(TAG, "", e);
				}
			}
		}
		

		// user_id is the primary key, so a row with the same id is replaced as a whole and any
		// column missing from cv becomes null; that is why the old playlists are copied into cv
		// above.
		db.replace(TABLE_NAME, null, cv);
		return user;
	}
	
	/**
	 * Returns null both when no row has this id and when reading or parsing fails, since every
	 * exception is logged and swallowed.
	 */
	public JSONUser getUser(long user_id){
		JSONUser result = null;
		try {
			Map<String, Object> user_obj = super.get(user_id);
			// Runs before the null check; it ignores a null map, and bad stored JSON throws here,
			// so getUser returns null.
			processSingleItemObj(user_obj);
			if(user_obj!=null){
				// The row map is turned back into a JSON string so JSONUser.parse can read it.
				result = JSONUser.parse(JacksonHelper.getObjectMapper().writeValueAsString(user_obj));
			}
		} catch (Exception e) {
			Log.e(TAG, "getUser", e);
		}
		return result;
	}
	
	public void updateFavPlaylistId(long user_id, long playlist_id){
		JSONUser user_in_db = getUser(user_id);
		if(user_in_db!=null){
			try{
				user_in_db.put(FAV_PLAYLIST_ID_COLUMN, playlist_id);
			}catch(Exception e){
				Log.e(TAG, "", e);
			}
			insertOrUpdate(user_in_db);
		}
	}
	
	public void updateRecentlyPlaylistId(long user_id, long playlist_id){
		JSONUser user_in_db = getUser(user_id);
		if(user_in_db!=null){
			try{
				user_in_db.put(RECENTLY_PLAYLIST_ID_COLUMN, playlist_id);
			}catch(Exception e){
				Log.e(TAG, "", e);
			}
			insertOrUpdate(user_in_db);
		}
	}
	
	/**
	 * A null list is stored as an empty array, which clears the playlists: passing null writes
	 * "[]".
	 */
	public void updateCommonPlaylists(long user_id, List<JSONPlaylist> common_playlists){
		JSONUser user_in_db = getUser(user_id);
		if(user_in_db!=null){
			try{
				JSONArray common_playlists_array = new JSONArray();
				if(common_playlists!=null){
					for(JSONPlaylist playlist : common_playlists){
						common_playlists_array.put(playlist.getData());
					}
				}
				user_in_db.put(COMMON_PLAYLISTS_DATA, common_playlists_array);
			}catch(Exception e){
				Log.e(TAG, "", e);
			}
			insertOrUpdate(user_in_db);
		}
	}

	/**
	 * Changes the map in place: a stored text such as a two-element array adds a two-element list
	 * under common_playlists, and the text column is kept too.
	 */
	public void processSingleItemObj(Map<String, Object> obj)
			throws IOException {
		if(obj!=null && obj.get(COMMON_PLAYLISTS_JSON_COLUMN)!=null){
			String json_string = (String)obj.get(COMMON_PLAYLISTS_JSON_COLUMN);
			obj.put(COMMON_PLAYLISTS_DATA, JacksonHelper.getObjectMapper().readValue(json_string, new TypeReference<List<Map<String, Object>>>() {}));
		}
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getTablePrimaryColumn() {
		return USER_ID_COLUMN;
	}

}
