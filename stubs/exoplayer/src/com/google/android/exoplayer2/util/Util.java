// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.util.Util (not on Maven Central); only what the project uses.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Formatter;

public final class Util {

	public static final int SDK_INT = Build.VERSION.SDK_INT;

	private Util() {
	}

	/**
	 * The context is ignored here; ExoPlayer uses it to add "/" and the app's version name after
	 * the name.
	 */
	public static String getUserAgent(Context context, String applicationName) {
		return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.9.6";
	}

	public static String getStringForTime(StringBuilder builder, Formatter formatter, long timeMs) {
		if (timeMs == C.TIME_UNSET) {
			timeMs = 0;
		}
		long totalSeconds = (timeMs + 500) / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		builder.setLength(0);
		return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
				: formatter.format("%02d:%02d", minutes, seconds).toString();
	}
}
