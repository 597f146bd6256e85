/*
 * Launch screen for the TV build. It starts a feed fetch as soon as it is created. When the fetch
 * succeeds, it rebuilds the global search index through the content resolver and opens the main
 * screen, stacking a detail screen on top when the launch intent names an episode or series. A
 * failed fetch opens a guided step screen whose result either retries the fetch or closes this
 * screen. The back handler and the fetch callback share the backPressed flag, so a result that
 * arrives after the user has left does nothing.
 */
package com.priraro.newton.tv.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.priraro.newton.R;
import com.priraro.newton.common.analytics.firebase.FirebaseProvider;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.model.Series;
import com.priraro.newton.common.ui.SplashScreenActivity;
import com.priraro.newton.tv.ui.data.VideoContract;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SplashScreenActivityTV extends SplashScreenActivity {

    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult; both
     * places must use this same constant.
     */
    private static final int REQUEST_GUIDED_STEP = 1;
    /**
     * Set by onBackPressed and never cleared; onFeedFetched reads it to drop any fetch result that
     * arrives after the user left.
     */
    private boolean backPressed = false;

    public static void start(Context context) {
        startWithExtras(context, null);
    }

    /**
     * Extras, when given, are copied onto the intent so onFeedFetched can later read serie_id and
     * episode_id from getIntent(); a null bundle starts the screen with no target media.
     */
    public static void startWithExtras(Context context, Bundle extras) {
        Intent splashIntent = new Intent(context, SplashScreenActivityTV.class);
        if (extras != null) {
            splashIntent.putExtras(extras);
        }
        context.startActivity(splashIntent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Reported before super.onCreate, and the same class name string is passed in onStart and
        // onResume so the trace ties the three lifecycle times to this launcher screen.
        AppStartTrace.setLauncherActivityOnCreateTime("com.priraro.newton.tv.ui.activity.SplashScreenActivityTV");
        super.onCreate(bundle);
        // The callback hands the fetch outcome to onFeedFetched, the same path a retry from the
        // guided step takes.
        FeedManager.get().fetchFeed(new FeedManager.DataCallback() {
            @Override
            public void notify(boolean success) {
                onFeedFetched(success);
            }
        });
        FirebaseProvider.get().trackSplashScreen("android_tv");
    }

    /**
     * Opens the guided step screen; its result decides whether the feed is fetched again
     * or the splash screen is closed.
     */
    private void openGuidedStep() {
        Intent intent = new Intent(this, GuidedStepActivity.class);
        intent.putExtra("query_extra", "feed");
        startActivityForResult(intent, REQUEST_GUIDED_STEP);
    }

    /**
     * Cancels the running feed fetch and marks the screen as left, so a late feed
     * result does not open any further screen.
     */
    @Override
    public void onBackPressed() {
        FeedManager.get().cancel();
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK retries the fetch and RESULT_CANCELED closes the splash; any other result code
        // leaves this screen open with nothing running.
        if (requestCode == REQUEST_GUIDED_STEP) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            } else if (resultCode == Activity.RESULT_OK) {
                FeedManager.get().fetchFeed(new FeedManager.DataCallback() {
                    @Override
                    public void notify(boolean success) {
                        onFeedFetched(success);
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the provider's series and video tables from the feed FeedManager now holds. Both
     * tables are cleared first, so anything dropped from the feed also drops out of search. Each
     * table is then filled by one bulkInsert call, which the provider runs inside one transaction
     * per table.
     */
    private void refreshSearchIndex() {

        getContentResolver().delete(VideoContract.VideoEntry.videoUri, null, null);
        getContentResolver().delete(VideoContract.SeriesEntry.seriesUri, null, null);

        List<ContentValues> episodesToInsert = new ArrayList<>();
        List<ContentValues> seriesToInsert = new ArrayList<>();

        List<Series> series = FeedManager.get().getSeries();

        for (Series s : series) {

            // Series with id -1 get no series row, yet their episodes below are still indexed.
            if (s.getId() != -1) {
                ContentValues serieValues = new ContentValues();

                serieValues.put(SearchManager.SUGGEST_COLUMN_TEXT_1, s.getTitle());
                serieValues.put(SearchManager.SUGGEST_COLUMN_TEXT_2, s.getDescription());
                serieValues.put("serie_id", s.getId());

                seriesToInsert.add(serieValues);
            }

            // Also, assemble episode information for the Leanback global search.
            for (Episode e : s.getEpisodes()) {

                // Placeholder episodes are left out of the video table entirely.
                if (e.isSeriesPlaceholder()) {
                    continue;
                }
                // Keys must equal the video table's column names; the SearchManager constants hold
                // names such as suggest_text_1, which the schema spells out, and most columns are
                // NOT NULL, so each of these values has to be present for the row to be stored.
                ContentValues values = new ContentValues();
                values.put("episode_id", e.getId());
                values.put(SearchManager.SUGGEST_COLUMN_TEXT_1, e.getTitle());
                values.put(SearchManager.SUGGEST_COLUMN_TEXT_2, e.getDescription());
                values.put("video_url", e.getVideoUrl());
                values.put(SearchManager.SUGGEST_COLUMN_CONTENT_TYPE, e.getMimeType());
                values.put(SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR, e.getProductionYear());
                values.put(SearchManager.SUGGEST_COLUMN_DURATION, e.getDuration());
                values.put(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE, e.getCardImage());
                values.put("detail_img_url", e.getThumbImage());
                values.put("logo_url", e.getSponsorLogoImage());


                values.put("bg_image_url", e.getBackgroundImage());
                values.put(SearchManager.SUGGEST_COLUMN_INTENT_ACTION, getResources().getString(R.string.global_search));
                values.put("category", getResources().getString(R.string.alt_app_name));
                values.put("series_id", e.getSeriesId());
                values.put("series_title", e.getSeriesTitle());
                // The column is INTEGER, so the boolean is stored as 1 or 0.
                values.put("show_as_banner", (e.isShowAsBanner() ? 1 : 0));
                values.put("episode_index", e.getSubtitle());
                values.put("created_at", e.getArticleDate());


                episodesToInsert.add(values);
            }
        }

        getContentResolver().bulkInsert(
                VideoContract.SeriesEntry.seriesUri,
                seriesToInsert.toArray(new ContentValues[seriesToInsert.size()])
        );

        getContentResolver().bulkInsert(
                VideoContract.VideoEntry.videoUri,
                episodesToInsert.toArray(new ContentValues[episodesToInsert.size()])
        );
    }

    /**
     * Type 1 builds the DetailActivity intent and any other value the MainActivity intent. Both
     * get NEW_TASK and CLEAR_TOP, so if that screen already runs in the task, the screens above it
     * are closed.
     */
    private Intent buildTargetIntent(int type) {
        // Decide whether to start the DetailActivity or the MainActivity
        Intent result;
        switch (type) {
            case 1:
                result = new Intent(this, DetailActivity.class);
                break;
            default:
                result = new Intent(this, MainActivity.class);
                break;
        }
        result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return result;
    }

    /**
     * Handles the outcome of every fetch, whether from onCreate or from a retry after the guided
     * step. Success leads to indexing and navigation, failure leads to the guided step, and
     * neither happens once back was pressed.
     */
    private void onFeedFetched(boolean success) {

        if (success && !backPressed) {
            refreshSearchIndex();

            // The ids arrive as strings and must be decimal integers, since parseInt throws on
            // anything else. An episode id wins when both are set: serie_id "4" with episode_id
            // "12" loads episode 12.
            String sId = getIntent().getStringExtra("serie_id");
            String eId = getIntent().getStringExtra("episode_id");

            // An episode id loads the episode, a series id alone the series.
            // Otherwise, or if the media cannot be found, mediaToLoad stays null.
            MediaObject mediaToLoad = null;
            if (!TextUtils.isEmpty(eId)) {
                mediaToLoad = FeedManager.get().getEpisodeById(Integer.parseInt(eId));
            }
            else if (!TextUtils.isEmpty(sId)){
                mediaToLoad = FeedManager.get().getSeriesById(Integer.parseInt(sId));
            }

            // Open the detail screen on top of the main screen if there's media to show.
            // If not, all we need to do is start the MainActivity
            if (mediaToLoad != null) {
                Intent parentIntent = buildTargetIntent(0);
                Intent targetIntent = buildTargetIntent(1);

                targetIntent.putExtra("arg_selected_media", mediaToLoad);

                // Started together, the main screen sits under the detail screen, so backing out
                // of the detail lands on the main screen instead of leaving the app.
                startActivities(new Intent[]{parentIntent, targetIntent});
            }
            else {
                startActivity(buildTargetIntent(0));
            }
            // The splash closes on every successful path so it does not stay in the back stack.
            finish();
        }
        else if (!backPressed){
            openGuidedStep();
        }
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.priraro.newton.tv.ui.activity.SplashScreenActivityTV");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.priraro.newton.tv.ui.activity.SplashScreenActivityTV");
        super.onStart();
    }

}
