/*
 * Carries either an Intent or a download-complete flag, depending on the constructor used; the
 * value not passed keeps its default of null or false.
 */
package com.priraro.newton.common.event;

import android.content.Intent;

/**
 * Event for UI updates.
 */
public class UiUpdateEvent {

    private static final String TAG = UiUpdateEvent.class.getSimpleName();

    private Intent intent;
    private boolean downloadComplete;

    public UiUpdateEvent(Intent intent) {
        this.intent = intent;
    }

    public UiUpdateEvent(boolean downloadComplete) {
        this.downloadComplete = downloadComplete;
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean isDownloadComplete() {
        return downloadComplete;
    }
}
