/*
 * Wraps org.json in a singleton that creates objects and arrays, adds and reads values, and
 * appends filter entries of field, op and value to a JSON array.
 */
package com.zalnovel.come.rs.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	private static final String TAG = "JsonUtils";
	public static JsonUtils instance = null;

	public static synchronized JsonUtils getInstance() {
		if (instance == null) {
			instance = new JsonUtils();
		}

		return instance;
	}

	public JSONObject createJSONObject() {
		return new JSONObject();
	}

	public JSONArray createJSONArray() {
		return new JSONArray();
	}

	public boolean addArrayItem(JSONArray arr, Object data) {
		if (arr == null)
			return false;

		arr.put(data);

		return true;
	}

	public Object getArrayItem(JSONArray array, int index) {
		Object result = null;
		// A negative index passes this check; the JSONException from get is then caught and null
		// is returned, just as for a null array or an index past the end.
		if (array != null && index < array.length()) {
			try {
				result = array.get(index);
			} catch (Exception ex) {
				Log.e(TAG, "getArrayItem failed", ex);
			}
		}
		return result;
	}

	/**
	 * Returns false instead of throwing when data is null.
	 */
	public boolean addAttribute(JSONObject data, String key, Object value)
			throws JSONException {
		if (data == null)
			return false;

		data.put(key, value);

		return true;
	}

	public JSONObject getObjFromJsonString(String str) throws JSONException {
		return new JSONObject(str);
	}

	public Object getAttribute(JSONObject data, String key) throws JSONException {
		return data.get(key);
	}

	public String getAttributeString(JSONObject data, String key)
			throws JSONException {
		return data.getString(key);
	}

	public Object getAttributeFromString(String str, String key)
			throws JSONException {
		JSONObject jsonObject = new JSONObject(str);
		return jsonObject.get(key);
	}

	/**
	 * field and op bind to the String overload of addAttribute at the end of this class, and value
	 * binds to the Object overload; a null filterArray adds nothing.
	 */
	public void addFilterObject(JSONArray filterArray, String field, String op,
			Object value) throws JSONException {
		if (filterArray != null) {
			JSONObject filterObj = new JSONObject();
			addAttribute(filterObj, "field", field);
			addAttribute(filterObj, "op", op);
			addAttribute(filterObj, "value", value);
			addArrayItem(filterArray, filterObj);
		}
	}

	/**
	 * Java picks this overload over the Object one for String values; unlike that one, a null data
	 * object throws NullPointerException here.
	 */
	public void addAttribute(JSONObject data, String key, String value)
			throws JSONException {
		data.put(key, value);
	}
}
