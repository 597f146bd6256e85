package com.priraro.newton.app.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.priraro.newton.R;

/**
 * ButterKnife view binder for the surface activity
 */
public class PlaybackActivity$$ViewBinder<T extends PlaybackActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // All three views are required, so the layout must contain every one of these ids.
    view = (View) finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = (RelativeLayout) finder.castView(view, R.id.root, "field 'root'");
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = (View) finder.findRequiredView(source, R.id.bottom_overview, "field 'bottomOverview'");
    target.bottomOverview = view;
  }

  @Override
  public void unbind(final T target) {
    // Clears the references taken in bind so the views are not kept alive.
    target.root = null;
    target.toolbar = null;
    target.bottomOverview = null;
  }
}
