// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

import java.util.Arrays;

/** Holds the selected tracks ordered by decreasing bitrate. */
public abstract class BaseTrackSelection implements TrackSelection {
    protected final TrackGroup group;
    protected final int[] tracks;

    /**
     * Has no blacklist and no check for an empty track list, unlike ExoPlayer's.
     */
    public BaseTrackSelection(TrackGroup group, int... tracks) {
        this.group = group;
        this.tracks = Arrays.stream(tracks).boxed()
                .sorted((a, b) -> Integer.compare(group.getFormat(b).bitrate, group.getFormat(a).bitrate))
                .mapToInt(Integer::intValue).toArray();
    }

    @Override
    public final TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public final int length() {
        return tracks.length;
    }

    @Override
    public final Format getFormat(int index) {
        return group.getFormat(tracks[index]);
    }

    @Override
    public final int getIndexInTrackGroup(int index) {
        return tracks[index];
    }

    @Override
    public final Format getSelectedFormat() {
        return getFormat(getSelectedIndex());
    }
}
