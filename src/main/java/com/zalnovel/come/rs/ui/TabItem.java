package com.zalnovel.come.rs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tab label; its selected look comes from state_selected in the layout's selectors.
 */
public class TabItem extends TextView {

	public TabItem(Context context) {
		super(context);
	}

	public TabItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
