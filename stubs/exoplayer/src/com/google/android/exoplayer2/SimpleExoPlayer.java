// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.SimpleExoPlayer (not on Maven Central): silent; position follows SystemClock while playing, duration from the WAV header.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

	private static final String TAG = SimpleExoPlayer.class.getSimpleName();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<Player.EventListener>();

	private int playbackState = STATE_IDLE;
	private boolean playWhenReady;
	private long durationMs = C.TIME_UNSET;
	private long positionMs;
	private long startRealtimeMs;
	private int loadId;

	private final Runnable endRunnable = new Runnable() {
		@Override
		public void run() {
			positionMs = durationMs;
			setState(STATE_ENDED);
		}
	};

	protected SimpleExoPlayer() {
	}

	@Override
	public void addListener(Player.EventListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(Player.EventListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void prepare(MediaSource mediaSource) {
		final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
		final int id = ++loadId;
		handler.removeCallbacks(endRunnable);
		positionMs = 0;
		durationMs = C.TIME_UNSET;
		startRealtimeMs = SystemClock.elapsedRealtime();
		playbackState = STATE_BUFFERING;
		notifyState();
		new Thread(new Runnable() {
			@Override
			public void run() {
				long duration = C.TIME_UNSET;
				try {
					duration = source.readDurationMs();
				} catch (IOException e) {
					Log.e(TAG, "cannot read media", e);
				}
				final long result = duration;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (id != loadId) {
							return;
						}
						durationMs = result;
						// An unreadable media goes to STATE_IDLE here with no error callback,
						// whereas ExoPlayer reports onPlayerError to its listeners.
						setState(result == C.TIME_UNSET ? STATE_IDLE : STATE_READY);
					}
				});
			}
		}).start();
	}

	@Override
	public int getPlaybackState() {
		return playbackState;
	}

	@Override
	public void setPlayWhenReady(boolean playWhenReady) {
		if (this.playWhenReady == playWhenReady) {
			return;
		}
		freeze();
		this.playWhenReady = playWhenReady;
		reschedule();
		notifyState();
	}

	@Override
	public boolean getPlayWhenReady() {
		return playWhenReady;
	}

	@Override
	public void seekTo(long positionMs) {
		freeze();
		this.positionMs = Math.max(0, durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
		if (playbackState == STATE_ENDED && this.positionMs < durationMs) {
			setState(STATE_READY);
		} else {
			reschedule();
		}
	}

	@Override
	public void stop() {
		loadId++;
		setState(STATE_IDLE);
	}

	@Override
	public void release() {
		loadId++;
		handler.removeCallbacks(endRunnable);
		listeners.clear();
		freeze();
		playbackState = STATE_IDLE;
	}

	@Override
	public long getDuration() {
		return durationMs;
	}

	@Override
	public long getCurrentPosition() {
		if (!isMoving()) {
			return positionMs;
		}
		long position = positionMs + SystemClock.elapsedRealtime() - startRealtimeMs;
		return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
	}

	@Override
	public long getBufferedPosition() {
		// Once ready, this stub reports the whole duration as buffered, where ExoPlayer reports
		// how far loading has got.
		return (playbackState == STATE_READY || playbackState == STATE_ENDED) && durationMs != C.TIME_UNSET ? durationMs : 0;
	}

	private boolean isMoving() {
		return playWhenReady && playbackState == STATE_READY;
	}

	private void freeze() {
		positionMs = getCurrentPosition();
		startRealtimeMs = SystemClock.elapsedRealtime();
	}

	private void setState(int state) {
		freeze();
		playbackState = state;
		reschedule();
		notifyState();
	}

	private void reschedule() {
		handler.removeCallbacks(endRunnable);
		if (isMoving() && durationMs != C.TIME_UNSET) {
			handler.postDelayed(endRunnable, Math.max(0, durationMs - positionMs));
		}
	}

	private void notifyState() {
		for (Player.EventListener listener : listeners) {
			listener.onPlayerStateChanged(playWhenReady, playbackState);
		}
	}
}
