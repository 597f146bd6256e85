// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {
    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }

    private InvalidationListener listener;

    /** Called by the player that uses this selector. */
    public final void init(InvalidationListener listener) {
        this.listener = listener;
    }

    /**
     * Stand-in signature: renderers are described by their track types (C.TRACK_TYPE_*), and
     * {@code trackGroups} are all the media's groups.
     */
    public abstract TrackSelectionArray selectTracks(int[] rendererTrackTypes, TrackGroupArray trackGroups);

    /** Asks the player to select again, e.g. after an override changed. */
    protected final void invalidate() {
        if (listener != null) listener.onTrackSelectionsInvalidated();
    }
}
