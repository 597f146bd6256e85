package com.priraro.newton.common.analytics;

import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AnalyticsHelper {

    /** Adobe event codes of the progress segments, in SEGMENTS order. */
    private static final String[] SEGMENT_EVENTS = {"event9", "event10", "event11"};

    /** The current hour in US Eastern time, e.g. "3:00 PM". */
    public static String getEstTime() {
        return estFormat("h:00 a");
    }

    /** The current date and weekday in US Eastern time, e.g. "2017-05-01|Monday". */
    public static String getEstDateString() {
        return estFormat("yyyy-MM-dd|EEEE");
    }

    private static String estFormat(String pattern) {
        // Locale.US keeps the AM/PM marker and the weekday name in English, whatever the device
        // language.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // A new format on every call, since SimpleDateFormat is not safe to share between threads.
        format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return format.format(new Date());
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The Adobe event code of a progress segment name, "" for other names. */
    public static String actionEvent(String segment) {
        int index = Arrays.asList(ProgressEventWatcher.SEGMENTS).indexOf(segment);
        // SEGMENT_EVENTS must keep the length and order of SEGMENTS. For example,
        // "video_progress_50" has index 1 and gives "event10".
        return index < 0 ? "" : SEGMENT_EVENTS[index];
    }
}
