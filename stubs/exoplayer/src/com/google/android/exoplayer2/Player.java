// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.Player (not on Maven Central); only what the project uses.
package com.google.android.exoplayer2;

public interface Player {

	int STATE_IDLE = 1;
	int STATE_BUFFERING = 2;
	int STATE_READY = 3;
	int STATE_ENDED = 4;

	interface EventListener {
		default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		}
	}

	void addListener(EventListener listener);

	void removeListener(EventListener listener);

	int getPlaybackState();

	void setPlayWhenReady(boolean playWhenReady);

	boolean getPlayWhenReady();

	void seekTo(long positionMs);

	void stop();

	void release();

	long getDuration();

	long getCurrentPosition();

	long getBufferedPosition();
}
