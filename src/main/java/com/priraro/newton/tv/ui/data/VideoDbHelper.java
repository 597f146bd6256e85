/*
 * Creates and versions the SQLite database behind the global search provider, with a series table
 * searched by title and a video table holding one row per episode.
 */
package com.priraro.newton.tv.ui.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priraro.newton.common.utils.LogUtils;

public class VideoDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and lowering it
     * calls onDowngrade; either way the schema below is rebuilt.
     */
    private static final int DATABASE_VERSION = 6;

    private static final String DATABASE_NAME = "newton-global-search.db";

    private static final String logTag = VideoDbHelper.class.getSimpleName();

    public VideoDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // series has no unique key besides _id; the splash screen clears the table before each
        // refill, so rows do not pile up.
        sqLiteDatabase.execSQL("CREATE TABLE series (" +
                "_id INTEGER PRIMARY KEY," +
                "suggest_text_1 TEXT NOT NULL, " +
                "suggest_text_2 TEXT NOT NULL, " +
                "serie_id INTEGER NOT NULL " +
                " );");

        // episode_id and video_url are UNIQUE, so the provider's CONFLICT_REPLACE bulk insert
        // replaces an existing row that shares either value instead of adding a second one.
        sqLiteDatabase.execSQL("CREATE TABLE video (" +
                "_id INTEGER PRIMARY KEY," +
                "episode_id INTEGER NOT NULL UNIQUE, " +
                "category TEXT NOT NULL, " +
                "video_url TEXT UNIQUE NOT NULL, " +
                "suggest_text_1 TEXT NOT NULL, " +
                "suggest_text_2 TEXT NOT NULL, " +
                "bg_image_url TEXT NOT NULL, " +
                "suggest_result_card_image TEXT NOT NULL, " +
                "detail_img_url TEXT NOT NULL, " +
                "logo_url TEXT, " +
                "suggest_content_type TEXT NOT NULL, " +
                "suggest_production_year TEXT NOT NULL, " +
                "suggest_duration TEXT NOT NULL, " +
                "suggest_intent_action TEXT NOT NULL, " +
                "series_id TEXT NOT NULL, " +
                "series_title TEXT NOT NULL, " +
                "show_as_banner INTEGER NOT NULL DEFAULT 0, " +
                "episode_index TEXT NOT NULL, " +
                "created_at TEXT NOT NULL " +
                ");");

    }

     @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
         LogUtils.LOGD(logTag, "onUpgrade");
         // No data is migrated: both tables are dropped and recreated empty, and the splash screen
         // refills them after the next successful feed fetch.
         sqLiteDatabase.execSQL("DROP TABLE IF EXISTS video");
         sqLiteDatabase.execSQL("DROP TABLE IF EXISTS series");
         onCreate(sqLiteDatabase);

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade takes the same drop-and-recreate path instead of SQLiteOpenHelper's default,
        // which throws.
        onUpgrade(db, oldVersion, newVersion);
    }
}
