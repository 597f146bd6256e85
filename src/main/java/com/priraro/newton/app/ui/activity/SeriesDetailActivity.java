package com.priraro.newton.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.priraro.newton.R;
import com.priraro.newton.app.ui.fragment.SeriesDetailFragment;
import com.priraro.newton.mobile.ui.activity.BaseCastActivity;

/**
 * Activity displaying details of a series.
 */
public class SeriesDetailActivity extends BaseCastActivity {

  /**
   * Launch activity for a series
   * @param context context
   * @param seriesId series id
   */
  public static void launch(final Context context, int seriesId) {
    // The id goes under "arg_series"; the fragment created in onCreate gets no arguments here.
    Intent i = new Intent(context, SeriesDetailActivity.class);
    i.putExtra("arg_series", seriesId);
    context.startActivity(i);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_series_detail);
    // A recreate that restores saved state gets its detail fragment back, so one is added only on
    // a fresh create.
    if (savedInstanceState == null) {
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      // The "detail" tag is how onBackPressed and onConfigurationChanged find this fragment again.
      ft.add(R.id.details_fragment, new SeriesDetailFragment(), "detail");
      ft.commit();
    }
  }

  /**
   * Overrides the cast availability change listener
   * @param castPresent Cast availability boolean
   */
  @Override
  public void onCastAvailableChanged(boolean castPresent) {
    if (castPresent) {
      // The toolbar is moved back into view so the cast hint is visible.
      updateCastButton();
      ((Toolbar) findViewById(R.id.toolbar)).setTranslationY(0);
    }
    else if (autoHideHelper != null) {
      // The cast listener can report before the menu has created the hint.
      autoHideHelper.hide();
    }
  }

  @Override
  public void onBackPressed() {
    // Tracking runs before super, while the fragment is still attached.
    SeriesDetailFragment detailFragment = (SeriesDetailFragment)
        getSupportFragmentManager().findFragmentByTag("detail");
    if (detailFragment != null) {
      detailFragment.trackSession();
    }
    super.onBackPressed();
  }

  /**
   * Replaces the detail fragment when the configuration changes
   * @param newConfig config
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    // Runs only for configuration changes this activity handles itself. The fragment is rebuilt
    // under the same tag so later lookups still find it.
    ft.replace(R.id.details_fragment, new SeriesDetailFragment(), "detail");
    ft.commitAllowingStateLoss();
    super.onConfigurationChanged(newConfig);
  }
}
