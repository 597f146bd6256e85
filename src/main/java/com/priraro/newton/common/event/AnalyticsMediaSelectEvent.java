/*
 * A media selection event flagged for analytics that passes the title and article date straight
 * through from the wrapped media object.
 */
package com.priraro.newton.common.event;

import com.priraro.newton.common.model.MediaObject;

public class AnalyticsMediaSelectEvent extends MediaSelectEvent {

    private static final String TAG = AnalyticsMediaSelectEvent.class.getSimpleName();

    public AnalyticsMediaSelectEvent(MediaObject mediaObject) {
        super(mediaObject, true);
    }

    public String getTitle() {
        return mediaObject.getTitle();
    }

    public String getArticleDate() {
        return mediaObject.getArticleDate();
    }
}
