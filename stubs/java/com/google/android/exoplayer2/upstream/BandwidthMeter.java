// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
    long NO_ESTIMATE = -1;

    /** Returns the estimated bitrate in bits/s, or {@link #NO_ESTIMATE}. */
    long getBitrateEstimate();
}
