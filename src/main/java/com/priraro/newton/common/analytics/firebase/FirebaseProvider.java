/*
 * Holds a single static FirebaseEvent; get returns null until init has run.
 */
package com.priraro.newton.common.analytics.firebase;

import android.content.Context;

public final class FirebaseProvider {
    private static FirebaseEvent firebase;

    public static void init(Context context) {
        firebase = new FirebaseAnalytics(context);
    }

    public static FirebaseEvent get() {
        return firebase;
    }
}
