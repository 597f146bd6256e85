/*
 * Front for hiding an activity's system UI. The constructor picks an implementation by platform
 * level, the JB variant from Jelly Bean up and the ICS variant below it, and hide() forwards to
 * it. The abstract base holds the activity, the level, the extra flags and an optional visibility
 * listener, which subclasses report to through notifyVisibilityChange. Both constructor branches
 * pass a null listener, so no visibility callbacks reach the caller. Only hiding is exposed.
 */
package com.priraro.newton.common.utils.systemui;

import android.app.Activity;
import android.os.Build;

/**
 * Hides the system bars of an activity. Level 0 dims them (low profile), 1 also hides the status
 * bar, 2 also hides the navigation bar, 3 adds the caller's View flags (e.g. immersive sticky).
 */
public final class SystemUiHelper {

    private final SystemUiHelperImpl impl;

    public SystemUiHelper(Activity activity, int level, int flags) {
        impl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                ? new SystemUiHelperImplJB(activity, level, flags, null)
                : new SystemUiHelperImplICS(activity, level, flags, null);
    }

    public void hide() {
        impl.hideSystemUi();
    }

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    /**
     * Subclasses read these final fields to build their flags; level and flags are fixed for the
     * helper's lifetime.
     */
    abstract static class SystemUiHelperImpl {
        final Activity activity;
        final int level;
        final int flags;
        final OnVisibilityChangeListener onVisibilityChangeListener;

        SystemUiHelperImpl(Activity activity, int level, int flags,
                           OnVisibilityChangeListener onVisibilityChangeListener) {
            this.activity = activity;
            this.level = level;
            this.flags = flags;
            this.onVisibilityChangeListener = onVisibilityChangeListener;
        }

        abstract void showSystemUi();

        abstract void hideSystemUi();

        /**
         * The null check is needed because the listener is optional and is null when built through
         * the public constructor.
         */
        void notifyVisibilityChange(boolean visible) {
            if (onVisibilityChangeListener != null) {
                onVisibilityChangeListener.onVisibilityChange(visible);
            }
        }
    }
}
