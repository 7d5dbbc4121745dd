/*
 * Freezes a RotateAnimation by moving its start time forward on every paused frame, so the elapsed
 * time stays at the value captured on the first paused frame. After resume, the animation
 * continues from that angle.
 */
package com.zalnovel.come.rs.ui;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

/**
 * RotateAnimation that can stop in place and go on from the same angle.
 */
public class PausableRotateAnimation extends RotateAnimation {

	private long elapsedAtPause = -1;
	private boolean paused = false;

	public PausableRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
			int pivotYType, float pivotYValue) {
		super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
	}

	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation, float scale) {
		if (paused) {
			if (elapsedAtPause < 0) {
				// Not started yet counts as 0 elapsed. Starting at 1000 and pausing at 1800
				// captures 800; at 2500 the start becomes 1700.
				elapsedAtPause = getStartTime() == START_ON_FIRST_FRAME ? 0 : currentTime - getStartTime();
			}
			setStartTime(currentTime - elapsedAtPause);
		}
		return super.getTransformation(currentTime, outTransformation, scale);
	}

	public void pause() {
		if (!paused) {
			// Resetting to -1 makes the next paused frame capture a fresh elapsed time.
			elapsedAtPause = -1;
			paused = true;
		}
	}

	public void resume() {
		paused = false;
	}
}
