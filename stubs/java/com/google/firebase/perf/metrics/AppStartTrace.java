// Stand-in for Firebase Performance's AppStartTrace: the launcher activity timings are logged to logcat; see README.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class AppStartTrace {

    private static final String TAG = "AppStartTrace";

    public static void setLauncherActivityOnCreateTime(String activity) {
        log("onCreate", activity);
    }

    public static void setLauncherActivityOnStartTime(String activity) {
        log("onStart", activity);
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
        log("onResume", activity);
    }

    private static void log(String stage, String activity) {
        Log.d(TAG, activity + " " + stage + " at " + SystemClock.elapsedRealtime() + " ms");
    }
}
