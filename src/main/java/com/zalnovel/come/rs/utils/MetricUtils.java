/*
 * Reads the current display width in pixels from the context's resources.
 */
package com.zalnovel.come.rs.utils;

import android.content.Context;

public class MetricUtils {

	/** Screen width in pixels. */
	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
