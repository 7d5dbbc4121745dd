/*
 * Handles JSON replies so that both success and failure pass their response headers to ComeAPP's
 * cookie store. A subclass that overrides either callback drops that step unless it calls super.
 */
package com.zalnovel.come.server;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.zalnovel.come.ComeAPP;

import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class RSJsonHttpResponseHandler extends JsonHttpResponseHandler {

	private static final String TAG = RSJsonHttpResponseHandler.class.getSimpleName();
	
	@Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		Log.d(TAG, "onSuccess");
		this.setCookies(ComeAPP.getSetCookiesHeaders(headers));
    }
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		Log.w(TAG, "onFailure", throwable);
		// Failure still stores cookies, because an error reply can carry headers too.
		this.setCookies(ComeAPP.getSetCookiesHeaders(headers));
	}
	
	/**
	 * Cookie 들을 설정합니다
	 * @param cookie_headers
	 */
	protected void setCookies(List<Header> cookie_headers) {
		// A null or empty list is skipped; otherwise each header goes to ComeAPP.setCookies in
		// list order.
		if (cookie_headers != null && (!cookie_headers.isEmpty())) {
			Iterator<Header> it = cookie_headers.iterator();
			while (it.hasNext()) {
				ComeAPP.setCookies(it.next());
			}
		}
	}
	
}
