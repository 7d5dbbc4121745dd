/*
 * A TextView whose three constructors only pass through to TextView, so it behaves as a plain
 * TextView wherever a layout uses it.
 */
package com.zalnovel.come.rs.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

	public FontTextView(Context context) {
		super(context);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
