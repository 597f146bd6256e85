/*
 * Assigns three views from the activity's layout to its fields in the constructor and sets them
 * back to null in unbind.
 */
package com.priraro.newton.app.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priraro.newton.R;

/**
 * ButterKnife view binding for the surface activity
 */
public class PlaybackActivity_ViewBinding<T extends PlaybackActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PlaybackActivity_ViewBinding(T target, View source) {
    this.target = target;

    // These lookups throw IllegalStateException when the id is missing from source or, for the
    // typed ones, when the view has another class; the quoted string names the field in that
    // message.
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.bottomOverview = Utils.findRequiredView(source, R.id.bottom_overview, "field 'bottomOverview'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.root = null;
    target.toolbar = null;
    target.bottomOverview = null;

    this.target = null;
  }
}
