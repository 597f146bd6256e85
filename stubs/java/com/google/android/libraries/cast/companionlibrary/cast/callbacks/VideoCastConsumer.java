// Stand-in for the Cast Companion Library VideoCastConsumer: the callbacks VideoCastManager sends; see README.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaQueueItem;

import java.util.List;

public interface VideoCastConsumer {

    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onDisconnected();

    /** Not sent by the stand-in: its connection never drops by itself. */
    void onConnectionSuspended(int cause);

    /** Not sent by the stand-in: its connection never drops by itself. */
    void onConnectivityRecovered();

    void onCastAvailabilityChanged(boolean castPresent);

    void onCastDeviceDetected(MediaRouter.RouteInfo info);

    void onFailed(int resourceId, int statusCode);

    void onRemoteMediaPlayerStatusUpdated();

    void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item, int repeatMode, boolean shuffle);
}
