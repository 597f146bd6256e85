// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

/** Tracks of the same content that a player can switch between (e.g. the video variants). */
public final class TrackGroup {
    public final int length;
    private final Format[] formats;

    /**
     * No equals here. ExoPlayer's TrackGroup compares its formats.
     */
    public TrackGroup(Format... formats) {
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
