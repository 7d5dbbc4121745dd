/*
 * Asks for playlists to be reloaded; being Parcelable, an implementation can be put in an Intent
 * or Bundle.
 */
package com.zalnovel.come.activity.listener;

import android.os.Parcelable;

public interface MyMusicCallback extends Parcelable {

	public void refreshPlaylists();

}
