/*
 * Builds playback controls in code: a row with position text, a seek bar and duration text, and a
 * row with previous, play/pause and next buttons. setPlayer connects a SimpleExoPlayer. updateAll
 * sets the button icon and enabled states, then calls updateProgress. It runs on construction, on
 * a player or callback change, on attach, and on every player state change. updateProgress
 * reschedules itself about once a second while attached and playing in READY. Dragging suspends
 * position updates until release.
 */
package com.zalnovel.come.rs.ui.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.Util;
import com.zalnovel.come.rs.utils.UIUtils;

import java.util.Formatter;
import java.util.Locale;

/**
 * Song controls (play/pause, previous/next, seek bar, position/duration) for a SimpleExoPlayer.
 */
public class CustomSongPlayerView extends FrameLayout {

	private static final String TAG = CustomSongPlayerView.class.getSimpleName();

	/**
	 * Positions map onto 0..1000; 30 s of 120 s gives 250.
	 */
	private static final int PROGRESS_BAR_MAX = 1000;

	public interface FunctionBtnCallBack {
		void onPreviousBtnClicked();

		void onNextBtnClicked();
	}

	private SimpleExoPlayer player;
	private FunctionBtnCallBack functionBtnCallBack;

	private TextView positionView;
	private TextView durationView;
	private SeekBar seekBar;
	private ImageButton previousButton;
	private ImageButton playPauseButton;
	private ImageButton nextButton;

	/**
	 * Reused for every time string that Util.getStringForTime formats.
	 */
	private final StringBuilder formatBuilder = new StringBuilder();
	private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
	/**
	 * While true, updateProgress leaves the position text and seek bar to the user's drag.
	 */
	private boolean dragging;
	private boolean attachedToWindow;

	private final Player.EventListener playerListener = new Player.EventListener() {
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			updateAll();
		}
	};

	private final Runnable updateProgressAction = new Runnable() {
		@Override
		public void run() {
			updateProgress();
		}
	};

	public CustomSongPlayerView(Context context) {
		this(context, null);
	}

	public CustomSongPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomSongPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
		// With no player yet, play/pause and the seek bar start disabled and both times read 0.
		updateAll();
	}

	private void initViews(Context context) {
		// 8 dp converted to pixels.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);

		LinearLayout wrapper = new LinearLayout(context);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		wrapper.setGravity(Gravity.CENTER_HORIZONTAL);
		wrapper.setPadding(padding, padding, padding, padding);

		LinearLayout progressRow = new LinearLayout(context);
		progressRow.setOrientation(LinearLayout.HORIZONTAL);
		progressRow.setGravity(Gravity.CENTER_VERTICAL);
		positionView = new TextView(context);
		positionView.setTextColor(Color.WHITE);
		seekBar = new SeekBar(context);
		seekBar.setMax(PROGRESS_BAR_MAX);
		durationView = new TextView(context);
		durationView.setTextColor(Color.WHITE);
		progressRow.addView(positionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		progressRow.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		progressRow.addView(durationView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		buttonRow.setGravity(Gravity.CENTER);
		previousButton = createButton(context, android.R.drawable.ic_media_previous);
		playPauseButton = createButton(context, android.R.drawable.ic_media_play);
		nextButton = createButton(context, android.R.drawable.ic_media_next);
		buttonRow.addView(previousButton);
		buttonRow.addView(playPauseButton);
		buttonRow.addView(nextButton);

		wrapper.addView(progressRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		wrapper.addView(buttonRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(wrapper, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Previous and next only forward to the callback, and updateAll disables them
				// while none is set.
				if (functionBtnCallBack != null) {
					functionBtnCallBack.onPreviousBtnClicked();
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (functionBtnCallBack != null) {
					functionBtnCallBack.onNextBtnClicked();
				}
			}
		});
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player != null) {
					// At STATE_ENDED, seeking to 0 before toggling makes play restart the song.
					if (player.getPlaybackState() == Player.STATE_ENDED) {
						player.seekTo(0);
					}
					player.setPlayWhenReady(!player.getPlayWhenReady());
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// During a drag, only the text previews the target time; the player seeks on
					// release.
					positionView.setText(Util.getStringForTime(formatBuilder, formatter, positionValue(progress)));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				dragging = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Cleared before updateProgress so the bar is redrawn from the real position.
				dragging = false;
				if (player != null) {
					player.seekTo(positionValue(seekBar.getProgress()));
				}
				updateProgress();
			}
		});
	}

	private ImageButton createButton(Context context, int imageResId) {
		ImageButton button = new ImageButton(context);
		button.setImageResource(imageResId);
		button.setBackgroundColor(Color.TRANSPARENT);
		return button;
	}

	public void setPlayer(SimpleExoPlayer player) {
		// Returning early for the same player avoids adding its listener twice.
		if (this.player == player) {
			return;
		}
		if (this.player != null) {
			// The old player's state changes must stop updating this view.
			this.player.removeListener(playerListener);
		}
		this.player = player;
		if (player != null) {
			player.addListener(playerListener);
		}
		updateAll();
	}

	public void setFunctionBtnCallBack(FunctionBtnCallBack functionBtnCallBack) {
		this.functionBtnCallBack = functionBtnCallBack;
		updateAll();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attachedToWindow = true;
		updateAll();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attachedToWindow = false;
		// Stops the pending tick so no updates run while detached.
		removeCallbacks(updateProgressAction);
	}

	private boolean isPlaying() {
		// Buffering still counts as playing, so the pause icon stays during buffering.
		return player != null && player.getPlayWhenReady()
				&& player.getPlaybackState() != Player.STATE_IDLE && player.getPlaybackState() != Player.STATE_ENDED;
	}

	private void updateAll() {
		playPauseButton.setImageResource(isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		UIUtils.getInstance().setButtonEnabled(player != null, playPauseButton);
		UIUtils.getInstance().setButtonEnabled(functionBtnCallBack != null, previousButton);
		UIUtils.getInstance().setButtonEnabled(functionBtnCallBack != null, nextButton);
		updateProgress();
	}

	private void updateProgress() {
		long duration = player == null ? C.TIME_UNSET : player.getDuration();
		long position = player == null ? 0 : player.getCurrentPosition();
		// An unset or zero duration disables the seek bar and shows 0, which also avoids dividing
		// by zero below.
		boolean hasDuration = duration != C.TIME_UNSET && duration > 0;

		durationView.setText(Util.getStringForTime(formatBuilder, formatter, hasDuration ? duration : 0));
		seekBar.setEnabled(hasDuration);
		if (!dragging) {
			positionView.setText(Util.getStringForTime(formatBuilder, formatter, position));
			// Position 45,000 of 180,000 ms gives 250, and a buffered 90,000 gives a secondary
			// value of 500.
			seekBar.setProgress(hasDuration ? (int) (position * PROGRESS_BAR_MAX / duration) : 0);
			seekBar.setSecondaryProgress(hasDuration ? (int) (player.getBufferedPosition() * PROGRESS_BAR_MAX / duration) : 0);
		}

		// Removing the pending tick first keeps at most one queued.
		removeCallbacks(updateProgressAction);
		if (attachedToWindow && player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY) {
			// Aligns the next tick to the next whole second of playback; at 12,300 ms it waits 700
			// ms. Paused or buffering stops the ticks until a state change calls updateAll.
			postDelayed(updateProgressAction, 1000 - (position % 1000));
		}
	}

	private long positionValue(int progress) {
		long duration = player == null ? C.TIME_UNSET : player.getDuration();
		// Reverses the seek bar mapping: 250 of a 180,000 ms duration gives 45,000. An unset
		// duration gives 0.
		return duration == C.TIME_UNSET ? 0 : duration * progress / PROGRESS_BAR_MAX;
	}
}
