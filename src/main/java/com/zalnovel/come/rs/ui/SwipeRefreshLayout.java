/*
 * A subclass of the support SwipeRefreshLayout that adds no behaviour; layouts can name it under
 * this package.
 */
package com.zalnovel.come.rs.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

	public SwipeRefreshLayout(Context context) {
		super(context);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
