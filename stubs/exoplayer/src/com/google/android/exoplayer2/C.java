// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.C (not on Maven Central); only what the project uses.
package com.google.android.exoplayer2;

public final class C {

	public static final long TIME_UNSET = Long.MIN_VALUE + 1;

	private C() {
	}
}
