// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2;

/** A single-window, single-period timeline: the stand-in's sources each hold one media item. */
public final class Timeline {
    private final long durationMs;

    /**
     * Unlike ExoPlayer's abstract Timeline, this holds only a duration and has no windows or
     * periods.
     */
    public Timeline(long durationMs) {
        this.durationMs = durationMs;
    }

    /** Stand-in only: the item's duration in ms, or {@link C#TIME_UNSET}. */
    public long getDurationMs() {
        return durationMs;
    }

    @Override
    public String toString() {
        return "Timeline(" + durationMs + "ms)";
    }
}
