/*
 * Keeps an in-memory copy of login state, cached page JSON and music-player state, backed by the
 * SPSetting singleton. The constructor runs init(), which reads every value from SPSetting and
 * parses stored JSON strings into objects. A field is left null when its string is absent or
 * unparsable. Each setter updates its field first, then writes the value through to SPSetting,
 * serializing JSON values with toString() and calling the matching reset method for null. Getters
 * read only the fields, so they miss SPSetting changes made elsewhere until init() runs again.
 */
package com.zalnovel.come.model;

import android.util.Log;

import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.sp.SPSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalSetting {
	private static final String TAG = LocalSetting.class.getSimpleName();
    /**
     * Two separate flags; userLogout clears both.
     */
    private boolean isLogin;
    private boolean isGuestLogin;

    private long lastActiveTime;
    private long loginUserID;
    private long timeoutInterval;

    private String loginUserEmail;
    private String loginUserPassword;

    /**
     * The JSON fields hold live mutable objects that the getters return as they are. Changing one
     * in place does not reach SPSetting, which keeps only the string taken when the setter last
     * ran, so call the setter again to persist a change.
     */
    private JSONUser user;
    private JSONObject homeJsonObj;
    private JSONObject radioPageJsonObj;
    private JSONArray recentlyPlayedArr;
    private JSONArray songPlayerPlaylistArr;
    private JSONArray songPlayerPlaylistShuffleArr;
    private JSONArray songPlayerPlaylistSequenceArr;
    private int playerPlayType;
    private int playerPlaySongCount;
    private String playerPlayPlaylistName;
    private JSONSong currentPlayingSong;

	public LocalSetting() {
		init();
	}

    /**
     * Overwrites every field from SPSetting, discarding in-memory values. It is public, so calling
     * it again re-syncs after other code writes to SPSetting.
     */
    public void init(){
		SPSetting spSetting = SPSetting.getInstance();
		isLogin = spSetting.getIsLogin();
		lastActiveTime = spSetting.getLastActiveTime();
		loginUserID = spSetting.getLoginUserId();
		timeoutInterval = spSetting.getTimeoutInterval();

		// A parse failure only logs and leaves the field null, so a corrupt stored string such as
		// "{bad" makes getUser() return null instead of passing the exception on.
		String userStr = spSetting.getUserData();
		if (userStr != null) {
			try {
				user = JSONUser.parse(new JSONObject(userStr));
			} catch (Exception e) {
				user = null;
				Log.e(TAG, "", e);
			}
		} else {
			user = null;
		}

		// The same pattern repeats for each cached JSON value below: an absent string and a bad
		// string both end as null.
		String homeJsonStr = spSetting.getHomeJson();
		if (homeJsonStr != null) {
			try {
				homeJsonObj = new JSONObject(homeJsonStr);
			} catch (JSONException e) {
				homeJsonObj = null;
				Log.e(TAG, "", e);
			}
		} else {
			homeJsonObj = null;
		}

		String radioPageJsonStr = spSetting.getRadioPageJson();
		if (radioPageJsonStr != null) {
			try {
				radioPageJsonObj = new JSONObject(radioPageJsonStr);
			} catch (JSONException e) {
				radioPageJsonObj = null;
				Log.e(TAG, "", e);
			}
		} else {
			radioPageJsonObj = null;
		}

		String recentlyPlayedArrStr = spSetting.getRecentlyPlayedJson();
		if (recentlyPlayedArrStr != null) {
			try {
				recentlyPlayedArr = new JSONArray(recentlyPlayedArrStr);
			} catch (JSONException e) {
				recentlyPlayedArr = null;
				Log.e(TAG, "", e);
			}
		} else {
			recentlyPlayedArr = null;
		}

		String songPlayerPlaylistStr = spSetting.getSongPlayerPlaylistJson();
		if (songPlayerPlaylistStr != null) {
			try {
				songPlayerPlaylistArr = new JSONArray(songPlayerPlaylistStr);
			} catch (JSONException e) {
				songPlayerPlaylistArr = null;
				Log.e(TAG, "", e);
			}
		} else {
			songPlayerPlaylistArr = null;
		}

		// Plain values are copied straight from SPSetting without checks.
		playerPlayType = spSetting.getPlayerPlayType();
		playerPlaySongCount = spSetting.getPlayerPlaySongCount();
		playerPlayPlaylistName = spSetting.getPlayerPlayPlaylistName();
		String songStr = spSetting.getCurrentPlayingSong();
		if (songStr != null) {
			try {
				currentPlayingSong = JSONSong.parse(new JSONObject(songStr));
			} catch (Exception e) {
				currentPlayingSong = null;
				Log.e(TAG, "", e);
			}
		} else {
			currentPlayingSong = null;
		}

		// The shuffle and sequence arrays are loaded independently of the main playlist array, so
		// one can be null while the others hold data.
		String songPlayerPlaylistShuffleStr = spSetting.getSongPlayerPlaylistShuffleJson();
		if (songPlayerPlaylistShuffleStr != null) {
			try {
				songPlayerPlaylistShuffleArr = new JSONArray(songPlayerPlaylistShuffleStr);
			} catch (JSONException e) {
				songPlayerPlaylistShuffleArr = null;
				Log.e(TAG, "", e);
			}
		} else {
			songPlayerPlaylistShuffleArr = null;
		}

		String songPlayerPlaylistSequenceStr = spSetting.getSongPlayerPlaylistSequenceJson();
		if (songPlayerPlaylistSequenceStr != null) {
			try {
				songPlayerPlaylistSequenceArr = new JSONArray(songPlayerPlaylistSequenceStr);
			} catch (JSONException e) {
				songPlayerPlaylistSequenceArr = null;
				Log.e(TAG, "", e);
			}
		} else {
			songPlayerPlaylistSequenceArr = null;
		}

		isGuestLogin = spSetting.getIsGuestLogin();
		loginUserEmail = spSetting.getLoginUserEmail();
		loginUserPassword = spSetting.getLoginUserPassword();
	}

	public long getLastActiveTime() {
		return lastActiveTime;
	}

	/**
	 * Updates the field before storage; every setter below follows this order.
	 */
	public void setLastActiveTime(long lastActiveTime) {
		this.lastActiveTime = lastActiveTime;
		SPSetting.getInstance().setLastActiveTime(lastActiveTime);
	}

	public long getLoginUserID() {
		return loginUserID;
	}

	public void setLoginUserID(long loginUserID) {
		this.loginUserID = loginUserID;
		SPSetting.getInstance().setLoginUserId(loginUserID);
	}

	public long getTimeoutInterval() {
		return timeoutInterval;
	}

	public void setTimeoutInterval(long timeoutInterval) {
		this.timeoutInterval = timeoutInterval;
		SPSetting.getInstance().setTimeoutInterval(timeoutInterval);
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean login) {
		isLogin = login;
		SPSetting.getInstance().setIsLogin(login);
	}

	/**
	 * Clears each value through its setter, so the logout persists: the user id becomes -1, the
	 * last-active time becomes 0, and the stored user data, e-mail and password are cleared.
	 * Player state and cached page JSON are left as they are.
	 */
	public void userLogout() {
		setLogin(false);
		setGuestLogin(false);
		setLoginUserID(-1);
		setLastActiveTime(0);
		setUser(null);
		setLoginUserEmail(null);
		setLoginUserPassword(null);
	}

	public JSONUser getUser() {
		return user;
	}

	/**
	 * Stores user.toString(); a null user resets the stored data instead of saving a string.
	 */
	public void setUser(JSONUser user) {
		this.user = user;
		if (user != null) {
			SPSetting.getInstance().setUserData(user.toString());
		} else {
			SPSetting.getInstance().resetUserData();
		}
	}

	public JSONObject getHomeJsonObj() {
		return homeJsonObj;
	}

	/**
	 * Non-null objects are saved as their toString() text, and null resets the stored value; the
	 * remaining JSON setters do the same.
	 */
	public void setHomeJsonObj(JSONObject homeJsonObj) {
		this.homeJsonObj = homeJsonObj;
		if (homeJsonObj != null) {
			SPSetting.getInstance().setHomeJson(homeJsonObj.toString());
		} else {
			SPSetting.getInstance().resetHomeJson();
		}
	}

	public JSONObject getRadioPageJsonObj() {
		return radioPageJsonObj;
	}

	public void setRadioPageJsonObj(JSONObject radioPageJsonObj) {
		this.radioPageJsonObj = radioPageJsonObj;
		if (radioPageJsonObj != null) {
			SPSetting.getInstance().setRadioPageJson(radioPageJsonObj.toString());
		} else {
			SPSetting.getInstance().resetRadioPageJson();
		}
	}

	public JSONArray getRecentlyPlayedArr() {
		return recentlyPlayedArr;
	}

	public void setRecentlyPlayedArr(JSONArray recentlyPlayedArr) {
		this.recentlyPlayedArr = recentlyPlayedArr;
		if (recentlyPlayedArr != null) {
			SPSetting.getInstance().setRecentlyPlayedJson(recentlyPlayedArr.toString());
		} else {
			SPSetting.getInstance().resetRecentlyPlayedJson();
		}
	}

	public JSONArray getSongPlayerPlaylistArr() {
		return songPlayerPlaylistArr;
	}

	public void setSongPlayerPlaylistArr(JSONArray songPlayerPlaylistArr) {
		this.songPlayerPlaylistArr = songPlayerPlaylistArr;
		if (songPlayerPlaylistArr != null) {
			SPSetting.getInstance().setSongPlayerPlaylistJson(songPlayerPlaylistArr.toString());
		} else {
			SPSetting.getInstance().resetSongPlayerPlaylistJson();
		}
	}

	public int getPlayerPlayType() {
		return playerPlayType;
	}

	public void setPlayerPlayType(int playerPlayType) {
		this.playerPlayType = playerPlayType;
		SPSetting.getInstance().setPlayerPlayType(playerPlayType);
	}

	public int getPlayerPlaySongCount() {
		return playerPlaySongCount;
	}

	public void setPlayerPlaySongCount(int playerPlaySongCount) {
		this.playerPlaySongCount = playerPlaySongCount;
		SPSetting.getInstance().setPlayerPlaySongCount(playerPlaySongCount);
	}

	public String getPlayerPlayPlaylistName() {
		return playerPlayPlaylistName;
	}

	public void setPlayerPlayPlaylistName(String playerPlayPlaylistName) {
		this.playerPlayPlaylistName = playerPlayPlaylistName;
		SPSetting.getInstance().setPlayerPlayPlaylistName(playerPlayPlaylistName);
	}

	public JSONSong getCurrentPlayingSong() {
		return currentPlayingSong;
	}

	/**
	 * Saves the song's toString() text so that init() can rebuild it later through JSONSong.parse.
	 */
	public void setCurrentPlayingSong(JSONSong currentPlayingSong) {
		this.currentPlayingSong = currentPlayingSong;
		if (currentPlayingSong != null) {
			SPSetting.getInstance().setCurrentPlayingSong(currentPlayingSong.toString());
		} else {
			SPSetting.getInstance().resetCurrentPlayingSong();
		}
	}

	public JSONArray getSongPlayerPlaylistShuffleArr() {
		return songPlayerPlaylistShuffleArr;
	}

	public void setSongPlayerPlaylistShuffleArr(JSONArray songPlayerPlaylistShuffleArr) {
		this.songPlayerPlaylistShuffleArr = songPlayerPlaylistShuffleArr;
		if (songPlayerPlaylistShuffleArr != null) {
			SPSetting.getInstance().setSongPlayerPlaylistShuffleJson(songPlayerPlaylistShuffleArr.toString());
		} else {
			SPSetting.getInstance().resetSongPlayerPlaylistShuffleJson();
		}
	}

	public JSONArray getSongPlayerPlaylistSequenceArr() {
		return songPlayerPlaylistSequenceArr;
	}

	public void setSongPlayerPlaylistSequenceArr(JSONArray songPlayerPlaylistSequenceArr) {
		this.songPlayerPlaylistSequenceArr = songPlayerPlaylistSequenceArr;
		if (songPlayerPlaylistSequenceArr != null) {
			SPSetting.getInstance().setSongPlayerPlaylistSequenceJson(songPlayerPlaylistSequenceArr.toString());
		} else {
			SPSetting.getInstance().resetSongPlayerPlaylistSequenceJson();
		}
	}

	public boolean isGuestLogin() {
		return isGuestLogin;
	}

	public void setGuestLogin(boolean guestLogin) {
		isGuestLogin = guestLogin;
		SPSetting.getInstance().setIsGuestLogin(isGuestLogin);
	}

	public String getLoginUserEmail() {
		return loginUserEmail;
	}

	/**
	 * Passes null straight to SPSetting, as userLogout does; this value has no separate reset
	 * call.
	 */
	public void setLoginUserEmail(String loginUserEmail) {
		this.loginUserEmail = loginUserEmail;
		SPSetting.getInstance().setLoginUserEmail(this.loginUserEmail);
	}

	public String getLoginUserPassword() {
		return loginUserPassword;
	}

	public void setLoginUserPassword(String loginUserPassword) {
		this.loginUserPassword = loginUserPassword;
		SPSetting.getInstance().setLoginUserPassword(this.loginUserPassword);
	}
}
