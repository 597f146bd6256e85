/*
 * Serves and stores global search data through the ContentProvider interface, on top of
 * VideoDbHelper. A static UriMatcher turns each URI into an integer code: 1 for the video table, 2
 * for a single video, 3 for search suggestions and 5 for the series table. Most public methods
 * switch on that code and throw UnsupportedOperationException for codes they do not handle. Writes
 * arrive from the splash screen's index rebuild through delete and bulkInsert. Reads come mainly
 * through the suggestion path, which first finds matching series and then queries videos by text
 * or series id through a projection-mapped query builder, reporting each search to Firebase.
 */
package com.priraro.newton.tv.ui.data;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.priraro.newton.common.analytics.firebase.FirebaseProvider;
import com.priraro.newton.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A very simple content provider that serves the global search data from a SQLite database.
 */
public class VideoProvider extends ContentProvider {

    /**
     * Built once per class load and shared by every call, so the codes used in the switch
     * statements are fixed.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();

    /**
     * Must stay declared above the static block below, because static initializers run in text
     * order and the block reads this map.
     */
    private static final HashMap<String, String> projectionMap = buildProjectionMap();

    /**
     * The SQLiteQueryBuilder is a helper class that creates the proper 
     * SQL syntax for the FROM clause.
     */
    private static final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    static {
        // Only the video table is reachable through this builder; the series lookup in
        // querySuggestions goes to the database directly.
        queryBuilder.setTables("video");
        queryBuilder.setProjectionMap(projectionMap);
        queryBuilder.setStrict(true);
    }

    // Stores a map of all the columns that the VideoProvider can return
    private static HashMap<String, String> buildProjectionMap() {

        HashMap<String, String> map = new HashMap<>();
        map.put(VideoContract.VideoEntry._ID, VideoContract.VideoEntry._ID);
        map.put(SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_1);
        map.put(SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_TEXT_2);
        map.put("category", "category");
        map.put("video_url", "video_url");
        map.put("bg_image_url", "bg_image_url");
        map.put(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE, SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE);
        map.put("detail_img_url", "detail_img_url");
        map.put(SearchManager.SUGGEST_COLUMN_CONTENT_TYPE, SearchManager.SUGGEST_COLUMN_CONTENT_TYPE);
        map.put(SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR, SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR);
        map.put(SearchManager.SUGGEST_COLUMN_DURATION, SearchManager.SUGGEST_COLUMN_DURATION);
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_ACTION, SearchManager.SUGGEST_COLUMN_INTENT_ACTION);
        map.put("episode_index", "episode_index");
        map.put("created_at", "created_at");
        // Keys are the column names a caller asks for, and values are the SQL emitted for them.
        // Here episode_id is exposed under the suggestion data id name, so a chosen suggestion
        // carries the episode id, and the sort in querySuggestions orders by it.
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "episode_id AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        // The row _id is exposed under the shortcut id name in the same way.
        map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, VideoContract.VideoEntry._ID + " AS " + SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
        return map;
    }

    /**
     * Opens the search database
     */
    private VideoDbHelper dbHelper;

    /**
     * A reference to the Content Resolver
     */
    private ContentResolver contentResolver;

    @Override
    public boolean onCreate() {
        LogUtils.LOGD("VideoProvider", "ONCREATE");
        // Initializes the content provider when it is created
        Context context = getContext();
        contentResolver = context.getContentResolver();
        // No database is opened here; VideoDbHelper opens it on the first getReadableDatabase or
        // getWritableDatabase call.
        dbHelper = new VideoDbHelper(context);
        // querySuggestions uses FirebaseProvider.get() directly, so it is initialised here when
        // nothing else has done it yet.
        if (FirebaseProvider.get() == null ) {
            FirebaseProvider.init(context);
        }
        return true;
    }

    /**
     * AUTHORITY and the two table paths must match VideoContract's baseUri and paths. The codes
     * are the integers the public methods switch on, and 4 is left unassigned.
     */
    static UriMatcher buildUriMatcher() {

        // Declare the constants
        final String AUTHORITY = "com.priraro.newton.globalsearch";
        final String PATH_VIDEO = "video";
        final String PATH_SERIES = "series";
        final String PATH_SEARCH = "search_suggest_query";

        // Codes for the matched uris
        final int VIDEO = 1;
        final int VIDEO_WITH_ID = 2;
        final int SEARCH_SUGGEST = 3;
        final int SERIES = 5;

        // Build up a UriMatcher
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, PATH_VIDEO, VIDEO);
        uriMatcher.addURI(AUTHORITY, PATH_SERIES, SERIES);
        // The * matches one path segment of any text, so both video/12 and video/abc map to code
        // 2.
        uriMatcher.addURI(AUTHORITY, PATH_VIDEO + "/*", VIDEO_WITH_ID);
        // The bare path and the path with one trailing segment both map to code 3; query reads the
        // search text only from selectionArgs, so text in that segment is not used.
        uriMatcher.addURI(AUTHORITY, PATH_SEARCH, SEARCH_SUGGEST);
        uriMatcher.addURI(AUTHORITY, PATH_SEARCH + "/*", SEARCH_SUGGEST);
        return uriMatcher;
    }

    /**
     * Defines the databases columns that we will return from query
     */
    private static final String[] videoProjection = new String[] {
            VideoContract.VideoEntry._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            "category",
            "video_url",
            "bg_image_url",
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
            "detail_img_url",
            SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
            SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
            SearchManager.SUGGEST_COLUMN_DURATION,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
            "episode_index",
            "created_at",
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
    };


    /**
     * Performs the actual search and returns a cursor with the result.
     * Matches the episode title and description and the titles of their series,
     * ordered by descending episode id.
     */
    private Cursor querySuggestions(String query) {
        LogUtils.LOGD("VideoProvider", "suggestions");

        // track the query in Firebase
        FirebaseProvider.get().eventTrackGlobalSearch("tv", query);

        // SQLite's LIKE already ignores ASCII case by default. The lowercased text is what the
        // results event below reports, while the search event above received the raw text.
        query = query.toLowerCase();

        // Find the series whose title matches the query
        String where = SearchManager.SUGGEST_COLUMN_TEXT_1 + " LIKE ?";

        // Wrapping in % matches the text anywhere in a title. An empty query gives "%%", which
        // matches every series and so brings every series id into the video search.
        String[] whereArgs = new String[]{
                "%" + query + "%"
        };

        // A null projection returns all series columns, but only serie_id is read below.
        Cursor cur = dbHelper.getReadableDatabase().query("series",
                null,
                where,
                whereArgs,
                null,
                null,
                null);

        List<String> ambiguousWhereArgs = new ArrayList<>();

        // There are two copies because the video clause has two LIKE placeholders, one for each
        // suggestion text column; the series ids must follow them so they line up with the IN
        // placeholders.
        ambiguousWhereArgs.add("%" + query + "%");
        ambiguousWhereArgs.add("%" + query + "%");

        // Each matching series row adds its id as a string argument, duplicates included, so the
        // argument count stays equal to getCount used for the placeholders.
        while(cur.moveToNext()) {
            final int idx = cur.getColumnIndex("serie_id");
            ambiguousWhereArgs.add(String.valueOf(cur.getInt(idx)));
        }

        final String[] ambiguousArgs = new String[ambiguousWhereArgs.size()];

        // Redefine whereArgs to include any series ids
        whereArgs = ambiguousWhereArgs.toArray(ambiguousArgs);

        // Starting with the basic where clause
        where = SearchManager.SUGGEST_COLUMN_TEXT_1 + " LIKE ? OR " +
                SearchManager.SUGGEST_COLUMN_TEXT_2 + " LIKE ?";

        // Series ids are only appended when some series matched. For ids 3 and 7 the clause ends
        // "series_id IN (?,?)", one placeholder for each id after the two LIKE arguments.
        if (cur.getCount() > 0) {
            // ...If any, add series search info
            where += " OR series_id IN (" + makePlaceholders(cur.getCount()) + ")";
        }
        // getCount is read above, before this close, since the IN clause depends on it.
        cur.close();

        // Runs on the video table only; the cursor is returned open, and the caller must close it.
        Cursor c = queryBuilder.query(
                dbHelper.getReadableDatabase(),
                videoProjection,
                where,
                whereArgs,
                null,
                null,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID + " DESC"
        );

        FirebaseProvider.get().eventTrackGlobalSearchResults(query, c.getCount());

        return c;
    }

    /**
     * Generate a string containing a list of
     * question marks separated by commas.
     *
     * @param len number of question marks
     */
    String makePlaceholders(int len) {
        // For len 3 the builder reserves 5 characters and yields "?,?,?". A len below 1 throws,
        // and querySuggestions only calls this when the series cursor has rows.
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LogUtils.LOGD("VideoProvider", "query");

        Cursor retCursor;
        // Codes 1 and 5 pass the caller's projection, selection and sort straight to the table;
        // code 2 is not handled and throws like an unknown URI.
        switch (uriMatcher.match(uri)) {
            case 1:
                // Query for a list of all Videos that match the selection criteria
                retCursor = dbHelper.getReadableDatabase().query("video", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 3:
                // Query for the suggestions table.
                // The search query is the first selection argument.
                String rawQuery = "";
                // Without selection arguments the search text stays empty, and every video row
                // matches, since the text columns are NOT NULL.
                if (selectionArgs != null && selectionArgs.length > 0) {
                    rawQuery = selectionArgs[0];
                }

                retCursor = querySuggestions(rawQuery);
                break;
            case 5:
                retCursor = dbHelper.getReadableDatabase().query("series", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Lets observers of the cursor hear about notifyChange calls on this URI, such as those
        // made by insert, update and bulkInsert.
        retCursor.setNotificationUri(contentResolver, uri);
        return retCursor;
    }

    /**
     * Used to retrieve the MIME type so the TV can understand what kind of
     * data it is displaying.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        LogUtils.LOGD("VideoProvider", "Get type");
        int match = uriMatcher.match(uri);
        String MIMETYPE_VIDEOS_DIR = "vnd.android.cursor.dir/com.priraro.newton.globalsearch.video";
        String MIME_SEARCH_SUGGESTION = "vnd.android.cursor.dir/vnd.android.search.suggest";
        // Codes 1 and 2 share the video directory type; an unmatched URI throws.
        switch (match) {
            case 1:
                return MIMETYPE_VIDEOS_DIR;
            case 2:
                return MIMETYPE_VIDEOS_DIR;
            case 3:
                return MIME_SEARCH_SUGGESTION;
            case 5:
                return "vnd.android.cursor.dir/com.priraro.newton.globalsearch.series";
            // Code 4 is never registered in the matcher, and query answers no code 2 URI.
            case 4:
                return "vnd.android.cursor.item/vnd.android.search.suggest";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        LogUtils.LOGD("VideoProvider", "insert");
        int match = uriMatcher.match(uri);
        // Only the video table accepts single inserts; series rows arrive through bulkInsert.
        switch (match) {
            case 1:
                long _id = dbHelper.getWritableDatabase().insert("video", null, values);
                // SQLiteDatabase.insert returns -1 on failure, which ends in the SQLException; on
                // success the new row id is appended to the returned URI.
                if ( _id > 0 ) {
                    Uri returnUri = VideoContract.VideoEntry.buildUriWithId(_id);
                    contentResolver.notifyChange(uri, null);

                    return returnUri;
                }else{
                    throw new SQLException("Failed to insert row into " + uri);
                }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        LogUtils.LOGD("VideoProvider", "delete");
        // Both handled codes ignore selection and selectionArgs and clear the whole table, which
        // refreshSearchIndex relies on; the returned count is 0 in either case.
        switch (uriMatcher.match(uri)) {
            case 1: {
                dbHelper.getWritableDatabase().delete("video", null, null);
                break;
            }
            case 5: {
                dbHelper.getWritableDatabase().delete("series", null, null);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        LogUtils.LOGD("VideoProvider", "Updated");

        int rowsUpdated;
        switch (uriMatcher.match(uri)) {
            case 1:
                rowsUpdated = dbHelper.getWritableDatabase().update("video", values, selection, selectionArgs);
                // Observers are notified only when at least one row changed.
                if (rowsUpdated != 0) {
                    contentResolver.notifyChange(uri, null);
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return rowsUpdated;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        LogUtils.LOGD("VideoProvider", "Bulk insert");
        int numInserted = 0;

        // One writable handle serves both branches, and each table is filled inside a single
        // transaction, so a batch becomes visible all at once.
        final SQLiteDatabase DB = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case 1: {
                DB.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        // CONFLICT_REPLACE lets a row whose episode_id or video_url is already
                        // present replace the old row instead of failing the batch; every returned
                        // id other than -1 counts as inserted.
                        long _id = DB.insertWithOnConflict("video", null, value, SQLiteDatabase.CONFLICT_REPLACE);
                        if (_id != -1) {
                            numInserted++;
                        }
                    }
                    DB.setTransactionSuccessful();
                } finally {
                    // endTransaction in finally commits only if setTransactionSuccessful was
                    // reached, so an exception from any insert rolls back every row of this call.
                    DB.endTransaction();
                }

                // Observers are notified even when no row was inserted.
                contentResolver.notifyChange(uri, null);
                break;
            }
            case 5 : {
                DB.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = DB.insertWithOnConflict("series", null, value, SQLiteDatabase.CONFLICT_REPLACE);
                        if (_id != -1) {
                            numInserted++;
                        }
                    }
                    DB.setTransactionSuccessful();
                } finally {
                    DB.endTransaction();
                }

                contentResolver.notifyChange(uri, null);
                break;
            }
            default:
                // The base class calls insert for each value, and insert accepts only code 1,
                // which never reaches here. So a non-empty array throws on its first value, while
                // an empty one returns 0.
                numInserted = super.bulkInsert(uri, values);
                break;
        }

        return numInserted;
    }
}
