/*
 * Called with a playlist id when the user asks to delete that playlist.
 */
package com.zalnovel.come.activity.listener;

public interface MyPlaylistsDeleteCallback {

	public void toDeletePlaylist(long playlist_id);

}
