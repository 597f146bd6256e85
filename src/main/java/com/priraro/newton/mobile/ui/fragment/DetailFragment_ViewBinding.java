/*
 * Fills DetailFragment's view fields from the views with matching ids under a given root, and
 * clears them again. The constructor looks up each id under source and stores the typed view in
 * its field. unbind sets each of those fields back to null and drops the target, so a second
 * unbind throws IllegalStateException.
 */
package com.priraro.newton.mobile.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priraro.newton.R;
import com.priraro.newton.mobile.ui.views.DownloadSwitch;

public class DetailFragment_ViewBinding<T extends DetailFragment> implements Unbinder {
  protected T target;

  @UiThread
  public DetailFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // quoted field name goes into that message.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.playButton = Utils.findRequiredViewAsType(source, R.id.playPauseButton, "field 'playButton'", Button.class);
    target.resumeButton = Utils.findRequiredViewAsType(source, R.id.resumeButton, "field 'resumeButton'", Button.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.descrition, "field 'description'", TextView.class);
    target.sponsorLogo = Utils.findRequiredViewAsType(source, R.id.sponsorLogo, "field 'sponsorLogo'", ImageView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.disableText = Utils.findRequiredViewAsType(source, R.id.disable_text, "field 'disableText'", TextView.class);
    target.detailWrapper = Utils.findRequiredViewAsType(source, R.id.detailWrapper, "field 'detailWrapper'", PercentRelativeLayout.class);
    target.detailContainer = Utils.findRequiredViewAsType(source, R.id.detailContainer, "field 'detailContainer'", RelativeLayout.class);
    target.downloadSwitch = Utils.findRequiredViewAsType(source, R.id.downloadSwitch, "field 'downloadSwitch'", DownloadSwitch.class);
    target.downloadSwitchText = Utils.findRequiredViewAsType(source, R.id.downloadSwitchText, "field 'downloadSwitchText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // sponsorLogoContainer is not among these fields, so unbind leaves it set.
    target.thumbnail = null;
    target.playButton = null;
    target.resumeButton = null;
    target.title = null;
    target.description = null;
    target.sponsorLogo = null;
    target.subtitle = null;
    target.disableText = null;
    target.detailWrapper = null;
    target.detailContainer = null;
    target.downloadSwitch = null;
    target.downloadSwitchText = null;

    this.target = null;
  }
}
