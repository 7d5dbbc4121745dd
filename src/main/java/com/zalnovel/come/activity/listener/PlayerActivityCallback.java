/*
 * Callbacks an activity receives about playback: the PlayerForegroundService instance, the song to
 * show, the initialized SimpleExoPlayer and whether playback is running.
 */
package com.zalnovel.come.activity.listener;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.service.PlayerForegroundService;

public interface PlayerActivityCallback {

	public void playerForegroundServiceInstance(PlayerForegroundService playerForegroundService);

	public void refreshSong(JSONSong song);

	public void playerInited(SimpleExoPlayer exoPlayer);

	public void playerStatusRefresh(boolean isPlaying);

}
