/*
 * Application subclass that, at process start, builds the shared services the rest of the app
 * reaches through static getters: an image loader with memory and disk caching, an async HTTP
 * client backed by a persistent cookie store, a WeChat API handle and the Facebook SDK. All of
 * this state lives in static fields, so every accessor depends on onCreate (or validateVariables)
 * having run first. Login, user and player data are not held here but passed straight through to a
 * LocalSetting object. Logout clears both that object and the cookie store.
 */
package com.zalnovel.come;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalnovel.come.constants.WebPath;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.model.LocalSetting;
import com.zalnovel.come.rs.utils.LocaleUtils;

import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class ComeAPP extends Application {
	private static final String TAG = ComeAPP.class.getSimpleName();

	/**
	 * Set once in onCreate; null until the framework has created the application.
	 */
	private static ComeAPP instance;
	private static Context context;
	/**
	 * Weak so that remembering the last shown activity does not keep it alive after it is
	 * destroyed.
	 */
	private static WeakReference<Activity> currentActivity;
	private static AsyncHttpClient httpClient;
	/**
	 * Shared by the HTTP client and setCookies; userLogout empties it.
	 */
	private static PersistentCookieStore cookieStore;
	private static LocalSetting localSetting;
	private static IWXAPI wechatAPI;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Assigned before the init calls because initImageLoader, initHttpClient and initWechatAPI
		// all read this static field; moving it later would hand them null.
		context = getApplicationContext();
		localSetting = new LocalSetting();
		initImageLoader();
		initHttpClient();
		LocaleUtils.reloadLocale(this);
		initWechatAPI();
		FacebookSdk.sdkInitialize(context);
	}

	public static ComeAPP getInstance() {
		return instance;
	}

	/**
	 * Re-creates whichever shared member is missing, with the same init methods as onCreate, and
	 * leaves the present ones untouched. Unlike onCreate it neither reloads the locale nor
	 * initialises the Facebook SDK.
	 */
	public void validateVariables() {
		if (context == null) {
			context = getApplicationContext();
		}
		if (localSetting == null) {
			localSetting = new LocalSetting();
		}
		// The loader keeps its own singleton state, so it is asked directly whether init already
		// ran.
		if (!ImageLoader.getInstance().isInited()) {
			initImageLoader();
		}
		if (httpClient == null) {
			initHttpClient();
		}
		if (wechatAPI == null) {
			initWechatAPI();
		}
	}

	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options)
				.diskCacheSize(50 * 1024 * 1024)
				.build();
		ImageLoader.getInstance().init(config);
	}

	private void initHttpClient() {
		cookieStore = new PersistentCookieStore(context);
		httpClient = new AsyncHttpClient() {
			// each request gets its own context over the shared one: with loopj's single context, a request running
			// beside another could pick up the other's connection after that one had been released
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
				return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
			}
		};
		// 30000 ms, so the connect and response timeouts are both 30 seconds.
		httpClient.setTimeout(30000);
		// Cookies from responses go into the persistent store and are sent with later requests,
		// also after a restart.
		httpClient.setCookieStore(cookieStore);
	}

	private void initWechatAPI() {
		// The third argument turns on the SDK's signature check; registerApp then registers the
		// same app id with WeChat.
		wechatAPI = WXAPIFactory.createWXAPI(context, ComeConstants.WECHAT_APP_ID, true);
		wechatAPI.registerApp(ComeConstants.WECHAT_APP_ID);
	}

	public static Context getContext() {
		return context;
	}

	public static Activity getCurrentActivity() {
		// Null before any activity has been set, or once the one set has been garbage-collected.
		return currentActivity != null ? currentActivity.get() : null;
	}

	public static void setCurrentActivity(Activity activity) {
		// Each call replaces the previous reference; passing null makes getCurrentActivity return
		// null.
		currentActivity = new WeakReference<Activity>(activity);
	}

	public static AsyncHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Always returns a new list, empty when headers is null or holds no Set-Cookie entry; names
	 * are compared ignoring case, so "set-cookie" also matches.
	 */
	public static List<Header> getSetCookiesHeaders(Header[] headers) {
		List<Header> cookie_headers = new ArrayList<Header>();
		if (headers != null) {
			for (Header header : headers) {
				if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
					cookie_headers.add(header);
				}
			}
		}
		return cookie_headers;
	}

	/**
	 * Copies each cookie of one Set-Cookie header into the shared store; a missing domain falls
	 * back to the host of WebPath.BASE_URL and a missing path to "/".
	 */
	public static void setCookies(Header header) {
		String host = URI.create(WebPath.BASE_URL).getHost();
		for (HttpCookie httpCookie : HttpCookie.parse(header.getValue())) {
			BasicClientCookie cookie = new BasicClientCookie(httpCookie.getName(), httpCookie.getValue());
			cookie.setDomain(httpCookie.getDomain() != null ? httpCookie.getDomain() : host);
			cookie.setPath(httpCookie.getPath() != null ? httpCookie.getPath() : "/");
			// getMaxAge is -1 when the header has no Max-Age, which leaves the cookie without an
			// expiry date. With Max-Age=3600 the expiry is now plus 3,600,000 ms, and Max-Age=0
			// gives an expiry of the current moment.
			if (httpCookie.getMaxAge() >= 0) {
				cookie.setExpiryDate(new Date(System.currentTimeMillis() + httpCookie.getMaxAge() * 1000L));
			}
			Log.d(TAG, "setCookies: " + cookie.getName());
			cookieStore.addCookie(cookie);
		}
	}

	public static IWXAPI getWechatAPI() {
		return wechatAPI;
	}

	public static void refreshFont() {
	}

	/**
	 * This and every accessor below forward to localSetting, which must already exist; before
	 * onCreate or validateVariables they throw NullPointerException.
	 */
	public static boolean checkIsLogin() {
		return localSetting.isLogin();
	}

	public static void setIsLogin(boolean isLogin) {
		localSetting.setLogin(isLogin);
	}

	public static boolean checkIsGuestLogin() {
		return localSetting.isGuestLogin();
	}

	public static void setIsGuestLogin(boolean isGuestLogin) {
		localSetting.setGuestLogin(isGuestLogin);
	}

	public static long getLoginUserID() {
		return localSetting.getLoginUserID();
	}

	public static void setLoginUserID(long loginUserID) {
		localSetting.setLoginUserID(loginUserID);
	}

	public static void setLastActiveTime(long lastActiveTime) {
		localSetting.setLastActiveTime(lastActiveTime);
	}

	public static JSONUser getUserData() {
		return localSetting.getUser();
	}

	public static void setUserData(JSONUser user) {
		localSetting.setUser(user);
	}

	public static String getUserLoginEmail() {
		return localSetting.getLoginUserEmail();
	}

	public static void setUserLoginEmail(String email) {
		localSetting.setLoginUserEmail(email);
	}

	public static String getUserLoginPassword() {
		return localSetting.getLoginUserPassword();
	}

	public static void setUserLoginPassword(String password) {
		localSetting.setLoginUserPassword(password);
	}

	/**
	 * Clears the stored login state and then every cookie, so later requests go out with no
	 * cookies; cookieStore must have been built by initHttpClient.
	 */
	public static void userLogout() {
		localSetting.userLogout();
		cookieStore.clear();
	}

	public static JSONObject getHomeJson() {
		return localSetting.getHomeJsonObj();
	}

	public static void setHomeJson(JSONObject homeJson) {
		localSetting.setHomeJsonObj(homeJson);
	}

	public static JSONObject getRadioPageJson() {
		return localSetting.getRadioPageJsonObj();
	}

	public static void setRadioPageJson(JSONObject radioPageJson) {
		localSetting.setRadioPageJsonObj(radioPageJson);
	}

	public static JSONArray getRecentlyPlayedJson() {
		return localSetting.getRecentlyPlayedArr();
	}

	public static void setRecentlyPlayedJson(JSONArray recentlyPlayed) {
		localSetting.setRecentlyPlayedArr(recentlyPlayed);
	}

	public static JSONArray getSongPlayerPlaylistJson() {
		return localSetting.getSongPlayerPlaylistArr();
	}

	public static void setSongPlayerPlaylistJson(JSONArray playlist) {
		localSetting.setSongPlayerPlaylistArr(playlist);
	}

	public static JSONArray getSongPlayerPlaylistSequenceJson() {
		return localSetting.getSongPlayerPlaylistSequenceArr();
	}

	public static void setSongPlayerPlaylistSequenceJson(JSONArray playlist) {
		localSetting.setSongPlayerPlaylistSequenceArr(playlist);
	}

	public static JSONArray getSongPlayerPlaylistShuffleJson() {
		return localSetting.getSongPlayerPlaylistShuffleArr();
	}

	public static void setSongPlayerPlaylistShuffleJson(JSONArray playlist) {
		localSetting.setSongPlayerPlaylistShuffleArr(playlist);
	}

	public static int getPlayerPlayType() {
		return localSetting.getPlayerPlayType();
	}

	public static void setPlayerPlayType(int playType) {
		localSetting.setPlayerPlayType(playType);
	}

	public static int getPlayerPlaySongCount() {
		return localSetting.getPlayerPlaySongCount();
	}

	public static void setPlayerPlaySongCount(int count) {
		localSetting.setPlayerPlaySongCount(count);
	}

	public static String getPlayerPlayPlaylistName() {
		return localSetting.getPlayerPlayPlaylistName();
	}

	public static void setPlayerPlayPlaylistName(String name) {
		localSetting.setPlayerPlayPlaylistName(name);
	}

	public static JSONSong getCurrentPlayingSong() {
		return localSetting.getCurrentPlayingSong();
	}

	public static void setCurrentPlayingSong(JSONSong song) {
		localSetting.setCurrentPlayingSong(song);
	}
}
