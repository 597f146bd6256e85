/*
 * Extends the ICS helper with layout flags chosen by level. At level 1 and up, content is laid out
 * fullscreen and stable, level 2 also lays it out under the navigation bar, and the hidden state
 * adds the fullscreen flag. Bar handling is reduced so the action bar is only touched at level 0.
 */
package com.priraro.newton.common.utils.systemui;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * SystemUiHelper implementation for the Jelly Bean release.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class SystemUiHelperImplJB extends SystemUiHelperImplICS {
    SystemUiHelperImplJB(Activity activity, int level, int flags,
                         SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener) {
        super(activity, level, flags, onVisibilityChangeListener);
    }

    @Override
    protected int getVisibleFlags() {
        int flag = super.getVisibleFlags();
        // Example: at level 2 the visible flags are the inherited ones plus LAYOUT_FULLSCREEN,
        // LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION; at level 0 they are the inherited ones
        // unchanged.
        if (level >= 1) {
            flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (level >= 2) {
                // Keep the layout with system bars on the same dimensions as when they are
                // visible.
                flag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
        }
        return flag;
    }
    @Override
    protected int getHiddenFlags() {
        int flag = super.getHiddenFlags();
        if (level >= 1) {
            flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (level >= 2) {
                flag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
        }
        return flag;
    }

    @Override
    protected void showBars() {
        // Unlike the Honeycomb version, the window FLAG_FULLSCREEN is never changed here, and the
        // listener is notified at every level.
        if (level == 0) {
            final ActionBar ab = activity.getActionBar();
            if (ab != null) {
                ab.show();
            }
        }
        notifyVisibilityChange(true);
    }

    @Override
    protected void hideBars() {
        if (level == 0) {
            final ActionBar ab = activity.getActionBar();
            if (ab != null) {
                ab.hide();
            }
        }
        notifyVisibilityChange(false);
    }
}
