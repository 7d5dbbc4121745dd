/*
 * Wraps one shared Loopj AsyncHttpClient in static methods that send GET and POST requests. Each
 * Loopj lifecycle event (start, success, failure, retry) is forwarded to an RSHttpCallBack and
 * then logged if verbose logging is on for the tag RSAsyncHttpClient. Every public method creates
 * the client on first use through init, so all requests share its timeout and cookie store.
 * setCookieStore keeps the store so that refreshCookieStore can attach it again later.
 */
package com.rs.android.network.http.client;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rs.android.network.http.RSHttpCallBack;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;

public class RSAsyncHttpClient {
	/**
	 * Created by init on first use; each public method checks it for null first, so callers need
	 * no setup call.
	 */
	private static AsyncHttpClient LoopjHttpClient;

	/**
	 * The store is kept here, not read back from the client; it stays null until setCookieStore is
	 * called, and until then getCookieStore returns null.
	 */
	private static CookieStore LoopjCookieStore;
	
	/**
	 * Read only once, in init, so turning on verbose logging for the tag after the first call has
	 * no effect for the life of the process.
	 */
	private static boolean DEBUG = false;
	
	private static void init(){
		LoopjHttpClient = new AsyncHttpClient();
		// Loopj takes this value in milliseconds, so requests time out after 30 seconds.
		LoopjHttpClient.setTimeout(30000);
		DEBUG = Log.isLoggable("RSAsyncHttpClient", Log.VERBOSE);
	}
	
	public static void setCookieStore(CookieStore cs) {
		if(LoopjHttpClient == null) init();
		LoopjCookieStore = cs;
		LoopjHttpClient.setCookieStore(LoopjCookieStore);
	}
	
	/**
	 * Calling init here only creates the client; it does not create or return a cookie store.
	 */
	public static CookieStore getCookieStore() {
		if(LoopjHttpClient == null) {
			init();
		}
		return LoopjCookieStore;
	}
	
	public static void refreshCookieStore() {
		if(LoopjHttpClient == null) init();
		// Attaches the kept store again, which is null if setCookieStore was never called.
		LoopjHttpClient.setCookieStore(LoopjCookieStore);
	}
	
	public static void doGet(String UrlName, final RSHttpCallBack callbackfn) {
		if(LoopjHttpClient == null) init();
		if(DEBUG) Log.v("RSAsyncHttpClient", "doGet called, url: " + UrlName);
		LoopjHttpClient.get(UrlName, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The caller's callback runs before the debug log, so an exception it throws skips
				// the log line.
				callbackfn.onSuccess(statusCode, headers, responseBody);
				
				if(DEBUG && (responseBody != null)) {
					try {
						// UTF-8 decoding is used only for the log text; the callback has already
						// been given the raw bytes.
						Log.v("RSAsyncHttpClient", "doGet.onSuccess called, data response: " + new String(responseBody, "UTF-8"));
					} catch(Exception e) {
						Log.v("RSAsyncHttpClient", "EXCEPION in doGet.onSuccess, error message: " + e.getMessage());
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				callbackfn.onFailure(statusCode, headers, responseBody, error);
				if(DEBUG) {
					Log.v("RSAsyncHttpClient", "doGet.onFailure called, error message: " + error.getMessage());
					error.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				callbackfn.onStart();
				if(DEBUG) Log.v("RSAsyncHttpClient", "doGet.onStart called");
			}
			
			@Override
			public void onRetry(int retryNo) {
				callbackfn.onRetry(retryNo);
				if(DEBUG) Log.v("RSAsyncHttpClient", "doGet.onRetry called, number of retry: " + retryNo);
			}
		});
	}
	
	public static void doPost(String URLName, RequestParams rqparams, final RSHttpCallBack callbackfn) {
		if(LoopjHttpClient == null) init();
		if(DEBUG) Log.v("RSAsyncHttpClient", "doPost called, url: " + URLName);
		// rqparams is passed straight to Loopj; the handler below matches the one in doGet except
		// for its log text.
		LoopjHttpClient.post(URLName, rqparams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				callbackfn.onSuccess(statusCode, headers, responseBody);
				
				if(DEBUG && (responseBody != null)) {
					try {
						Log.v("RSAsyncHttpClient", "doPost.onSuccess called, data response: " + new String(responseBody, "UTF-8"));
					} catch(Exception e) {
						Log.v("RSAsyncHttpClient", "EXCEPION in doPost.onSuccess, error message: " + e.getMessage());
						e.printStackTrace();
					}
					
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				callbackfn.onFailure(statusCode, headers, responseBody, error);
				if(DEBUG) {
					Log.v("RSAsyncHttpClient", "doPost.onFailure called, error message: " + error.getMessage());
					error.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				callbackfn.onStart();
				if(DEBUG) Log.v("RSAsyncHttpClient", "doPost.onStart called");
			}
			
			@Override
			public void onRetry(int retryNo) {
				callbackfn.onRetry(retryNo);
				if(DEBUG) Log.v("RSAsyncHttpClient", "doPost.onRetry called, number of retry: " + retryNo);
			}
		});
	}
}
