/*
 * Adds a playback-action setter and a playlist flag to the mini controller interface that
 * CastManager drives.
 */
package com.priraro.newton.mobile.samsungcast;

import com.google.android.libraries.cast.companionlibrary.widgets.IMiniController;

public interface SMiniController extends IMiniController {
    void setPlaybackAction(String action);

    void setHasPlaylist(boolean hasPlaylist);
}
