/*
 * Receives the four lifecycle events that RSAsyncHttpClient forwards from its Loopj handler for
 * each GET or POST request.
 */
package com.rs.android.network.http;

import org.apache.http.Header;

public abstract class RSHttpCallBack {
	public abstract void onStart();
	public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);
	public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
	public abstract void onRetry(int retryNo);
}
