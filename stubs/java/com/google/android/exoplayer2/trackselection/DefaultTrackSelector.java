// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Default choices: video adapts over the first group's variants (with the adaptive factory), audio
 * plays the first group, text only a rendition flagged default or forced.
 */
public class DefaultTrackSelector extends MappingTrackSelector {
    private final TrackSelection.Factory adaptiveVideoTrackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
        this.adaptiveVideoTrackSelectionFactory = adaptiveVideoTrackSelectionFactory;
    }

    @Override
    protected TrackSelection selectTrack(int trackType, TrackGroupArray groups) {
        // Text is chosen only by the default or forced flag. ExoPlayer's selector also matches
        // preferred languages.
        if (trackType == C.TRACK_TYPE_TEXT) {
            for (int g = 0; g < groups.length; g++) {
                int flags = groups.get(g).getFormat(0).selectionFlags;
                if ((flags & (C.SELECTION_FLAG_DEFAULT | C.SELECTION_FLAG_FORCED)) != 0) {
                    return new FixedTrackSelection(groups.get(g), 0);
                }
            }
            return null;
        }
        TrackGroup group = groups.get(0);
        if (trackType == C.TRACK_TYPE_VIDEO && adaptiveVideoTrackSelectionFactory != null && group.length > 1) {
            int[] tracks = new int[group.length];
            for (int i = 0; i < tracks.length; i++) tracks[i] = i;
            return adaptiveVideoTrackSelectionFactory.createTrackSelection(group, tracks);
        }
        return new FixedTrackSelection(group, 0);
    }
}
