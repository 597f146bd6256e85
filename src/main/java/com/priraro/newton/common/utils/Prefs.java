/*
 * Wraps one private SharedPreferences file behind static typed getters and setters keyed by
 * caller-chosen strings, plus instance methods for the cellular-data warning flag and for
 * per-guide completion flags. Every call fetches the preferences through the application context,
 * so no handle is kept between calls. Every write goes through apply(), which updates the
 * in-memory values at once and writes to disk in the background. Guide names share one key space
 * with the other keys.
 */
package com.priraro.newton.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.priraro.newton.App;

/**
 * App settings in one SharedPreferences file. The file is looked up on every call, so it always
 * belongs to the current application context.
 */
public class Prefs {

    private static final String NAME = "newton_prefs";
    private static final String KEY_CELLULAR_DIALOG = "show_cellular_data_dialog";
    /**
     * Eager singleton with no fields of its own; get() exists only to reach the instance methods.
     */
    private static final Prefs INSTANCE = new Prefs();

    public static Prefs get() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * After removal, the getters return whatever default their caller passes again.
     */
    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /**
     * True until the user ticks "never ask again" in the cellular data warning.
     */
    public boolean showCellularDataDialog() {
        return prefs().getBoolean(KEY_CELLULAR_DIALOG, true);
    }

    public void setShowCellularDataDialog(boolean show) {
        prefs().edit().putBoolean(KEY_CELLULAR_DIALOG, show).apply();
    }

    public void guideComplete(String guide, boolean complete) {
        prefs().edit().putBoolean(guide, complete).apply();
    }

    /**
     * A guide that was never recorded counts as not complete.
     */
    public boolean isGuideComplete(String guide) {
        return prefs().getBoolean(guide, false);
    }
}
