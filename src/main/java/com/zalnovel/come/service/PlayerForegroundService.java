/*
 * Foreground service that owns one app-wide player held in static fields. It plays the song
 * SongPlayerManager marks as current, from a downloaded file or a server stream, and moves through
 * the playlist on next/previous intents, button callbacks or the end of a track. onStartCommand
 * either releases everything for the stop action, or creates the player if needed, acts and posts
 * the ongoing notification. A player listener keeps the registered activity callback and the
 * notification in step with play state, and static helpers let the media-button receiver and
 * activities query or toggle playback without binding.
 */
package com.zalnovel.come.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.zalnovel.come.R;
import com.zalnovel.come.activity.listener.PlayerActivityCallback;
import com.zalnovel.come.activity.song.PlayerActivity;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.rs.ui.player.CustomSongPlayerView;
import com.zalnovel.come.rs.utils.FileUtils;
import com.zalnovel.come.rs.utils.SongPlayerManager;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.DocumentRequest;
import com.zalnovel.come.server.request.SongRequest;

import java.io.File;

/**
 * Plays SongPlayerManager's current song in the foreground (downloaded file or stream), moves through the playlist.
 */
public class PlayerForegroundService extends Service implements CustomSongPlayerView.FunctionBtnCallBack {

	private static final String TAG = PlayerForegroundService.class.getSimpleName();

	/**
	 * Any action other than STOP, NEXT and PREVIOUS, START_FOREGROUND included, just plays the
	 * current song unless it is already loaded; MAIN is put on the notification's activity intent.
	 */
	public static final String ACTION_START_FOREGROUND = "com.zalnovel.foregroundservice.action.startforeground";
	public static final String ACTION_STOP_FOREGROUND = "com.zalnovel.foregroundservice.action.stopforeground";
	public static final String ACTION_MAIN = "com.zalnovel.foregroundservice.action.main";
	public static final String ACTION_NEXT = "com.zalnovel.foregroundservice.action.next";
	public static final String ACTION_PREVIOUS = "com.zalnovel.foregroundservice.action.previous";

	private static final String CHANNEL_ID = "come_player";
	private static final int NOTIFICATION_ID = 1001;

	/**
	 * Static so other classes reach it without binding; null before initPlayer and after
	 * releasePlayer.
	 */
	public static SimpleExoPlayer player;

	private static PlayerActivityCallback playerActivityCallback;
	/**
	 * Id of the song last prepared, 0 for none; compared with the manager's current song so a
	 * repeated start does not restart it.
	 */
	private static long loadedSongId;

	private DataSource.Factory dataSourceFactory;
	/**
	 * updateNotification posts only while this is true, so state changes after the stop action
	 * don't bring the notification back.
	 */
	private boolean isForeground;

	private final Player.EventListener playerListener = new Player.EventListener() {
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			// The end of a track is handed to songEnded instead of refreshing the UI; the loop or
			// next song that follows produces its own state changes and refreshes.
			if (playbackState == Player.STATE_ENDED) {
				songEnded();
				return;
			}
			if (playerActivityCallback != null) {
				playerActivityCallback.playerStatusRefresh(getPlayerIsPlaying());
			}
			updateNotification();
		}
	};

	public static ExoPlayer getCurrentPlayer() {
		return player;
	}

	public static boolean getPlayerIsPlaying() {
		// Playing means play is requested and the player is buffering or ready; idle or ended
		// counts as not playing even if playWhenReady is still true.
		return player != null && player.getPlayWhenReady()
				&& player.getPlaybackState() != Player.STATE_IDLE && player.getPlaybackState() != Player.STATE_ENDED;
	}

	public static boolean isSongIsInited() {
		JSONSong song = SongPlayerManager.getInstance().getCurrentPlayingSong();
		// False when the manager's current song differs from the one prepared or the player is
		// idle, which makes onStartCommand prepare the current song again.
		return player != null && song != null && song.song_id() == loadedSongId
				&& player.getPlaybackState() != Player.STATE_IDLE;
	}

	public static void toChangePlayerState() {
		if (player != null) {
			// An ended track is rewound first so the toggle restarts it instead of staying at the
			// end.
			if (player.getPlaybackState() == Player.STATE_ENDED) {
				player.seekTo(0);
			}
			player.setPlayWhenReady(!player.getPlayWhenReady());
		}
	}

	public static void setPlayerActivityCallback(PlayerActivityCallback callback) {
		playerActivityCallback = callback;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		Log.d(TAG, "onStartCommand " + action);

		if (ACTION_STOP_FOREGROUND.equals(action)) {
			releasePlayer();
			stopForeground(true);
			isForeground = false;
			stopSelf();
			return START_NOT_STICKY;
		}

		// NEXT and PREVIOUS need a player too, so it is created first; they change song even when
		// the current one is loaded.
		initPlayer();
		if (ACTION_NEXT.equals(action)) {
			toNextSong();
		} else if (ACTION_PREVIOUS.equals(action)) {
			toPreviousSong();
		} else if (!isSongIsInited()) {
			playSong(SongPlayerManager.getInstance().getCurrentPlayingSong());
		}

		// Called on every start command, which also replaces the notification with one built from
		// the current song.
		startForeground(NOTIFICATION_ID, buildNotification());
		isForeground = true;

		// The callback receives the player and this service on each start so the activity can
		// attach its controls.
		if (playerActivityCallback != null) {
			playerActivityCallback.playerInited(player);
			playerActivityCallback.playerForegroundServiceInstance(this);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	@Override
	public void onPreviousBtnClicked() {
		toPreviousSong();
	}

	@Override
	public void onNextBtnClicked() {
		toNextSong();
	}

	private void initPlayer() {
		if (player == null) {
			player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector());
			player.addListener(playerListener);
			// A fresh player has nothing loaded, so no song may count as initialized.
			loadedSongId = 0;
		}
		if (dataSourceFactory == null) {
			dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
		}
	}

	private void releasePlayer() {
		if (player != null) {
			// Nulling the field makes the static helpers report not playing and not initialized
			// after a stop.
			player.release();
			player = null;
		}
		loadedSongId = 0;
	}

	/**
	 * Play the downloaded file of the song if there is one, else stream it from the server
	 */
	private void playSong(JSONSong song) {
		if (player == null || song == null) {
			return;
		}
		loadedSongId = song.song_id();

		Uri uri;
		// A non-null path means the song was downloaded. Otherwise the stream URL comes from the
		// song's document id, and only in that case is the server told the song was played online.
		String path = FileUtils.getInstance().getDownloadSongFilePath(String.valueOf(song.song_id()));
		if (path != null) {
			uri = Uri.fromFile(new File(path));
		} else {
			uri = Uri.parse(DocumentRequest.getInstance().downloadSongAudio(song.song_document_id()));
			SongRequest.getInstance().userOnlineSongPlayed(this, song.song_id(), new RSJsonHttpResponseHandler());
		}
		Log.d(TAG, "playSong " + song.song_id() + " " + uri);

		MediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
		// prepare replaces whatever was loaded, and playWhenReady true starts playback once the
		// media is ready.
		player.prepare(mediaSource);
		player.setPlayWhenReady(true);
	}

	private void changeSong(JSONSong song) {
		if (player == null || song == null) {
			return;
		}
		playSong(song);
		if (playerActivityCallback != null) {
			playerActivityCallback.refreshSong(song);
		}
		updateNotification();
	}

	private void toNextSong() {
		SongPlayerManager manager = SongPlayerManager.getInstance();
		JSONSong next = manager.getNextSongInPlayerPlaylist();
		if (next != null) {
			// The manager is re-initialized with the next song's id and the same list before
			// playing; with no next song nothing happens and the player stays ended.
			manager.initSongPlayerPlaylist(next.song_id(), manager.getSongPlayerPlaylist());
			changeSong(next);
		}
	}

	private void toPreviousSong() {
		// A null previous song is ignored by changeSong.
		changeSong(SongPlayerManager.getInstance().getPreviousSongInPlayerPlaylist());
	}

	private void songEnded() {
		if (SongPlayerManager.getInstance().getPlayerPlayType() == SongPlayerManager.PLAYER_PLAY_TYPE_ONE_SONG_LOOP) {
			// Rewinding while playWhenReady is still true plays the same song again.
			player.seekTo(0);
		} else {
			toNextSong();
		}
	}

	private Notification buildNotification() {
		Notification.Builder builder;
		// Android 8 and later need a channel for the notification; creating an existing channel
		// again does not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}

		Intent it = new Intent(this, PlayerActivity.class);
		it.setAction(ACTION_MAIN);
		// SINGLE_TOP reuses a PlayerActivity already at the top instead of stacking a new one.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Android 12 and later require PendingIntents to state their mutability; the flag
			// exists from Android 6.
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, it, flags);

		JSONSong song = SongPlayerManager.getInstance().getCurrentPlayingSong();
		// The play icon shows while playing and the pause icon otherwise.
		builder.setSmallIcon(getPlayerIsPlaying() ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
				.setContentTitle(song != null ? song.title() : getString(R.string.app_name))
				.setContentIntent(pendingIntent)
				.setOngoing(true);
		if (song != null && song.artist_data() != null) {
			builder.setContentText(song.artist_data().artist_name());
		}
		return builder.build();
	}

	private void updateNotification() {
		if (isForeground) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting under the same id replaces the current notification rather than adding one.
			manager.notify(NOTIFICATION_ID, buildNotification());
		}
	}
}
