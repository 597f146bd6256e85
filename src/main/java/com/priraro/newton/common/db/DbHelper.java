/*
 * Opens the app's SQLite database and creates the episode and series tables, building their DDL
 * through DbUtils.TableBuilder from the DataContract names. On any version change, both tables are
 * dropped and then recreated, so stored rows are not carried across an upgrade.
 */
package com.priraro.newton.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.priraro.newton.common.utils.LogUtils;

public class DbHelper extends SQLiteOpenHelper {

    public static final String TAG = "DBHelper";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which wipes both tables.
     */
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "newton_db";

    public DbHelper(Context ctx) {
        // The null factory means the default cursor type is used.
        super(ctx, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.ELOGD(TAG, "onCreate()");
        db.execSQL(createEpisodeTableQuery());
        db.execSQL(createSeriesTableQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped before onCreate runs again; without the drops, the CREATE
        // statements would fail on tables that already exist.
        db.execSQL(DbUtils.dropTable(DataContract.Tables.EPISODE));
        db.execSQL(DbUtils.dropTable(DataContract.Tables.SERIES));
        onCreate(db);
    }

    private String createEpisodeTableQuery() {
        // _ID is the row key, and the "id" column is unique, so a second insert with the same
        // episode id violates the constraint.
        return DbUtils.TableBuilder.table(DataContract.Tables.EPISODE)
                .primaryKey(BaseColumns._ID).columnIntUnique(DataContract.EpisodeTable.EPISODE_ID)
                .columnText(DataContract.EpisodeTable.VIDEO_URL).columnText(DataContract.EpisodeTable.TITLE)
                .columnText(DataContract.EpisodeTable.DESCRIPTION).columnText(DataContract.EpisodeTable.IMG_URL)
                .columnText(DataContract.EpisodeTable.THUMB_URL).columnInt(DataContract.EpisodeTable.EPISODE_INDEX)
                .build();
    }

    private String createSeriesTableQuery() {
        // As with episodes, series_id is unique, separate from the _ID row key.
        return DbUtils.TableBuilder.table(DataContract.Tables.SERIES)
                .primaryKey(BaseColumns._ID).columnIntUnique(DataContract.SeriesTable.SERIES_ID)
                .columnText(DataContract.SeriesTable.TITLE).columnText(DataContract.SeriesTable.DESCRIPTION)
                .columnText(DataContract.SeriesTable.SPONSOR).columnText(DataContract.SeriesTable.THUMB_URL)
                .columnText(DataContract.SeriesTable.LOGO_URL).columnText(DataContract.SeriesTable.SPONSOR_LOGO_URL)
                .columnText(DataContract.SeriesTable.BACKGROUND_URL).columnInt(DataContract.SeriesTable.HIDE_SERIES_HUB)
                .columnInt(DataContract.SeriesTable.HIDE_TITLE).columnInt(DataContract.SeriesTable.SHOW_AS_BANNER)
                .columnText(DataContract.SeriesTable.BANNER_URL)
                .build();
    }
}
