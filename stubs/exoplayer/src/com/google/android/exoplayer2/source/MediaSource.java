// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.source.MediaSource (not on Maven Central).
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
