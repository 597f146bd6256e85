package com.priraro.newton.common.utils;

import android.text.TextUtils;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.Locale;

public class PlayerUtil {

    /**
     * The display name of the track's language, or "unknown" when the track has no usable
     * language.
     */
    public static String buildTrackNameLocale(Format format) {
        // "und" is the language code for an undetermined language, so it is treated like a missing
        // language.
        if (format == null || TextUtils.isEmpty(format.language) || "und".equals(format.language)) {
            return "unknown";
        }
        // The name is given in the device's default locale, so the same track can read differently
        // on each device.
        String name = new Locale(format.language).getDisplayLanguage();
        return TextUtils.isEmpty(name) ? "unknown" : name;
    }

    /**
     * True when at least one track of the groups has a usable name.
     */
    public static boolean validateTrack(TrackGroupArray trackGroups) {
        // An empty group array gives false.
        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup group = trackGroups.get(i);
            for (int j = 0; j < group.length; j++) {
                if (!"unknown".equals(buildTrackNameLocale(group.getFormat(j)))) {
                    return true;
                }
            }
        }
        return false;
    }
}
