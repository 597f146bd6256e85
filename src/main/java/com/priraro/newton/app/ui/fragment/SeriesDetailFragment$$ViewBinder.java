package com.priraro.newton.app.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.priraro.newton.R;

/**
 * ButterKnife binder that looks up each view by id and casts it into the fragment's field.
 */
public class SeriesDetailFragment$$ViewBinder<T extends SeriesDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails with a message naming the field if the id is missing from the
    // inflated layout. The layout is fragment_episode_detail, so it must contain every id listed
    // here.
    view = finder.findRequiredView(source, R.id.background, "field 'backgroundImage'");
    target.backgroundImage = finder.castView(view, R.id.background, "field 'backgroundImage'");
    view = finder.findRequiredView(source, R.id.thumbnail, "field 'thumbnail'");
    target.thumbnail = finder.castView(view, R.id.thumbnail, "field 'thumbnail'");
    view = finder.findRequiredView(source, R.id.playPauseButton, "field 'playButton'");
    target.playButton = finder.castView(view, R.id.playPauseButton, "field 'playButton'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.suggestedVideosTitle, "field 'suggestedVideosTitle'");
    target.suggestedVideosTitle = finder.castView(view, R.id.suggestedVideosTitle, "field 'suggestedVideosTitle'");
    view = finder.findRequiredView(source, R.id.sponsorLogo, "field 'sponsorLogo'");
    target.sponsorLogo = finder.castView(view, R.id.sponsorLogo, "field 'sponsorLogo'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Nulls every bound view so the fragment does not hold onto a destroyed view hierarchy. Each
   * field added to bind must be cleared here as well.
   */
  @Override public void unbind(T target) {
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
  }
}
