/*
 * Holds a single JSONObject and forwards reads and writes to it, giving every model class one
 * shared store plus org.json's typed getters. The get* methods throw JSONException when a key is
 * absent or of the wrong type, while the opt* methods return a fallback instead. The put methods
 * change that same object, so later reads, toString and Parcel output all see the changes. For
 * Parcel transfer, writeToParcel writes data.toString() as one string, and each class's CREATOR
 * parses it back. The static toMap and toList turn JSON into plain Java collections.
 */
package com.zalnovel.come.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnovel.come.rs.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class JSONModel implements Parcelable {
    /**
     * Every accessor dereferences this field, so a model built with the public constructor and a
     * null object fails on first use; parse(JSONObject) avoids that by returning null.
     */
    private JSONObject data;

    /**
     * Returns the held object itself, so changes made through it show up in this model.
     */
    public JSONObject getData() {
        return data;
    }

    public JSONModel(JSONObject data) {
        this.data = data;
    }

    /**
     * Gives null when JsonUtils throws JSONException.
     */
    public static JSONModel parse(String data) {
        JSONModel d;
        try {
            d = new JSONModel(JsonUtils.getInstance().getObjFromJsonString(data));
        } catch (JSONException e) {
            d = null;
        }

        return d;
    }

    public static JSONModel parse(JSONObject data) {
        if (data == null) {
            return null;
        }
        return new JSONModel(data);
    }

    /**
     * A null object gives an empty map. The LinkedHashMap keeps the order in which keys() yields
     * keys. Without recursion, nested JSONObject and JSONArray values are stored unchanged; with
     * recursion, {"a":{"b":[1]}} becomes a map holding a map holding a List [1].
     */
    public static Map<String, Object> toMap(JSONObject object, boolean recursive) {
        Map<String, Object> map;
        if (object == null) {
            return new LinkedHashMap<String, Object>();
        } else {
            map = new LinkedHashMap<String, Object>(object.length());
        }

        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt can return JSONObject.NULL for explicit JSON nulls, and that sentinel is stored
            // as it is.
            Object value = object.opt(key);
            if (recursive) {
                if (value instanceof JSONObject) {
                    map.put(key, toMap((JSONObject) value, recursive));
                    continue;
                } else if (value instanceof JSONArray) {
                    map.put(key, toList((JSONArray) value, recursive));
                    continue;
                }
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * A null array gives an empty list. Elements keep their index order, and recursion converts
     * nested objects and arrays exactly as toMap does.
     */
    public static List<Object> toList(JSONArray array, boolean recursive) {
        List<Object> list;
        if (array == null) {
            return new ArrayList<Object>();
        } else {
            list = new ArrayList<Object>(array.length());
        }
        for (int i = 0; i < array.length(); i++) {
            Object value = array.opt(i);
            if (recursive) {
                if (value instanceof JSONObject) {
                    list.add(toMap((JSONObject) value, recursive));
                    continue;
                } else if (value instanceof JSONArray) {
                    list.add(toList((JSONArray) value, recursive));
                    continue;
                }
            }
            list.add(value);
        }
        return list;
    }

    public int length() {
        return data.length();
    }


    /**
     * Each put returns the held object so that calls can be chained, and it replaces any earlier
     * value under the same name.
     */
    public JSONObject put(String name, boolean value) throws JSONException {
        return data.put(name, value);
    }

    /**
     * org.json rejects NaN and infinite doubles with JSONException.
     */
    public JSONObject put(String name, double value) throws JSONException {
        return data.put(name, value);
    }

    public JSONObject put(String name, int value) throws JSONException {
        return data.put(name, value);
    }

    public JSONObject put(String name, long value) throws JSONException {
        return data.put(name, value);
    }


    public JSONObject put(String name, Object value) throws JSONException {
        return data.put(name, value);
    }

    /**
     * With org.json, a null name or value leaves the object unchanged instead of failing.
     */
    public JSONObject putOpt(String name, Object value) throws JSONException {
        return data.putOpt(name, value);
    }

    /**
     * Returns the removed value, or null when the key was absent.
     */
    public Object remove(String name) {
        return data.remove(name);
    }


    /**
     * True both when the key is absent and when it maps to JSON null.
     */
    public boolean isNull(String name) {
        return data.isNull(name);
    }


    public boolean has(String name) {
        return data.has(name);
    }


    public Object get(String name) throws JSONException {
        return data.get(name);
    }


    public Object opt(String name) {
        return data.opt(name);
    }


    public boolean getBoolean(String name) throws JSONException {
        return data.getBoolean(name);
    }


    /**
     * Gives false when the key is absent; the strings "true" and "false" are coerced, ignoring
     * case.
     */
    public boolean optBoolean(String name) {
        return data.optBoolean(name);
    }


    public boolean optBoolean(String name, boolean fallback) {
        return data.optBoolean(name, fallback);
    }

    /**
     * Reads string values more loosely than optBoolean: "TRUE" gives true, "False" gives false,
     * any other non-empty string such as "no" gives true, and "" gives false. Values that are not
     * strings, including an absent key, fall through to optBoolean, so the fallback applies only
     * then.
     */
    public boolean optBooleanAsString(String name, boolean fallback) {

        boolean isTrue;
        Object value = opt(name);
        if (value instanceof String) {
            if ("true".equalsIgnoreCase(value.toString())) {
                isTrue = true;
            } else if ("false".equalsIgnoreCase(value.toString())) {
                isTrue = false;
            } else if (value.toString().length() > 0) {
                isTrue = true;
            } else {
                isTrue = false;
            }
        } else {
            isTrue = optBoolean(name, fallback);
        }
        return isTrue;
    }

    public double getDouble(String name) throws JSONException {
        return data.getDouble(name);
    }

    /**
     * Gives NaN when the key is absent or not numeric.
     */
    public double optDouble(String name) {
        return data.optDouble(name);
    }

    public double optDouble(String name, double fallback) {
        return data.optDouble(name, fallback);
    }

    public int getInt(String name) throws JSONException {
        return data.getInt(name);
    }


    /**
     * Gives 0 when the key is absent or cannot be coerced.
     */
    public int optInt(String name) {
        return data.optInt(name);
    }


    public int optInt(String name, int fallback) {
        return data.optInt(name, fallback);
    }


    public long getLong(String name) throws JSONException {
        return data.getLong(name);
    }


    /**
     * Gives 0 when the key is absent, which most subclass id getters rely on.
     */
    public long optLong(String name) {
        return data.optLong(name);
    }


    public long optLong(String name, long fallback) {
        return data.optLong(name, fallback);
    }


    public String getString(String name) throws JSONException {
        return data.getString(name);
    }


    /**
     * Gives an empty string, not null, when the key is absent; subclasses pass null as the
     * fallback to tell absent apart from empty.
     */
    public String optString(String name) {
        return data.optString(name);
    }


    public String optString(String name, String fallback) {
        return data.optString(name, fallback);
    }


    public JSONArray getJSONArray(String name) throws JSONException {
        return data.getJSONArray(name);
    }

    /**
     * Gives null when the value is absent or is not an array.
     */
    public JSONArray optJSONArray(String name) {
        return data.optJSONArray(name);
    }


    public JSONObject getJSONObject(String name) throws JSONException {
        return data.getJSONObject(name);
    }


    public JSONObject optJSONObject(String name) {
        return data.optJSONObject(name);
    }


    /**
     * Gives the values stored under the given names, in the same order.
     */
    public JSONArray toJSONArray(JSONArray names) throws JSONException {
        return data.toJSONArray(names);
    }


    public Iterator keys() {
        return data.keys();
    }


    public JSONArray names() {
        return data.names();
    }


    /**
     * Subclasses inherit this, so logging any model prints its JSON.
     */
    @Override
    public String toString() {
        return data.toString();
    }


    public String toString(int indentSpaces) throws JSONException {
        return data.toString(indentSpaces);
    }


    /**
     * Returns 0 because the Parcel holds only a string and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flags are ignored; the whole object goes over as one JSON string, so any CREATOR that reads
     * it must call readString exactly once.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getData().toString());
    }

    /**
     * Rebuilds a plain JSONModel; subclasses declare their own CREATOR so that they get their own
     * type back.
     */
    public static final Parcelable.Creator<JSONModel> CREATOR = new Parcelable.Creator<JSONModel>() {
        public JSONModel createFromParcel(Parcel in) {
            return parse(in.readString());
        }

        public JSONModel[] newArray(int size) {
            return new JSONModel[size];
        }
    };
}
