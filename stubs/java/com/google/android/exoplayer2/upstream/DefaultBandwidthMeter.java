// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.upstream;

import android.os.SystemClock;

/** Estimates the bitrate from the transfers it is told about (bytes over elapsed time, smoothed). */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
    private long bitrateEstimate = NO_ESTIMATE;
    private long bytes;
    private long startMs;
    private int streams;

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        if (streams++ == 0) {
            startMs = SystemClock.elapsedRealtime();
            bytes = 0;
        }
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytesTransferred) {
        bytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        if (--streams > 0) return;
        long elapsedMs = SystemClock.elapsedRealtime() - startMs;
        if (elapsedMs > 0 && bytes > 0) {
            long bitrate = bytes * 8000 / elapsedMs;
            // Averages with the last estimate; ExoPlayer takes a weighted sliding median instead.
            bitrateEstimate = bitrateEstimate == NO_ESTIMATE ? bitrate : (bitrateEstimate + bitrate) / 2;
        }
    }
}
