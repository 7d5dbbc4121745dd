/*
 * Lays out one child per adapter row, side by side. Scrolling moves the view's scroll offset;
 * children are not recycled. fillChildren rebuilds the children whenever the adapter is set or
 * reports a change. onMeasure sums their widths, and onLayout places them and computes
 * mMaxScrollX, which scrollTo clamps every scroll to. All touches go to a GestureDetector: drags
 * scroll directly, flings drive a Scroller stepped in computeScroll, and taps are hit-tested into
 * item clicks.
 */
package com.zalnovel.come.rs.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontally scrolling list of all the adapter's views, side by side; height wraps the tallest item.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private static final String TAG = "HorizontalListView";

	private ListAdapter mAdapter;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	/**
	 * Set in onLayout; while it is still 0 before the first layout, every scroll is clamped to 0.
	 */
	private int mMaxScrollX = 0;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any running fling. Returning true makes the detector receive the
				// rest of the gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Once dragging starts, the parent may no longer steal the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is the previous x minus the current x, so a finger moving left gives a
				// positive value and reveals content further right.
				scrollBy((int) distanceX, 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling (negative velocity) must
				// increase scrollX; the end is bounded to 0..mMaxScrollX.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Adding the scroll offset turns the tap into content coordinates. A tap at 50
				// with scrollX 300 gives 350, which hits a child spanning 300 to 400. The child
				// index equals the adapter position because fillChildren keeps that order.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Without this, the old adapter would keep rebuilding this view.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Clearing first stops fillChildren from handing views made by the old adapter to the new
		// one as convertView.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		fillChildren();
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Only positions that already have a child can be selected; the target offset is still
		// clamped by scrollTo.
		if (position >= 0 && position < getChildCount()) {
			scrollTo(getChildAt(position).getLeft() - getPaddingLeft(), 0);
		}
	}

	// one child per adapter row, the old child given back as convertView
	private void fillChildren() {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			// The child at the same index is offered as convertView. If the adapter returns it
			// unchanged, it stays in place; otherwise the new view replaces it at index i.
			View old = i < getChildCount() ? getChildAt(i) : null;
			View child = mAdapter.getView(i, old, this);
			if (child != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					// onMeasure reads lp.width and lp.height, so a child without params gets
					// WRAP_CONTENT.
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, i, lp, true);
			}
		}
		// Trims children when the adapter shrank; 5 children with a count of 3 removes index 4,
		// then index 3.
		while (getChildCount() > count) {
			removeViewInLayout(getChildAt(getChildCount() - 1));
		}
		// The InLayout add and remove calls do not request layout themselves, so layout is
		// requested once here.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int paddingV = getPaddingTop() + getPaddingBottom();
		int contentWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = child.getLayoutParams();
			// Only a positive fixed width is measured exactly; wrap and match values are measured
			// without a limit, so children take their natural width.
			int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, paddingV, lp.height));
			contentWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// resolveSize fits the total width to the parent's spec; for example, 900 of content under
		// an AT_MOST 400 spec gives 400, and scrolling covers the rest.
		setMeasuredDimension(resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(maxHeight + paddingV, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Children ending at 900 with no right padding in a 400-wide view give a range of 500.
		// Content that fits gives 0.
		mMaxScrollX = Math.max(0, left + getPaddingRight() - (r - l));
		// Re-clamps the current offset after the range shrinks, for example when items were
		// removed.
		scrollTo(getScrollX(), 0);
	}

	@Override
	public void scrollTo(int x, int y) {
		// Drags, flings and setSelection all pass through this clamp.
		super.scrollTo(Math.max(0, Math.min(x, mMaxScrollX)), y);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			// Keeps computeScroll running frame by frame until the Scroller finishes.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch is taken here, so children never receive touches; item clicks come only from
		// onSingleTapUp.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mGesture.onTouchEvent(ev);
	}
}
