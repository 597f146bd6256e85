// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

/** One media item. Results reach the listener on the main looper. */
public interface MediaSource {
    interface Listener {
        void onSourceInfoRefreshed(Timeline timeline, Object manifest);

        /** Stand-in only: the media could not be loaded or read. */
        void onSourceError(IOException error);
    }

    /**
     * Unlike ExoPlayer's sources, this one creates no periods, so nothing is read for playback.
     */
    void prepareSource(ExoPlayer player, boolean isTopLevelSource, Listener listener);

    /** Stand-in only: all the media's track groups, known once the source info was refreshed. */
    TrackGroupArray getTrackGroups();

    void releaseSource();
}
