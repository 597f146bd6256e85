// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Picks the highest-bitrate variant that fits 75% of the measured bandwidth (800 kbit/s before
 * anything was measured), else the lowest. Chosen once, when the selection is made.
 */
public final class AdaptiveVideoTrackSelection extends BaseTrackSelection {
    public static final int DEFAULT_MAX_INITIAL_BITRATE = 800000;
    public static final float DEFAULT_BANDWIDTH_FRACTION = 0.75f;

    public static final class Factory implements TrackSelection.Factory {
        private final BandwidthMeter bandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }

        @Override
        public AdaptiveVideoTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            return new AdaptiveVideoTrackSelection(group, tracks, bandwidthMeter);
        }
    }

    /**
     * Never changes. ExoPlayer's selection moves between variants during playback.
     */
    private final int selectedIndex;

    public AdaptiveVideoTrackSelection(TrackGroup group, int[] tracks, BandwidthMeter bandwidthMeter) {
        super(group, tracks);
        long estimate = bandwidthMeter.getBitrateEstimate();
        long allowed = estimate == BandwidthMeter.NO_ESTIMATE ? DEFAULT_MAX_INITIAL_BITRATE
                : (long) (estimate * DEFAULT_BANDWIDTH_FRACTION);
        int index = length() - 1;
        for (int i = 0; i < length(); i++) {
            int bitrate = getFormat(i).bitrate;
            if (bitrate == Format.NO_VALUE || bitrate <= allowed) {
                index = i;
                break;
            }
        }
        selectedIndex = index;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }
}
