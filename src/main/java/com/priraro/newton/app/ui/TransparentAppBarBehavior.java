/*
 * An app bar scrolling behavior whose offset setter never moves the view and always reports
 * success, so attached content stays put.
 */
package com.priraro.newton.app.ui;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

public class TransparentAppBarBehavior extends AppBarLayout.ScrollingViewBehavior {

    public TransparentAppBarBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean setTopAndBottomOffset(int pixels) {
        return true;
    }
}
