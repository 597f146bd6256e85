// Stand-in for the Cast Companion Library Utils: MediaInfo <-> Bundle and queue rebuilding; see README.
package com.google.android.libraries.cast.companionlibrary.utils;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Utils {
    private static final String KEY_CONTENT_ID = "movie-urls";
    private static final String KEY_CONTENT_TYPE = "content-type";
    private static final String KEY_STREAM_TYPE = "stream-type";
    private static final String KEY_STREAM_DURATION = "stream-duration";
    private static final String KEY_CUSTOM_DATA = "custom-data";
    private static final String KEY_MEDIA_TYPE = "media-type";
    private static final String KEY_METADATA = "metadata";
    private static final String KEY_IMAGES = "images";

    private Utils() {
    }

    public static Bundle mediaInfoToBundle(MediaInfo info) {
        if (info == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT_ID, info.getContentId());
        bundle.putString(KEY_CONTENT_TYPE, info.getContentType());
        bundle.putInt(KEY_STREAM_TYPE, info.getStreamType());
        bundle.putLong(KEY_STREAM_DURATION, info.getStreamDuration());
        if (info.getCustomData() != null) {
            bundle.putString(KEY_CUSTOM_DATA, info.getCustomData().toString());
        }
        MediaMetadata md = info.getMetadata();
        if (md != null) {
            Bundle strings = new Bundle();
            for (String key : md.keySet()) {
                strings.putString(key, md.getString(key));
            }
            ArrayList<String> images = new ArrayList<>();
            for (WebImage image : md.getImages()) {
                images.add(image.getUrl().toString());
            }
            bundle.putInt(KEY_MEDIA_TYPE, md.getMediaType());
            bundle.putBundle(KEY_METADATA, strings);
            bundle.putStringArrayList(KEY_IMAGES, images);
        }
        return bundle;
    }

    public static MediaInfo bundleToMediaInfo(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        MediaInfo.Builder builder = new MediaInfo.Builder(bundle.getString(KEY_CONTENT_ID))
                .setContentType(bundle.getString(KEY_CONTENT_TYPE))
                .setStreamType(bundle.getInt(KEY_STREAM_TYPE))
                .setStreamDuration(bundle.getLong(KEY_STREAM_DURATION, MediaInfo.UNKNOWN_DURATION));
        String customData = bundle.getString(KEY_CUSTOM_DATA);
        if (customData != null) {
            try {
                builder.setCustomData(new JSONObject(customData));
            } catch (JSONException e) {
                // unreadable custom data is left out
            }
        }
        Bundle strings = bundle.getBundle(KEY_METADATA);
        if (strings != null) {
            MediaMetadata md = new MediaMetadata(bundle.getInt(KEY_MEDIA_TYPE));
            for (String key : strings.keySet()) {
                md.putString(key, strings.getString(key));
            }
            List<String> images = bundle.getStringArrayList(KEY_IMAGES);
            if (images != null) {
                for (String url : images) {
                    md.addImage(new WebImage(Uri.parse(url)));
                }
            }
            builder.setMetadata(md);
        }
        return builder.build();
    }

    /** Fresh copies of the items, ready for VideoCastManager.queueLoad. */
    public static MediaQueueItem[] rebuildQueue(List<MediaQueueItem> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        MediaQueueItem[] queue = new MediaQueueItem[items.size()];
        for (int i = 0; i < queue.length; i++) {
            MediaQueueItem item = items.get(i);
            // Only the media and the autoplay flag are carried over, unlike the library, which
            // copies each item whole and clears only its item id.
            queue[i] = new MediaQueueItem.Builder(item.getMedia()).setAutoplay(item.getAutoplay()).build();
        }
        return queue;
    }
}
