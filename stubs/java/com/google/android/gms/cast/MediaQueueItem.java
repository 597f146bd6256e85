// Stand-in for Google Play services cast MediaQueueItem: one entry of a receiver's queue; see README.
package com.google.android.gms.cast;

public class MediaQueueItem {
    private final MediaInfo media;
    private boolean autoplay = true;

    private MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public static class Builder {
        private final MediaQueueItem item;

        /**
         * Play services rejects null media with IllegalArgumentException; this stub accepts it.
         */
        public Builder(MediaInfo media) {
            item = new MediaQueueItem(media);
        }

        public Builder setAutoplay(boolean autoplay) {
            item.autoplay = autoplay;
            return this;
        }

        public MediaQueueItem build() {
            return item;
        }
    }
}
