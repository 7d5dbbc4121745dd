/*
 * Draws a ring in onDraw: a full oval first, then the secondary arc, then the primary arc on top,
 * each arc starting at the top. The setters store their value and invalidate.
 * setProgressWithAnimation runs an ObjectAnimator on the "progress" property, which calls
 * setProgress(float) on every frame.
 */
package com.zalnovel.come.rs.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress drawn from 12 o'clock: full background ring, secondary progress, then progress.
 */
public class CircleProgressBar extends View {

	private static final String TAG = "CircleProgressBar";
	private static final long ANIMATION_DURATION = 500;

	/**
	 * Both arcs sweep 360 * value / max degrees; progress 25 of 100 gives 90 degrees.
	 */
	private int max = 100;
	private float progress = 0;
	private int secondaryProgress = 0;
	/**
	 * Applied to all three paints by initPaint in the constructor; setStrokeWidth later updates
	 * every paint.
	 */
	private float strokeWidth = 4;

	private final RectF rectF = new RectF();
	private final Paint lowestBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ObjectAnimator animator;

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(lowestBackgroundPaint, Color.LTGRAY);
		initPaint(backgroundPaint, Color.GRAY);
		initPaint(foregroundPaint, Color.DKGRAY);
	}

	private void initPaint(Paint paint, int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on the oval's edge, so subtracting its width keeps it inside the
		// view. A 100x80 view with stroke 4 gives radius 38, centred.
		float radius = (Math.min(getWidth(), getHeight()) - strokeWidth) / 2;
		rectF.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
		canvas.drawOval(rectF, lowestBackgroundPaint);
		// A start of -90 degrees is 12 o'clock, and a positive sweep runs clockwise.
		canvas.drawArc(rectF, -90, 360f * secondaryProgress / max, false, backgroundPaint);
		canvas.drawArc(rectF, -90, 360f * progress / max, false, foregroundPaint);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setColor(int color) {
		foregroundPaint.setColor(color);
		invalidate();
	}

	public void setLowestBackgroundPaintColor(int color) {
		lowestBackgroundPaint.setColor(color);
		invalidate();
	}

	public void setBackgroundPaintColor(int color) {
		backgroundPaint.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		lowestBackgroundPaint.setStrokeWidth(strokeWidth);
		backgroundPaint.setStrokeWidth(strokeWidth);
		foregroundPaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	/** Used by the animator of setProgressWithAnimation. */
	public void setProgress(float progress) {
		// Takes a float so the animator can set in-between values.
		this.progress = progress;
		invalidate();
	}

	public void setProgressWithAnimation(int progress) {
		if (animator != null) {
			// Cancelling first keeps two animators from writing progress at once.
			animator.cancel();
		}
		// The new animation starts from the current, possibly mid-animation, value.
		animator = ObjectAnimator.ofFloat(this, "progress", this.progress, progress);
		animator.setDuration(ANIMATION_DURATION);
		animator.start();
	}

	public void setSecondaryProgress(int secondaryProgress) {
		this.secondaryProgress = secondaryProgress;
		invalidate();
	}
}
