/*
 * Builds its pager in code instead of from a layout and feeds it a fixed count of fragment pages,
 * each created from its position. onContinueClicked only finishes the activity.
 */
package com.priraro.newton.mobile.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.priraro.newton.mobile.ui.fragment.IntroductionFragment;

/**
 * Shows the three introduction pages; Continue on the last one ends it.
 */
public class IntroductionActivity extends FragmentActivity {

    private static final int PAGES = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        // FragmentPagerAdapter places and tags its fragments by the container id, so the pager
        // needs one; generateViewId gives an id that can't clash with layout ids.
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Called only when the fragment manager holds no fragment for this position yet;
                // after recreation, existing pages are reused without it.
                return new IntroductionFragment(position);
            }

            @Override
            public int getCount() {
                return PAGES;
            }
        });
        setContentView(pager);
    }

    public void onContinueClicked() {
        finish();
    }
}
