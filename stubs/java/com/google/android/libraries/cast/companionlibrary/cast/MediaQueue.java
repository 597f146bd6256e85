// Stand-in for the Cast Companion Library MediaQueue: the remote queue and its current item; see README.
package com.google.android.libraries.cast.companionlibrary.cast;

import com.google.android.gms.cast.MediaQueueItem;

import java.util.List;

public class MediaQueue {
    private final List<MediaQueueItem> queueItems;
    private final MediaQueueItem currentItem;

    public MediaQueue(List<MediaQueueItem> queueItems, MediaQueueItem currentItem) {
        this.queueItems = queueItems;
        this.currentItem = currentItem;
    }

    public List<MediaQueueItem> getQueueItems() {
        return queueItems;
    }

    public MediaQueueItem getCurrentItem() {
        return currentItem;
    }
}
