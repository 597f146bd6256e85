/*
 * ExoVideoPlayer calls this on every playback state change, passing its track selector and
 * selection factory so that controller buttons can be refreshed.
 */
package com.priraro.newton.common.player;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

public interface MediaControllerUpdate {

    void updateSupportButtons(DefaultTrackSelector mTrackSelector, TrackSelection.Factory trackFactory);
}
