/*
 * Sets and clears the fragment's @BindView fields, looking each view up by id in the inflated
 * layout. The constructor fills all five fields and fails if an id is missing or has the wrong
 * view type. unbind nulls those fields and drops its reference to the fragment, so it may run only
 * once: a second call throws IllegalStateException.
 */
package com.priraro.newton.mobile.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priraro.newton.R;

public class MainFragmentGrid_ViewBinding<T extends MainFragmentGrid> implements Unbinder {
    protected T target;

    @UiThread
    public MainFragmentGrid_ViewBinding(T target, View source) {
        this.target = target;

        // The description string names the field in the error raised when the view is missing.
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.fragmentContainer, "field 'scrollView'", RelativeLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.grid_container, "field 'recyclerView'", RecyclerView.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.banner = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'banner'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.scrollView = null;
        target.recyclerView = null;
        target.appBarLayout = null;
        target.toolbar = null;
        target.banner = null;

        // Clearing target lets the check above detect a repeated call.
        this.target = null;
    }
}
