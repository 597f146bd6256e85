/*
 * Home screen activity that opens a detail pager for media chosen from its launch intent or from
 * an event bus selection. onCreate looks up an episode or series from the intent ids and, when one
 * is found, hands it to the same handler the event bus uses, before loading the layout. The
 * subscription lasts only from onResume to onPause. A visibility flag set from outside decides
 * whether cast availability updates the hint or is only stored.
 */
package com.priraro.newton.mobile.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.priraro.newton.R;
import com.priraro.newton.common.event.MediaSelectEvent;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.utils.LogUtils;
import com.priraro.newton.mobile.app.ChromecastOmnituresManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends BaseCastActivity {

    private static final String tag = MainActivity.class.getSimpleName();
    private boolean visible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.LOGD(tag, "On create");
        super.onCreate(savedInstanceState);
        // A missing extra reads as -1, so an episode is looked up only when both ids are present;
        // episode_id 7 without serie_id loads nothing.
        int serieId = getIntent().getIntExtra("serie_id", -1);
        int episodeId = getIntent().getIntExtra("episode_id", -1);
        MediaObject media = null;
        if (episodeId != -1 && serieId != -1) {
            media = FeedManager.get().getEpisodeById(serieId, episodeId);
        } else if (serieId != -1) {
            media = FeedManager.get().getSeriesById(serieId);
        }
        // An unknown id is skipped quietly, and the main screen still loads.
        if (media != null) {
            // A selection with no shelf id, so the handler opens the pager with this one-item
            // list.
            onMediaSelectEvent(new MediaSelectEvent(media, new ArrayList<>(Collections.singletonList(media))));
        }
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onCastAvailableChanged(boolean available) {
        // When available but not visible, the state is only recorded in castEnabled and no hint
        // is shown.
        if (available && visible) {
            updateCastButton();
        } else if (available) {
            castEnabled = true;
        } else {
            castEnabled = false;
        }
    }

    @Override
    protected void onResume() {
        LogUtils.LOGD(tag, "On resume");
        super.onResume();
        // Registering on resume and unregistering on pause limits selection events to the
        // foreground screen.
        EventBus.getDefault().register(this);
        ChromecastOmnituresManager.getInstance().setScreenName("home");
    }

    @Override
    protected void onPause() {
        LogUtils.LOGD(tag, "On pause");
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMediaSelectEvent(MediaSelectEvent event) {
        // Analytics copies of a selection only report the screen view.
        if (event.isAnalyticsEvent()) {
            return;
        }
        LogUtils.LOGD(tag, "Media selected event received");
        // A shelf id of 0 means no shelf, so the event's own list is passed to the pager instead.
        if (event.getShelfId() != 0) {
            DetailPagerRestActivity.startWithShelfId(this, event.getMediaObject(), event.getShelfId());
        } else {
            DetailPagerRestActivity.startWithEpisodeList(this, event.getMediaObject(), event.getEventList());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen answers "redownload" when the feed is gone, so the splash loads it again.
        if (requestCode == 4560 && data != null && data.hasExtra("redownload")) {
            SplashScreenActivityMobile.start(this);
            finish();
        }
    }

    /**
     * Called from outside; onCastAvailableChanged reads it to decide between updating the hint and
     * only storing availability.
     */
    public void setScreenVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The superclass call has already set castMenuItem, so it is non-null here and its
        // visibility is reported again.
        onCastAvailableChanged(castMenuItem.isVisible());
        return true;
    }
}
