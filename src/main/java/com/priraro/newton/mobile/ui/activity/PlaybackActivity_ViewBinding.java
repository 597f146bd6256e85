/*
 * Constructor-time view binder for PlaybackActivity. The constructor looks up five views by id
 * inside the given source view and stores them in the target's fields. unbind() nulls those fields
 * and drops the target, and a second unbind throws.
 */
package com.priraro.newton.mobile.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ui.SubtitleView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priraro.newton.R;

/**
 * Binds PlaybackActivity's annotated views from its layout and clears them again on unbind.
 */
public class PlaybackActivity_ViewBinding<T extends PlaybackActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PlaybackActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The surface_subtitles id is bound as an ExoPlayer SubtitleView; a missing id or a different
    // view type stops binding with an exception naming the field.
    target.subtitleView = Utils.findRequiredViewAsType(source, R.id.surface_subtitles, "field 'subtitleView'", SubtitleView.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'surfaceView'", SurfaceView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
    // Bound as a plain View, so any view type in the layout satisfies this id.
    target.bottomOverview = Utils.findRequiredViewAsType(source, R.id.bottom_overview, "field 'bottomOverview'", View.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.subtitleView = null;
    target.surfaceView = null;
    target.toolbar = null;
    target.root = null;
    target.bottomOverview = null;

    this.target = null;
  }
}
