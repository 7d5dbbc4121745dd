/*
 * Response handler for the async HTTP client that, on success and on failure alike, takes the
 * headers ComeAPP.getSetCookiesHeaders picks out and hands them to ComeAPP.setCookies one at a
 * time, so cookies are stored whatever the status. Subclasses that override onSuccess or onFailure
 * must call super to keep this.
 */
package com.zalnovel.come.server;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalnovel.come.ComeAPP;

import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class RSAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

	private static final String TAG = RSAsyncHttpResponseHandler.class.getSimpleName();

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		Log.d(TAG, "onSuccess");
		this.setCookies(ComeAPP.getSetCookiesHeaders(headers));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		Log.w(TAG, "onFailure", error);
		this.setCookies(ComeAPP.getSetCookiesHeaders(headers));
	}

	protected void setCookies(List<Header> cookie_headers) {
		// A null or empty list stores nothing.
		if (cookie_headers != null && (!cookie_headers.isEmpty())) {
			Iterator<Header> it = cookie_headers.iterator();
			while (it.hasNext()) {
				ComeAPP.setCookies(it.next());
			}
		}
	}

}
