/*
 * Carries a series or an episode to load as the shared MediaObject type; the reference is set once
 * at construction, and the class has no setter.
 */
package com.priraro.newton.common.event;

import com.priraro.newton.common.model.MediaObject;

/**
 * Event for loading a series and episode.
 *
 */
public class MediaLoadEvent {

    private static final String TAG = MediaLoadEvent.class.getSimpleName();

    private MediaObject mediaObject;

    public MediaLoadEvent(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }
}
