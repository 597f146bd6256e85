package com.priraro.newton.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.priraro.newton.R;
import com.priraro.newton.app.ui.fragment.EpisodeDetailFragment;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.mobile.ui.activity.BaseCastActivity;

public class EpisodeDetailActivity extends BaseCastActivity {

    public static final String EXTRA_EPISODE_ID = "arg_episode_id";
    /**
     * Despite its key, this extra carries the series title, and it is only added when the title is
     * not null.
     */
    public static final String EXTRA_SERIE_TITLE = "arg_serie_id";
    private static final String DETAIL_FRAGMENT_TAG = "detail";
    private Fragment detailFragment;

    public static void start(Context context, Episode episode, String serieTitle) {
        Intent intent = new Intent(context, EpisodeDetailActivity.class);
        intent.putExtra(EXTRA_EPISODE_ID, episode.getId());
        if (serieTitle != null)
            intent.putExtra(EXTRA_SERIE_TITLE, serieTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_episode_detail);

        // A recreate that restores saved state gets its detail fragment back, so one is added only
        // on a fresh create.
        if (savedInstanceState == null) {
            detailFragment = new EpisodeDetailFragment();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.details_fragment, detailFragment, DETAIL_FRAGMENT_TAG);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onCastAvailableChanged(boolean available) {
        // This can run from onCreateOptionsMenu, so the toolbar view must already be in the layout
        // by then. The cast listener can report earlier, before the menu has created the hint.
        if (available) {
            updateCastButton();
            ((Toolbar) findViewById(R.id.toolbar)).setTranslationY(0f);
        } else if (autoHideHelper != null)
            autoHideHelper.hide();
    }

    @Override
    public void onBackPressed() {
        // The tag lookup returns null if no detail fragment is attached, so tracking is skipped in
        // that case.
        EpisodeDetailFragment fragment = (EpisodeDetailFragment) getSupportFragmentManager().findFragmentByTag(DETAIL_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.trackScreen();
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Swaps in a fresh detail fragment under the same tag so its layout follows the new
        // configuration.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragmentNew = new EpisodeDetailFragment();
        fragmentTransaction.replace(R.id.details_fragment, fragmentNew, DETAIL_FRAGMENT_TAG);
        fragmentTransaction.commitAllowingStateLoss();
        super.onConfigurationChanged(newConfig);
    }
}
