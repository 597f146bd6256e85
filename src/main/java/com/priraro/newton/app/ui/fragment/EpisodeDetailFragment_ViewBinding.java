/*
 * Looks up fourteen views of the episode detail layout by id and stores each in the matching field
 * of the fragment given to the constructor; unbind nulls all fourteen and drops the fragment. A
 * binding can be unbound only once: calling unbind again throws IllegalStateException.
 */
package com.priraro.newton.app.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priraro.newton.R;

/**
 * T lets the same binding fill the fields of any subclass of EpisodeDetailFragment.
 */
public class EpisodeDetailFragment_ViewBinding<T extends EpisodeDetailFragment> implements Unbinder {
  protected T target;

  @UiThread
  public EpisodeDetailFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Field names need not match ids: the view with id background goes into backgroundImage. Each
    // lookup throws IllegalStateException if the id is absent from source or the view is not of
    // the given class, and the message names the field.
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.background, "field 'backgroundImage'", ImageView.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    // The playPauseButton view must be a Button, or binding fails here before any later field is
    // set.
    target.playButton = Utils.findRequiredViewAsType(source, R.id.playPauseButton, "field 'playButton'", Button.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.suggestedVideosTitle = Utils.findRequiredViewAsType(source, R.id.suggestedVideosTitle, "field 'suggestedVideosTitle'", TextView.class);
    target.sponsorLogo = Utils.findRequiredViewAsType(source, R.id.sponsorLogo, "field 'sponsorLogo'", ImageView.class);
    target.episodeIndex = Utils.findRequiredViewAsType(source, R.id.episodeIndex, "field 'episodeIndex'", TextView.class);
    target.suggestedVideosWrapper = Utils.findRequiredViewAsType(source, R.id.suggestedVideosWrapper, "field 'suggestedVideosWrapper'", LinearLayout.class);
    target.detailWrapper = Utils.findRequiredViewAsType(source, R.id.detailWrapper, "field 'detailWrapper'", PercentRelativeLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.detailContainer = Utils.findRequiredViewAsType(source, R.id.detailContainer, "field 'detailContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran for this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.backgroundImage = null;
    target.thumbnail = null;
    target.playButton = null;
    target.title = null;
    target.subtitle = null;
    target.recyclerView = null;
    target.suggestedVideosTitle = null;
    target.sponsorLogo = null;
    target.episodeIndex = null;
    target.suggestedVideosWrapper = null;
    target.detailWrapper = null;
    target.toolbar = null;
    target.scrollView = null;
    target.detailContainer = null;

    // Clearing target is what makes a second unbind call fail at the check above.
    this.target = null;
  }
}
