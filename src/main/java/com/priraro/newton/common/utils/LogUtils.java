package com.priraro.newton.common.utils;

import android.util.Log;

/**
 * Logcat wrappers: debug output is written only while DEBUG_ENABLED, errors always.
 */
public class LogUtils {

    /**
     * Not final, so it can be switched off at run time. LOGE ignores it.
     */
    public static boolean DEBUG_ENABLED = true;

    public static void LOGD(String tag, String message) {
        if (DEBUG_ENABLED) {
            // String.valueOf writes a null message as "null" instead of passing null to Log.
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * A debug message written at error level, so it stands out in logcat.
     */
    public static void ELOGD(String tag, String message) {
        if (DEBUG_ENABLED) {
            Log.e(tag, String.valueOf(message));
        }
    }
}
