package com.priraro.newton.app.ui.activity;

import android.os.Bundle;
import android.view.Menu;

import com.priraro.newton.R;
import com.priraro.newton.app.AppSession;
import com.priraro.newton.common.a.AnalyticsTracker;
import com.priraro.newton.common.a.EventTracker;
import com.priraro.newton.common.b.EpisodeSelectedEvent;
import com.priraro.newton.common.b.SeriesSelectedEvent;
import com.priraro.newton.common.c.ContentRepository;
import com.priraro.newton.common.f.Logger;
import com.priraro.newton.common.model.Episode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseCastActivity {

    private static final String tag = MainActivity.class.getSimpleName();
    private boolean visible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The deep-link extras use -1 to mean absent, so an id of -1 can never be opened.
        Logger.log(tag, "On create");
        super.onCreate(savedInstanceState);
        int serieId = getIntent().getIntExtra("serie_id", -1);
        int episodeId = getIntent().getIntExtra("episode_id", -1);
        // An episode needs both ids; a series id on its own opens the series screen instead.
        if (episodeId != -1 && serieId != -1) {
            ContentRepository contentRepository = ContentRepository.getInstance();
            Episode episode = contentRepository.getEpisode(serieId, episodeId);
            // An unknown episode is skipped quietly, and the main screen still loads.
            if (episode != null) {
                EpisodeDetailActivity.start(this, episode, episode.getSeries().getTitle());
            }
        } else if (serieId != -1) {
            SeriesDetailActivity.start(this, serieId);
        }
        // The detail screen is started before this layout is set, so it opens on top of the main
        // activity.
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onCastAvailabilityChanged(boolean available) {
        // When available but not visible, the state is only recorded in castAvailable and no hint
        // is shown.
        if (available && visible) {
            showCastHint();
        } else if (available) {
            castAvailable = true;
        } else {
            castAvailable = false;
        }
    }

    @Override
    protected void onResume() {
        Logger.log(tag, "On resume");
        super.onResume();
        // The bus subscription lasts only from resume to pause, so selection events that arrive
        // while paused are not received.
        EventBus.a().a(this);
        AppSession.getInstance().setCurrentScreen("home");
    }

    @Override
    protected void onPause() {
        Logger.log(tag, "On pause");
        super.onPause();
        EventBus.a().b(this);
    }

    @Subscribe
    public void onEvent(EpisodeSelectedEvent evt) {
        Logger.log(tag, "Episode selected event received");
        EpisodeDetailActivity.start(this, evt.getEpisode(), null);
        EventTracker.getInstance(this).trackEpisodeSelected("mobile", evt.getEpisode().getTitle(), AppSession.getInstance().getCurrentScreen());
        AnalyticsTracker.getInstance(this).trackEpisodeSelected("mobile", evt.getEpisode().getSeries().getTitle(),
                evt.getEpisode().getSeries().getId(), evt.getEpisode().getTitle(), evt.getEpisode().getId(), AppSession.getInstance().getCurrentScreen());
    }

    @Subscribe
    public void onEvent(SeriesSelectedEvent evt) {
        Logger.log(tag, "Series selected event received");
        SeriesDetailActivity.start(this, evt.getSeries().getId());
        EventTracker.getInstance(this).trackSeriesSelected("mobile", evt.getSeries().getTitle(), AppSession.getInstance().getCurrentScreen());
        AnalyticsTracker.getInstance(this).trackSeriesSelected("mobile", evt.getSeries().getTitle(), evt.getSeries().getId(), AppSession.getInstance().getCurrentScreen());
    }

    public void setScreenVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base method already reports availability once, so this runs a second check on the
        // same menu item.
        super.onCreateOptionsMenu(menu);
        onCastAvailabilityChanged(mediaRouteMenuItem.isVisible());
        return true;
    }
}
