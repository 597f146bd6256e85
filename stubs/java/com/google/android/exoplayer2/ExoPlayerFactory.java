// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector,
            LoadControl loadControl) {
        // The context is ignored.
        return new SimpleExoPlayer(trackSelector, loadControl);
    }
}
