/*
 * Single access point for the app's SharedPreferences file named by ComeConstants.SP_NAME. Each
 * value has a key constant, a getter that reads it with a default, a setter that writes it with
 * apply(), and for some values a reset that removes the key. Login state, user data, cached page
 * JSON, player playlists and UI choices are stored as plain types, with JSON kept as strings for
 * the caller to parse. The preferences are fetched through ComeAPP.getContext() on every call, so
 * nothing here works before the application's onCreate has set that context.
 */
package com.zalnovel.come.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.ComeConstants;
import com.zalnovel.come.rs.utils.SongPlayerManager;

public class SPSetting {
	/**
	 * Stored key names: renaming one makes values already saved on a device unreachable, since
	 * they stay under the old key.
	 */
	private static final String KEY_IS_LOGIN = "is_login";
	private static final String KEY_IS_GUEST_LOGIN = "is_guest_login";
	private static final String KEY_LAST_ACTIVE_TIME = "last_active_time";
	private static final String KEY_LOGIN_USER_ID = "login_user_id";
	private static final String KEY_TIMEOUT_INTERVAL = "timeout_interval";
	private static final String KEY_PLAYER_PLAY_TYPE = "player_play_type";
	private static final String KEY_PLAYER_PLAY_SONG_COUNT = "player_play_song_count";
	private static final String KEY_LANGUAGE = "language";
	private static final String KEY_REMEMBERED_PASSWORD = "remembered_password";
	private static final String KEY_USER_DATA = "user_data";
	private static final String KEY_HOME_JSON = "home_json";
	private static final String KEY_RADIO_PAGE_JSON = "radio_page_json";
	private static final String KEY_RECENTLY_PLAYED_JSON = "recently_played_json";
	private static final String KEY_SONG_PLAYER_PLAYLIST_JSON = "song_player_playlist_json";
	private static final String KEY_SONG_PLAYER_PLAYLIST_SEQUENCE_JSON = "song_player_playlist_sequence_json";
	private static final String KEY_SONG_PLAYER_PLAYLIST_SHUFFLE_JSON = "song_player_playlist_shuffle_json";
	private static final String KEY_CURRENT_PLAYING_SONG = "current_playing_song";
	private static final String KEY_LOGIN_USER_EMAIL = "login_user_email";
	private static final String KEY_LOGIN_USER_PASSWORD = "login_user_password";
	private static final String KEY_PLAYER_PLAY_PLAYLIST_NAME = "player_play_playlist_name";
	private static final String KEY_THEME = "theme";
	private static final String KEY_REMEMBERED_USERNAME = "remembered_username";

	private static SPSetting instance;

	/**
	 * Created lazily; synchronized so that concurrent first calls still end with one instance. The
	 * object holds no state of its own, because every call goes straight to the preferences.
	 */
	public static synchronized SPSetting getInstance() {
		if (instance == null) {
			instance = new SPSetting();
		}
		return instance;
	}

	private SharedPreferences getPrefs() {
		// The platform returns the same SharedPreferences object for the same name, so fetching it
		// on each call does not reload the file; MODE_PRIVATE keeps the file to this app.
		return ComeAPP.getContext().getSharedPreferences(ComeConstants.SP_NAME, Context.MODE_PRIVATE);
	}

	public String getLanguage() {
		// null until saveLocale has stored a locale.
		return getPrefs().getString(KEY_LANGUAGE, null);
	}

	public void saveLocale(String locale) {
		// apply() updates the in-memory copy at once and writes to disk in the background, so a
		// following getter already sees the new value, but a failed write is not reported; the
		// other setters work the same way.
		getPrefs().edit().putString(KEY_LANGUAGE, locale).apply();
	}

	public boolean getIsLogin() {
		return getPrefs().getBoolean(KEY_IS_LOGIN, false);
	}

	public void setIsLogin(boolean value) {
		getPrefs().edit().putBoolean(KEY_IS_LOGIN, value).apply();
	}

	public boolean getIsGuestLogin() {
		return getPrefs().getBoolean(KEY_IS_GUEST_LOGIN, false);
	}

	public void setIsGuestLogin(boolean value) {
		getPrefs().edit().putBoolean(KEY_IS_GUEST_LOGIN, value).apply();
	}

	public long getLastActiveTime() {
		// 0 means no active time has been saved.
		return getPrefs().getLong(KEY_LAST_ACTIVE_TIME, 0);
	}

	public void setLastActiveTime(long value) {
		getPrefs().edit().putLong(KEY_LAST_ACTIVE_TIME, value).apply();
	}

	public long getLoginUserId() {
		// -1 when no user id has been saved.
		return getPrefs().getLong(KEY_LOGIN_USER_ID, -1);
	}

	public void setLoginUserId(long value) {
		getPrefs().edit().putLong(KEY_LOGIN_USER_ID, value).apply();
	}

	public long getTimeoutInterval() {
		return getPrefs().getLong(KEY_TIMEOUT_INTERVAL, 0);
	}

	public void setTimeoutInterval(long value) {
		getPrefs().edit().putLong(KEY_TIMEOUT_INTERVAL, value).apply();
	}

	public int getPlayerPlayType() {
		// Falls back to sequence play when nothing is saved.
		return getPrefs().getInt(KEY_PLAYER_PLAY_TYPE, SongPlayerManager.PLAYER_PLAY_TYPE_SEQUENCE);
	}

	public void setPlayerPlayType(int value) {
		getPrefs().edit().putInt(KEY_PLAYER_PLAY_TYPE, value).apply();
	}

	public int getPlayerPlaySongCount() {
		return getPrefs().getInt(KEY_PLAYER_PLAY_SONG_COUNT, 0);
	}

	public void setPlayerPlaySongCount(int value) {
		getPrefs().edit().putInt(KEY_PLAYER_PLAY_SONG_COUNT, value).apply();
	}

	public String getUserData() {
		return getPrefs().getString(KEY_USER_DATA, null);
	}

	public void setUserData(String value) {
		getPrefs().edit().putString(KEY_USER_DATA, value).apply();
	}

	/**
	 * remove() deletes the key, so the getter returns its default null again; the other reset
	 * methods work the same way.
	 */
	public void resetUserData() {
		getPrefs().edit().remove(KEY_USER_DATA).apply();
	}

	public String getHomeJson() {
		return getPrefs().getString(KEY_HOME_JSON, null);
	}

	public void setHomeJson(String value) {
		getPrefs().edit().putString(KEY_HOME_JSON, value).apply();
	}

	public void resetHomeJson() {
		getPrefs().edit().remove(KEY_HOME_JSON).apply();
	}

	public String getRadioPageJson() {
		return getPrefs().getString(KEY_RADIO_PAGE_JSON, null);
	}

	public void setRadioPageJson(String value) {
		getPrefs().edit().putString(KEY_RADIO_PAGE_JSON, value).apply();
	}

	public void resetRadioPageJson() {
		getPrefs().edit().remove(KEY_RADIO_PAGE_JSON).apply();
	}

	public String getRecentlyPlayedJson() {
		return getPrefs().getString(KEY_RECENTLY_PLAYED_JSON, null);
	}

	public void setRecentlyPlayedJson(String value) {
		getPrefs().edit().putString(KEY_RECENTLY_PLAYED_JSON, value).apply();
	}

	public void resetRecentlyPlayedJson() {
		getPrefs().edit().remove(KEY_RECENTLY_PLAYED_JSON).apply();
	}

	public String getSongPlayerPlaylistJson() {
		return getPrefs().getString(KEY_SONG_PLAYER_PLAYLIST_JSON, null);
	}

	public void setSongPlayerPlaylistJson(String value) {
		getPrefs().edit().putString(KEY_SONG_PLAYER_PLAYLIST_JSON, value).apply();
	}

	public void resetSongPlayerPlaylistJson() {
		getPrefs().edit().remove(KEY_SONG_PLAYER_PLAYLIST_JSON).apply();
	}

	public String getSongPlayerPlaylistSequenceJson() {
		return getPrefs().getString(KEY_SONG_PLAYER_PLAYLIST_SEQUENCE_JSON, null);
	}

	public void setSongPlayerPlaylistSequenceJson(String value) {
		getPrefs().edit().putString(KEY_SONG_PLAYER_PLAYLIST_SEQUENCE_JSON, value).apply();
	}

	public void resetSongPlayerPlaylistSequenceJson() {
		getPrefs().edit().remove(KEY_SONG_PLAYER_PLAYLIST_SEQUENCE_JSON).apply();
	}

	public String getSongPlayerPlaylistShuffleJson() {
		return getPrefs().getString(KEY_SONG_PLAYER_PLAYLIST_SHUFFLE_JSON, null);
	}

	public void setSongPlayerPlaylistShuffleJson(String value) {
		getPrefs().edit().putString(KEY_SONG_PLAYER_PLAYLIST_SHUFFLE_JSON, value).apply();
	}

	public void resetSongPlayerPlaylistShuffleJson() {
		getPrefs().edit().remove(KEY_SONG_PLAYER_PLAYLIST_SHUFFLE_JSON).apply();
	}

	public String getCurrentPlayingSong() {
		return getPrefs().getString(KEY_CURRENT_PLAYING_SONG, null);
	}

	public void setCurrentPlayingSong(String value) {
		getPrefs().edit().putString(KEY_CURRENT_PLAYING_SONG, value).apply();
	}

	public void resetCurrentPlayingSong() {
		getPrefs().edit().remove(KEY_CURRENT_PLAYING_SONG).apply();
	}

	public String getLoginUserEmail() {
		return getPrefs().getString(KEY_LOGIN_USER_EMAIL, null);
	}

	public void setLoginUserEmail(String value) {
		getPrefs().edit().putString(KEY_LOGIN_USER_EMAIL, value).apply();
	}

	public String getLoginUserPassword() {
		return getPrefs().getString(KEY_LOGIN_USER_PASSWORD, null);
	}

	// only whether a password was set is read back: a digest is kept, not the password
	public void setLoginUserPassword(String value) {
		// Stores the lower-case hex SHA-256 of the UTF-8 bytes, 64 characters long, so
		// getLoginUserPassword returns that digest rather than the text passed in. A null value is
		// written as null, which SharedPreferences treats as removing the key.
		getPrefs().edit().putString(KEY_LOGIN_USER_PASSWORD, value == null ? null : Hashing.sha256().hashString(value, Charsets.UTF_8).toString()).apply();
	}

	public String getPlayerPlayPlaylistName() {
		return getPrefs().getString(KEY_PLAYER_PLAY_PLAYLIST_NAME, null);
	}

	public void setPlayerPlayPlaylistName(String value) {
		getPrefs().edit().putString(KEY_PLAYER_PLAY_PLAYLIST_NAME, value).apply();
	}

	public String getTheme() {
		// null when no theme has been chosen.
		return getPrefs().getString(KEY_THEME, null);
	}

	public void setTheme(String value) {
		getPrefs().edit().putString(KEY_THEME, value).apply();
	}

	public String getRememberedUsername() {
		return getPrefs().getString(KEY_REMEMBERED_USERNAME, null);
	}

	public void setRememberedUsername(String value) {
		getPrefs().edit().putString(KEY_REMEMBERED_USERNAME, value).apply();
	}

	public void resetRememberedUsername() {
		getPrefs().edit().remove(KEY_REMEMBERED_USERNAME).apply();
	}

	public String getRememberedPassword() {
		return getPrefs().getString(KEY_REMEMBERED_PASSWORD, null);
	}

	public void setRememberedPassword(String value) {
		// Kept as passed in, with no digest applied.
		getPrefs().edit().putString(KEY_REMEMBERED_PASSWORD, value).apply();
	}

	public void resetRememberedPassword() {
		getPrefs().edit().remove(KEY_REMEMBERED_PASSWORD).apply();
	}
}
