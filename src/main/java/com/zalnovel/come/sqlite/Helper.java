/*
 * Static helpers that turn SQLite cursor rows into ordered maps from column name to value, then
 * work on those row lists in memory. They pull one column out of every row, key rows by a column,
 * and left-join two lists, either nesting the matched row under a new key or merging its columns
 * into the left row. They also filter rows by equality. A few parsers turn small "key=value"
 * strings into id mappings or URL parameter maps, and order specs into a compact string.
 */
package com.zalnovel.come.sqlite;

import android.database.Cursor;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zalnovel.come.rs.utils.JacksonHelper;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Helper {

	/**
	 * Reads every remaining row of the cursor, so the cursor should be positioned before the first
	 * row. Columns keep the cursor's order through LinkedHashMap. A NULL or blob column leaves no
	 * key at all in the row map, so callers should check with get for null rather than
	 * containsKey.
	 */
	public static List<Map<String, Object>> rsToMap(Cursor in) throws SQLException {
		List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
		int num_column = in.getColumnCount();
		while (in.moveToNext()) {
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			for (int i = 0; i < num_column; i++) {
				int type = in.getType(i);
				String columnName = in.getColumnName(i);
				switch (type) {
					case Cursor.FIELD_TYPE_INTEGER:
						// Integer columns whose name contains "timestamp" are read as Long and all
						// others as Integer. Code that casts a value must match this rule.
						if (columnName.contains("timestamp")) {
							record.put(columnName, in.getLong(i));
						} 
						else {
							record.put(columnName, in.getInt(i));
						}
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						record.put(columnName, in.getDouble(i));
						break;
					case Cursor.FIELD_TYPE_STRING:
						record.put(columnName, in.getString(i));
						break;
					case Cursor.FIELD_TYPE_NULL:
						break;
					default:
						// Blob columns are skipped
						break;
				}
			}
			ret.add(record);
		}
		return ret;
	}
	
	/**
	 * Reads only the first column of each row, as an int.
	 */
	public static List<Integer> rsToList(ResultSet in) throws SQLException {
		List<Integer> ret = new ArrayList<Integer>();
		while(in.next()) {
			ret.add(in.getInt(1));
		}
		return ret;
	}
	
	public static List<Integer> convertSpecificFieldToArray(List<Map<String, Object>> data, String field_name) {
		List<Integer> ret = new ArrayList<Integer>();
		for (Map<String, Object> record : data) {
			ret.add((Integer)record.get(field_name));
		}
		return ret;
	}
	
	/**
	 * A missing or null field adds a null entry, so the output stays index-aligned with data.
	 */
	public static List<String> convertSpecificFieldToStringArray(List<Map<String, Object>> data, String field_name) {
		List<String> ret = new ArrayList<String>();
		for (Map<String, Object> record : data) {
			try {
				Object value = record.get(field_name);
				ret.add(value == null ? null : value.toString());
			} catch (Exception e) {}
		}
		return ret;
	}
	

	
	/**
	 * Accepts only Integer or Long. Any other type, including Double, throws.
	 */
	public static long tryGetLong(Object o) {
		long ret;
		if(o instanceof Integer) {
			ret = (Integer)o;
		} 
		else if(o instanceof Long) {
			ret = (Long)o;
		} 
		else {
			throw new RuntimeException("expecting integer or long");
		}
		return ret;
	}
	
	/**
	 * Accepts Double, Integer or BigDecimal. A Long is not accepted and throws.
	 */
	public static double tryGetDouble(Object o) {
		double ret;
		if(o instanceof Double) {
			ret = (Double)o;
		}
		else if(o instanceof Integer) {
			ret = (Integer)o;
		}
		else if(o instanceof BigDecimal) {
			ret = ((BigDecimal) o).doubleValue();
		}
		else {
			throw new RuntimeException("Fail to cast: " + o.getClass() + " to Double");
		}
		return ret;
	}
	
	/**
	 * When two rows share a key, the later row replaces the earlier one. The key column must hold
	 * Integer values, such as the rows rsToMap builds from non-timestamp integer columns.
	 */
	public static Map<Integer, Map<String, Object>> getRecordMap(List<Map<String, Object>> data, String key) {
		Map<Integer, Map<String, Object>> map = new LinkedHashMap<Integer, Map<String,Object>>();
		for (Map<String, Object> record : data) {
			map.put((Integer)record.get(key), record);
		}
		return map;
	}
	
	public static Map<String, Map<String, Object>> getRecordStringMap(List<Map<String, Object>> data, String key) {
		Map<String, Map<String, Object>> map = new LinkedHashMap<String, Map<String,Object>>();
		for(Map<String, Object> record : data) {
			map.put((String)record.get(key), record);
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> _hashJoin2Level(List<Map<String, Object>> data, Map<Integer, Map<String, Object>> hashmap, String key, String left_p_key) {
		// The list is copied but the row maps are not, so the records of the caller's data are
		// changed in place. A matched right row is stored under left_p_key.
		List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>(data);
		for (Map<String, Object> record : ret) {
			if(hashmap.containsKey(record.get(key))) {
				record.put(left_p_key, hashmap.get(record.get(key)));
			}
		}
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> _hashJoin2LevelString(
			List<Map<String, Object>> data,
			Map<String, Map<String, Object>> hashmap, String key,
			String left_p_key) {
		List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>(data);
		for(Map<String, Object> record : ret) {
			if(hashmap.containsKey(record.get(key))) {
				record.put(left_p_key, hashmap.get(record.get(key)));
			}
		}
		return ret;
	}
	
	/**
	 * Rows with no match stay unchanged. For example, a left row {artist_id: 3} with right row
	 * {id: 3, name: "x"} and left_p_key "artist" becomes {artist_id: 3, artist: {id: 3, name:
	 * "x"}}.
	 */
	public static List<Map<String, Object>> hashLeftJoin(List<Map<String, Object>> left, List<Map<String, Object>> right, String left_key, String right_key, String left_p_key) {
		return _hashJoin2Level(left, getRecordMap(right, right_key), left_key, left_p_key);
	}
	
	public static List<Map<String, Object>> hashLeftJoinString(List<Map<String, Object>> left, List<Map<String, Object>> right, String left_key, String right_key, String left_p_key) {
		return _hashJoin2LevelString(left, getRecordStringMap(right, right_key), left_key, left_p_key);
	}
	
	public static List<Map<String, Object>> filter(List<Map<String, Object>> data_list, String key, Object value) {
		List<Map<String, Object>> ret = new ArrayList<Map<String,Object>>();
		for (Map<String, Object> record : data_list) {
			// A null value matches rows whose key is absent or holds null.
			if(value == null ? record.get(key) == null : value.equals(record.get(key))) {
				ret.add(record);
			}
		}
		return ret;
	}
	
	/**
	 * putAll merges the matched row's columns into the left row. On a shared column name, the
	 * right row's value wins.
	 */
	public static List<Map<String, Object>> _hashJoin(List<Map<String, Object>> data, Map<Integer, Map<String, Object>> hashmap, String key) {
		List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>(data);
		for (Map<String, Object> record : ret) {
			if(hashmap.containsKey(record.get(key))) {
				record.putAll(hashmap.get(record.get(key)));
			}
		}
		return ret;
	}
	
	public static List<Map<String, Object>> hashLeftJoin(List<Map<String, Object>> left, List<Map<String, Object>> right, String left_key, String right_key) {
		return _hashJoin(left, getRecordMap(right, right_key), left_key);
	}
	
	/**
	 * Parses "key=v1,v2" into a single-entry map. For example, "5=1,2,x" gives {5: [1, 2]},
	 * because values that fail to parse are dropped. Null is returned when there is no "=", when
	 * splitting on "=" gives other than two parts (as with "5=" or "a=b=c"), or when the key is
	 * not an integer.
	 */
	public static Map<Integer, List<Integer>> generateIdListMapping(String preprocessKey) {
		Map<Integer, List<Integer>> ret;
		if(preprocessKey == null || ! preprocessKey.contains("=")) {
			ret = null;
		}
		else {
			ret = new HashMap<Integer, List<Integer>>();
			String[] split_eq = preprocessKey.split("=");
			if(split_eq.length != 2) {
				ret = null;
			}
			else {
				int key;
				try{
					key = Integer.valueOf(split_eq[0]);
				}
				catch(Exception e) {
					return null;
				}
				List<Integer> value = new ArrayList<Integer>();
				if(split_eq[1].contains(",")) {
					String[] split_comma = split_eq[1].split(",");
					for(String v : split_comma) {
						try{
							int vi = Integer.valueOf(v);
							value.add(vi);
						}
						catch(Exception e) {
							
						}
					}
				}
				else{
					try{
						int vi = Integer.valueOf(split_eq[1]);
						value.add(vi);
					}
					catch(Exception e) {
						
					}
				}
				ret.put(key, value);
			}
		}
		return ret;
	}

	/**
	 * Returns false for a null list.
	 */
	public static boolean isIdInArrayList(int target_id, List<Integer> ids) {
		if(ids != null) {
			for(Integer id : ids) {
				if(target_id == id) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Round-trips the object through its JSON text to get a Jackson map. Null input or a parse
	 * failure gives null.
	 */
	public static Map<String, Object> convertJSONObjectToMap(JSONObject obj) {
		Map<String, Object> ret;
		try{
			ret = (obj == null) ? null : JacksonHelper.getObjectMapper().readValue(obj.toString(), new TypeReference<Map<String, Object>>(){});
		}
		catch(Exception e) {
			Log.d("Helper", "", e);
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Only pairs with exactly one "=" whose key is known to processValueObject are kept. For
	 * example, "album_id=7&order=y" gives {album_id: 7L}, and "order" is dropped. Input without
	 * "=" gives an empty map, not null.
	 */
	public static Map<String, Object> processURLParameters(String params) {
		Map<String, Object> ret;
		if(params == null) {
			ret = null;
		}
		else { //album_id=x&order=y
			
			ret = new HashMap<String, Object>();
			if(params.contains("&")) {
				String[] split_params = params.split("&");
		
				for(String sep_param : split_params) {
					if(sep_param.contains("=")) {
						String[] strs = sep_param.split("=");
						if(strs.length == 2) {
							String key = strs[0];
							String value = strs[1];
							Object value_obj = processValueObject(key, value);
							if(value_obj != null) {
								ret.put(key, value_obj);
							}
						}
					}
				}
			}
			else {
				if(params.contains("=")) {
					String[] strs = params.split("=");
					if(strs.length == 2) {
						String key = strs[0];
						String value = strs[1];
						Object value_obj = processValueObject(key, value);
						if(value_obj != null) {
							ret.put(key, value_obj);
						}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Only album_id, playlist_id, event_id and song_id are parsed, each as Long. Any other key, or
	 * a value that is not a number, gives null, which callers treat as "skip".
	 */
	public static Object processValueObject(String key, String value) {
		Object ret = null;
		try {
			if(key != null) {
				if(key.equals("album_id")) {
					ret = Long.valueOf(value);
				}
				else if(key.equals("playlist_id")) {
					ret = Long.valueOf(value);
				}
				else if(key.equals("event_id")) {
					ret = Long.valueOf(value);
				}
				else if(key.equals("song_id")) {
					ret = Long.valueOf(value);
				}
			}
		} 
		catch(Exception e) {
			Log.e("Helper", "", e);
		}
		return ret;
	}
	
	/**
	 * Each order map needs a String "field" and an Integer "order". For example, [{field: name,
	 * order: 1}, {field: id, order: 0}] gives "name_1@id_0". Null input gives null and an empty
	 * list gives "".
	 */
	public static String convertOrdersToString(List<Map<String, Object>> orders) {
		String orders_str = "";
		if(orders == null) {
			orders_str = null;
		}
		else {
			for(int i = 0; i < orders.size(); i++) {
				Map<String, Object> order = orders.get(i);
				if(i > 0) {
					orders_str += "@";
				}
				String field = (String) order.get("field");
				int order_value = (Integer) order.get("order");
				orders_str += field + "_" + String.valueOf(order_value);
			}
		}
		
		return orders_str;
	}
	
	
}
