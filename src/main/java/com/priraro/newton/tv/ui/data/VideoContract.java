/*
 * Content URIs that SplashScreenActivityTV writes to and VideoProvider serves: the authority plus
 * the path "series" or "video", which the provider's matcher maps to codes 5 and 1.
 */
package com.priraro.newton.tv.ui.data;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URIs of the global search provider
 */
public final class VideoContract {

    public static final Uri baseUri = Uri.parse("content://com.priraro.newton.globalsearch");

    public static final class SeriesEntry implements BaseColumns {
        public static final Uri seriesUri = baseUri.buildUpon().appendPath("series").build();
    }

    /**
     * URIs of the video table
     */
    public static final class VideoEntry implements  BaseColumns {

        public static final Uri videoUri = baseUri.buildUpon().appendPath("video").build();

        /**
         * Appends the row id, giving a video/<id> URI that the matcher maps to code 2;
         * VideoProvider.insert returns URIs built this way.
         */
        public static Uri buildUriWithId(long id) {
            return ContentUris.withAppendedId(videoUri, id);
        }
    }
}
