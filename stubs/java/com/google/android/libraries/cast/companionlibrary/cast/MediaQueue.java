// Stand-in for the Cast Companion Library MediaQueue: the remote queue and its current item; see README.
package com.google.android.libraries.cast.companionlibrary.cast;

import com.google.android.gms.cast.MediaQueueItem;

import java.util.List;

public class MediaQueue {
    private final List<MediaQueueItem> queueItems;
    private final MediaQueueItem currentItem;
    private final int repeatMode;

    public MediaQueue(List<MediaQueueItem> queueItems, MediaQueueItem currentItem, boolean shuffle, int repeatMode) {
        this.queueItems = queueItems;
        this.currentItem = currentItem;
        this.repeatMode = repeatMode;
    }

    public List<MediaQueueItem> getQueueItems() {
        return queueItems;
    }

    public MediaQueueItem getCurrentItem() {
        return currentItem;
    }

    public int getRepeatMode() {
        return repeatMode;
    }
}
