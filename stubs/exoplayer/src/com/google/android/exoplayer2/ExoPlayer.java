// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.ExoPlayer (not on Maven Central); only what the project uses.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {

	void prepare(MediaSource mediaSource);
}
