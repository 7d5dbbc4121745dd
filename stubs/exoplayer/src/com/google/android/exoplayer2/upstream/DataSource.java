// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.upstream.DataSource (not on Maven Central); only the Factory type.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

	/**
	 * This stub declares no createDataSource, unlike ExoPlayer's DataSource.Factory.
	 */
	interface Factory {
	}
}
