/*
 * Wraps a theme-widget JSON object and reads its "widget_name" string and "widget_params" object,
 * with null as the fallback for an absent name. The Parcelable creator rebuilds an instance by
 * parsing the string it reads from the parcel.
 */
package com.zalnovel.come.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnovel.come.rs.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONThemeWidgetData extends JSONModel implements Parcelable{

	public JSONThemeWidgetData(JSONObject data) {
		super(data);
	}

	public static JSONThemeWidgetData parse(JSONObject data) {
		if (data == null) {
			return null;
		} else {
			return new JSONThemeWidgetData(data);
		}
	}

	/**
	 * Returns null instead of throwing when the string cannot be parsed into a JSON object.
	 */
	public static JSONThemeWidgetData parse(String data) {
		try {
			return new JSONThemeWidgetData(JsonUtils.getInstance().getObjFromJsonString(data));
		} catch (JSONException e) {
			return null;
		}
	}

	public String widget_name(){
		return optString("widget_name", null);
	}

	public JSONObject widget_params(){
		return optJSONObject("widget_params");
	}

	public static final Parcelable.Creator<JSONThemeWidgetData> CREATOR = new Parcelable.Creator<JSONThemeWidgetData>() {
		@Override
		public JSONThemeWidgetData createFromParcel(Parcel source) {
			// If the parcelled string is not valid JSON, parse returns null, so the unparcelled
			// element can be null.
			return JSONThemeWidgetData.parse(source.readString());
		}

		@Override
		public JSONThemeWidgetData[] newArray(int size) {
			return new JSONThemeWidgetData[size];
		}
	};
}
