/*
 * An app bar scrolling behavior that accepts every offset request without applying it, so the
 * attached view never moves.
 */
package com.priraro.newton.mobile.ui;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

public class TransparentAppBarBehavior extends AppBarLayout.ScrollingViewBehavior {

    public TransparentAppBarBehavior(Context context, AttributeSet attrs) {}

    @Override
    public boolean setTopAndBottomOffset(int offset) {
        return true; // KEEP THE APP BAR TRANSPARENT
    }
}
