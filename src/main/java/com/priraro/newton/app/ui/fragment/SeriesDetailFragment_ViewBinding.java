/*
 * Fills ten view fields of the series detail fragment from its layout and nulls them again on
 * unbind. It uses the same ids as the episode detail binding but has no episodeIndex, wrapper or
 * detailContainer lookups, so the series layout must contain these ten ids.
 */
package com.priraro.newton.app.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priraro.newton.R;

/**
 * ButterKnife binding that looks up each view by id and casts it into the fragment's field.
 */
public class SeriesDetailFragment_ViewBinding<T extends SeriesDetailFragment> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the binding is already released.
   */
  protected T target;

  @UiThread
  public SeriesDetailFragment_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws IllegalStateException here, so a layout
    // change that drops one of these views fails at bind time.
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.background, "field 'backgroundImage'", ImageView.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.playButton = Utils.findRequiredViewAsType(source, R.id.playPauseButton, "field 'playButton'", Button.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.suggestedVideosTitle = Utils.findRequiredViewAsType(source, R.id.suggestedVideosTitle, "field 'suggestedVideosTitle'", TextView.class);
    target.sponsorLogo = Utils.findRequiredViewAsType(source, R.id.sponsorLogo, "field 'sponsorLogo'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  /**
   * Nulls every bound view so the fragment does not hold onto a destroyed view hierarchy. Each
   * field bound above must be cleared here as well.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would find target already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.backgroundImage = null;
    target.thumbnail = null;
    target.playButton = null;
    target.title = null;
    target.subtitle = null;
    target.recyclerView = null;
    target.suggestedVideosTitle = null;
    target.sponsorLogo = null;
    target.scrollView = null;
    target.toolbar = null;

    // Releases the fragment so the binding no longer references it.
    this.target = null;
  }
}
