// Stand-in for the Cast Companion Library IMiniController: what a mini controller widget shows; see README.
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.gms.cast.MediaQueueItem;

public interface IMiniController {

    void setIcon(Uri uri);

    void setIcon(Bitmap bitmap);

    void setTitle(String title);

    void setSubtitle(String subtitle);

    void setPlaybackStatus(int state, int idleReason);

    void setVisibility(int visibility);

    boolean isVisible();

    void setOnMiniControllerChangedListener(MiniController.OnMiniControllerChangedListener listener);

    void setStreamType(int streamType);

    void setProgress(int progress, int duration);

    void setProgressVisibility(boolean visible);

    void setUpcomingVisibility(boolean visible);

    void setUpcomingItem(MediaQueueItem item);

    void setCurrentVisibility(boolean visible);
}
