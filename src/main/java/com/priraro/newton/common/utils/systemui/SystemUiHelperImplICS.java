package com.priraro.newton.common.utils.systemui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * SystemUiHelper implementation for Ice Cream Sandwich: from level 2 the navigation bar is
 * hidden too, and level 3 adds the caller's flags to the hidden state.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class SystemUiHelperImplICS extends SystemUiHelperImplHC {

    SystemUiHelperImplICS(Activity activity, int level, int flags,
                          SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener) {
        super(activity, level, flags, onVisibilityChangeListener);
    }

    @Override
    protected int getHiddenFlags() {
        // Starts from the lower levels' flags; each higher level includes everything from the
        // levels below it.
        int flag = super.getHiddenFlags();
        if (level >= 2) {
            flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (level >= 3) {
                flag |= flags;
            }
        }
        return flag;
    }

    @Override
    protected int getHideMask() {
        // From level 2 this mask replaces the parent's mask instead of adding to it.
        return level >= 2 ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : super.getHideMask();
    }
}
