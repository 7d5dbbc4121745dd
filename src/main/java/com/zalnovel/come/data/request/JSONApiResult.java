/*
 * Wraps a server response envelope: a status string, optional message and error fields, and a
 * "data" payload. The payload can be read raw, as an object or as an array. ok() and success()
 * compare the status with "ok" and "success" ignoring case. The Parcelable creator rebuilds an
 * instance by parsing a string read from the parcel.
 */
package com.zalnovel.come.data.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnovel.come.data.JSONModel;
import com.zalnovel.come.rs.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONApiResult extends JSONModel implements Parcelable{
	public JSONApiResult(JSONObject data) {
		super(data);
	}

	public static JSONApiResult parse(JSONObject data) {
		if (data == null) {
			return null;
		} else {
			return new JSONApiResult(data);
		}
	}

	public static JSONApiResult parse(String data) {
		try {
			return new JSONApiResult(JsonUtils.getInstance().getObjFromJsonString(data));
		} catch (JSONException e) {
			return null;
		}
	}

	public String status(){
		return optString("status");
	}

	/**
	 * Calling equalsIgnoreCase on the literal keeps this false rather than throwing if status() is
	 * null; "OK" and "Ok" both count.
	 */
	public boolean ok(){
		return "ok".equalsIgnoreCase(status());
	}

	public boolean success(){
		return "success".equalsIgnoreCase(status());
	}

	public String message(){
		return optString("message", null);
	}

	public Object data(){
		return opt("data");
	}

	/**
	 * Reads the same "data" key as data(); pick whichever typed view matches the payload's shape.
	 */
	public JSONObject dataObject(){
		return optJSONObject("data");
	}

	public JSONArray dataArray(){
		return optJSONArray("data");
	}

	public int error_code(){
		return optInt("error_code", 0);
	}

	public String error(){
		return optString("error");
	}

	public static final Parcelable.Creator<JSONApiResult> CREATOR = new Parcelable.Creator<JSONApiResult>() {
		@Override
		public JSONApiResult createFromParcel(Parcel source) {
			return JSONApiResult.parse(source.readString());
		}

		@Override
		public JSONApiResult[] newArray(int size) {
			return new JSONApiResult[size];
		}
	};
}
