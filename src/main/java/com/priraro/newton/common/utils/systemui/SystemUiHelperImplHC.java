/*
 * Shows and hides the system UI by setting flags on the window's decor view, then reacts to the
 * system's visibility callback. That callback shows or hides the action bar, toggles the window
 * fullscreen flag and notifies the listener. showSystemUi and hideSystemUi only set flags; the bar
 * changes follow from the callback registered in the constructor. Subclasses adjust behaviour
 * through the three flag getters and the two bar methods.
 */
package com.priraro.newton.common.utils.systemui;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Base implementation of SystemUiHelper for Honeycomb devices.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class SystemUiHelperImplHC extends SystemUiHelper.SystemUiHelperImpl
        implements View.OnSystemUiVisibilityChangeListener {
    final View decorView;

    SystemUiHelperImplHC(Activity activity, int level, int flags,
                                SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener) {
        super(activity, level, flags, onVisibilityChangeListener);
        decorView = activity.getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    void showSystemUi() {
        decorView.setSystemUiVisibility(getVisibleFlags());
    }

    @Override
    void hideSystemUi() {
        decorView.setSystemUiVisibility(getHiddenFlags());
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // Any bit of the hide mask counts as hidden: hideSystemUi sets low profile, so the
        // callback calls hideBars, while showSystemUi sets 0, which leads to showBars.
        if ((getHideMask() & visibility) != 0) {
            hideBars();
        } else {
            showBars();
        }
    }

    protected void showBars() {
        final ActionBar ab = activity.getActionBar();
        if (ab != null) {
            ab.show();
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        notifyVisibilityChange(true);
    }

    protected void hideBars() {
        final ActionBar ab = activity.getActionBar();
        if (ab != null) {
            ab.hide();
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        notifyVisibilityChange(false);
    }

    protected int getVisibleFlags() {
        return 0;
    }

    protected int getHiddenFlags() {
        return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    protected int getHideMask() {
        return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }
}
