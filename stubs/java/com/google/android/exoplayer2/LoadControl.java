// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2;

/** Decides how far ahead of the playback position media is loaded. */
public interface LoadControl {
    boolean shouldContinueLoading(long bufferedDurationUs);
}
