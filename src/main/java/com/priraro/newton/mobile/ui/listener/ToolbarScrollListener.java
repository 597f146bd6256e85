package com.priraro.newton.mobile.ui.listener;

import android.support.v7.widget.Toolbar;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.priraro.newton.common.utils.LogUtils;
import com.priraro.newton.common.utils.UiUtils;

/**
 * Slides the toolbar off screen as content scrolls down and back as it scrolls up, keeping it
 * between -toolbarHeight and 0.
 */
public class ToolbarScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    private static final String TAG = ToolbarScrollListener.class.getSimpleName();

    private ScrollView scrollView;
    private Toolbar toolbar;

    private int lastScrollY;
    private int toolbarHeight;
    private boolean scrollingUp;
    private boolean hasScrolled;

    public ToolbarScrollListener(ScrollView scrollView, Toolbar toolbar) {
        this.scrollView = scrollView;
        this.toolbar = toolbar;
        this.toolbarHeight = UiUtils.getActionBarSize(toolbar.getContext());
        // save the current scroll position
        this.lastScrollY = scrollView.getScrollY();
        LogUtils.LOGD(TAG, "Toolbar height: " + toolbarHeight);
    }

    @Override
    public void onScrollChanged() {
        if (this.scrollView != null) {
            // get the current scroll y position
            int scrollY = this.scrollView.getScrollY();

            /**
             * hasScrolled skips the first scroll change; the toolbar only moves from the second one on.
             */
            if (hasScrolled) {
                // Scroll position growing or staying the same counts as scrollingUp, which hides
                // the toolbar.
                scrollingUp = lastScrollY <= scrollY;
                // dismiss or show the toolbar
                moveToolbar(scrollY);
                lastScrollY = scrollY;
            }
            hasScrolled = true;
        }
    }

    /**
     * This method handles when the toolbar should show or hide depending on the scroll state.
     */
    public void moveToolbar(int scrollY) {
        // get the abs value between current and previous scroll position to determine how much the toolbar should move
        int diff = Math.abs(scrollY - lastScrollY);
        // The toolbar moves by the same number of pixels as the scroll; for example a 30 px scroll
        // hides 30 px of toolbar.
        if (scrollingUp) {
            if (toolbar.getY() > -toolbarHeight) {
                toolbar.setTranslationY(toolbar.getY() - diff);
            }
        } else {
            if (toolbar.getY() < 0) {
                toolbar.setTranslationY(toolbar.getY() + diff);
            }
        }

        // The clamp keeps the toolbar between -toolbarHeight and 0; with a 56 px toolbar at -40, a
        // 30 px scroll would reach -70 and is set to -56.
        if (toolbar.getY() < -toolbarHeight) {
            toolbar.setTranslationY(-toolbarHeight);
        } else if (toolbar.getY() > 0) {
            toolbar.setTranslationY(0);
        }
    }
}
