/*
 * Carries a Cast MediaInfo to the event's handlers; the value is set once at construction.
 */
package com.priraro.newton.common.event;

import com.google.android.gms.cast.MediaInfo;

public class CastStartEvent {

    private MediaInfo mMediaInfo;

    public CastStartEvent(MediaInfo mediaInfo) {
        mMediaInfo = mediaInfo;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }
}
