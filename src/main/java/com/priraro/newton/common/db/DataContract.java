/*
 * Defines the database schema as string constants: table paths, numeric codes for those paths, and
 * column names split into shared and table-specific interfaces. EpisodeTable and SeriesTable
 * combine these column interfaces with Android's BaseColumns, and each adds a content URI and MIME
 * types built from one authority. DbHelper uses these table and column names to create the tables.
 */
package com.priraro.newton.common.db;

import android.net.Uri;
import android.provider.BaseColumns;

/***
 * Database schema.
 */
public class DataContract {

    /**
     * Table names.
     */
    public interface Tables {
        String EPISODE = "episode";
        /**
         * In UriMatcher pattern syntax, '*' matches any text in one path segment, so this covers
         * paths such as "episode/42".
         */
        String EPISODE_ID = EPISODE + "/*";
        String SERIES = "series";
        String SERIES_EPISODES = SERIES + "/episodes";
        String SERIES_ID = SERIES + "/*";
    }


    /**
     * Codes for the table paths.
     */
    public interface Codes {
        /**
         * Codes are grouped by hundreds: 1xx for episode paths and 2xx for series paths, with the
         * collection path ending in 00.
         */
        int EPISODE = 100;
        int EPISODE_ID = 101;
        int SERIES = 200;
        int SERIES_ID = 201;
        int SERIES_EPISODES = 202;
    }


    /**
     * Columns shared by both the episode and series tables.
     */
    public interface MediaBaseColumns {
        String TITLE = "title";
        String DESCRIPTION = "description";
        /**
         * These reach both tables through interface inheritance, so one constant names the column
         * in each table.
         */
        String THUMB_URL = "thumb_url";
    }


    /**
     * Columns exclusive to the episode table.
     */
    public interface EpisodeColumns {
        /**
         * This is "id", separate from BaseColumns._ID ("_id"); DbHelper makes _ID the primary key
         * and this column a unique integer.
         */
        String EPISODE_ID = "id";
        String EPISODE_INDEX = "episode_index";
        String SERIES_ID = "series_id";
        String IMG_URL = "img_url";
        String VIDEO_URL = "video_url";
    }


    /**
     * Columns exclusive to the series table.
     */
    public interface SeriesColumns {
        /**
         * EpisodeColumns also has a SERIES_ID; no table class implements both interfaces, so the
         * name is never ambiguous.
         */
        String SERIES_ID = "series_id";
        String SPONSOR = "sponsor";
        String LOGO_URL = "logo_url";

        String BACKGROUND_URL = "background_url";
        /**
         * DbHelper creates these three as integer columns.
         */
        String HIDE_SERIES_HUB = "hide_series_hub";
        String HIDE_TITLE = "hide_title";
        String SHOW_AS_BANNER = "show_as_banner";
        String BANNER_URL = "banner_url";
        String SPONSOR_LOGO_URL = "sponsor_logo_url";

    }


    /**
     * Single episode table schema
     */
    public static final class EpisodeTable implements BaseColumns, EpisodeColumns, MediaBaseColumns {

        public static final String CONTENT_TYPE = buildContentTypeDir(Tables.EPISODE);
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, Tables.EPISODE);
        public static final String CONTENT_TYPE_ITEM = buildContentTypeItem(Tables.EPISODE);
    }

    /**
     * Series table schema
     */
    public static final class SeriesTable implements BaseColumns, MediaBaseColumns, SeriesColumns {

        public static final String CONTENT_TYPE = buildContentTypeDir(Tables.SERIES);
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, Tables.SERIES);
        public static final String CONTENT_TYPE_ITEM = buildContentTypeItem(Tables.SERIES);

    }

    // --------------------------------------------------------------------------------------------

    public static final String CONTENT_AUTHORITY = "com.priraro.newton";
    /**
     * Every table URI is appended to this base, so the authority is set in one place.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * The "dir" MIME type is Android's convention for a cursor of many rows.
     */
    private static String buildContentTypeDir(String subType) {
        return "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "." + subType;
    }

    /**
     * The "item" MIME type is Android's convention for a cursor of a single row.
     */
    private static String buildContentTypeItem(String subType) {
        return "vnd.android.cursor.item/" + CONTENT_AUTHORITY + "." + subType;
    }
}
