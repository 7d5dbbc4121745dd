/*
 * Turns media-button broadcasts into player actions. Play/pause-type keys toggle a loaded song
 * directly through PlayerForegroundService's static methods, or start the service when nothing is
 * loaded, and next/previous keys start the service with the matching action. Only key-down events
 * count, so a press and its release act once.
 */
package com.zalnovel.come.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Media button (headset / remote) key events to PlayerForegroundService
 */
public class RemoteControlReceiver extends BroadcastReceiver {

	private static final String TAG = RemoteControlReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return;
		}
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		Log.d(TAG, "media button " + event.getKeyCode());

		String action = null;
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				if (PlayerForegroundService.isSongIsInited()) {
					boolean playing = PlayerForegroundService.getPlayerIsPlaying();
					// PLAY toggles only when paused and PAUSE only when playing, while PLAY_PAUSE
					// and the headset hook toggle in either state; PAUSE while paused, for
					// example, does nothing.
					if (event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_PLAY && playing
							|| event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_PAUSE && !playing) {
						PlayerForegroundService.toChangePlayerState();
					}
				} else if (event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_PAUSE) {
					action = PlayerForegroundService.ACTION_START_FOREGROUND;
				}
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				action = PlayerForegroundService.ACTION_NEXT;
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				action = PlayerForegroundService.ACTION_PREVIOUS;
				break;
		}
		if (action != null) {
			Intent it = new Intent(action);
			it.setClass(context, PlayerForegroundService.class);
			context.startService(it);
		}
	}
}
