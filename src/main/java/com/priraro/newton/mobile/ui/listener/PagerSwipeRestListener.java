/*
 * Passes ViewPager page selections on to registered callbacks, and keeps the pager's parent from
 * taking over touch while pages scroll. The constructor registers the listener with the pager, so
 * creating an instance is enough to start listening. Callbacks run in the order they were added; a
 * callback added twice is called twice, and each removal takes out one entry.
 */
package com.priraro.newton.mobile.ui.listener;

import android.support.v4.view.ViewPager;

import com.priraro.newton.mobile.ui.views.SmartViewPager;

import java.util.ArrayList;
import java.util.List;

public class PagerSwipeRestListener implements ViewPager.OnPageChangeListener {

    private static final String TAG = PagerSwipeRestListener.class.getSimpleName();

    private SmartViewPager viewPager;
    private List<PageChangeCallback> callbacks = new ArrayList<>();

    public PagerSwipeRestListener(SmartViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
    }

    public void addCallback(PageChangeCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(PageChangeCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Requested on every scroll callback so that the enclosing view keeps passing the swipe to
        // the pager.
        this.viewPager.getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onPageSelected(int position) {
        for (PageChangeCallback callback : callbacks) {
            callback.onPageChanged(position);
        }
    }

    public interface PageChangeCallback {
        void onPageChanged(int pos);
    }
}
