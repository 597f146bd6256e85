package com.priraro.newton.app.ui.fragment;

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

import butterknife.ButterKnife;

import com.priraro.newton.R;

public class EpisodeDetailFragment$$ViewBinder<T extends EpisodeDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string names the field in the error message raised if the view is missing or its type
    // does not match.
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
    view = finder.findRequiredView(source, R.id.episodeIndex, "field 'episodeIndex'");
    target.episodeIndex = finder.castView(view, R.id.episodeIndex, "field 'episodeIndex'");
    view = finder.findRequiredView(source, R.id.suggestedVideosWrapper, "field 'suggestedVideosWrapper'");
    target.suggestedVideosWrapper = finder.castView(view, R.id.suggestedVideosWrapper, "field 'suggestedVideosWrapper'");
    view = finder.findRequiredView(source, R.id.detailWrapper, "field 'detailWrapper'");
    target.detailWrapper = finder.castView(view, R.id.detailWrapper, "field 'detailWrapper'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    // sponsorLogoContainer is not listed here because the fragment looks it up itself with
    // findViewById.
    view = finder.findRequiredView(source, R.id.detailContainer, "field 'detailContainer'");
    target.detailContainer = finder.castView(view, R.id.detailContainer, "field 'detailContainer'");
  }

  /**
   * Clears every bound field so the views can be released. Any use after unbind gets null.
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
    target.episodeIndex = null;
    target.suggestedVideosWrapper = null;
    target.detailWrapper = null;
    target.toolbar = null;
    target.scrollView = null;
    target.detailContainer = null;
  }
}
