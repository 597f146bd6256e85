/*
 * Constructor-time view binder for DetailPagerRestActivity. The constructor looks up eight views
 * by id inside the given source view and writes each one straight into a field of the target.
 * unbind() writes null into the same fields and drops the target. The pair must run in order:
 * binding once, and unbinding at most once.
 */
package com.priraro.newton.mobile.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priraro.newton.mobile.ui.views.SmartViewPager;
import uk.co.androidalliance.edgeeffectoverride.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priraro.newton.R;

/**
 * Binds DetailPagerRestActivity's annotated views from its layout and clears them again on unbind.
 */
public class DetailPagerRestActivity_ViewBinding<T extends DetailPagerRestActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value marks the bindings as already cleared.
   */
  protected T target;

  @UiThread
  public DetailPagerRestActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is missing from
    // source or the view has another type, so the layout must hold all eight views with these
    // types.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", ViewGroup.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    // Here the id (background) and the field (backgroundImage) differ; the string names the field
    // only for the error message.
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.background, "field 'backgroundImage'", ImageView.class);
    target.suggestedVideosTitle = Utils.findRequiredViewAsType(source, R.id.suggestedVideosTitle, "field 'suggestedVideosTitle'", TextView.class);
    target.suggestedVideosWrapper = Utils.findRequiredViewAsType(source, R.id.suggestedVideosWrapper, "field 'suggestedVideosWrapper'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The detailPager id is bound to the smartViewPager field as the custom pager type.
    target.smartViewPager = Utils.findRequiredViewAsType(source, R.id.detailPager, "field 'smartViewPager'", SmartViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would otherwise null the fields of an already cleared
    // target again without notice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loadingView = null;
    target.toolbar = null;
    target.scrollView = null;
    target.backgroundImage = null;
    target.suggestedVideosTitle = null;
    target.suggestedVideosWrapper = null;
    target.recyclerView = null;
    target.smartViewPager = null;

    // Releases this binding's reference to the activity and arms the guard above.
    this.target = null;
  }
}
