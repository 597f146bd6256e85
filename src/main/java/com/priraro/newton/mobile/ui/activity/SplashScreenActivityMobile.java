/*
 * Splash screen for phones and tablets. On a TV device it passes the series and episode extras on
 * to the TV splash and closes. Otherwise it first asks App Invites for a pending invitation, then
 * loads the feed. When the feed arrives it starts MainActivity, optionally with a detail screen on
 * top for media picked from a deep link, the launch extras or a shortcut. The selectedMedia field
 * is shared by handleShortcut and buildIntents, and backPressed stops a late feed result from
 * launching anything. A failed load shows a dialog that either retries or closes the screen.
 */
package com.priraro.newton.mobile.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;

import com.priraro.newton.App;
import com.priraro.newton.R;
import com.priraro.newton.common.analytics.firebase.FirebaseProvider;
import com.priraro.newton.common.api.AlertCallback;
import com.priraro.newton.common.event.MessageEvent;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.ui.SplashScreenActivity;
import com.priraro.newton.common.utils.AppUtils;
import com.priraro.newton.common.utils.LogUtils;
import com.priraro.newton.tv.ui.activity.SplashScreenActivityTV;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements AlertCallback for the feed error dialog and OnConnectionFailedListener for the
 * auto-managed App Invites client.
 */
public class SplashScreenActivityMobile extends SplashScreenActivity implements AlertCallback, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built only on non-TV devices; enableAutoManage ties its connect and disconnect to this
     * activity's start and stop.
     */
    private GoogleApiClient apiClient;
    /**
     * Set by handleShortcut before buildIntents runs. It is kept over the serie_id/episode_id
     * extras, but a parsed deep link replaces it.
     */
    private MediaObject selectedMedia;
    /**
     * Set once the user leaves, so a feed callback arriving afterwards neither launches screens
     * nor shows the retry dialog.
     */
    private boolean backPressed = false;

    /**
     * Starts the splash with no extras; the overload below copies any given extras into the launch
     * intent.
     */
    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, Bundle extras) {
        Intent launchIntent = new Intent(context, SplashScreenActivityMobile.class);
        if (extras != null) {
            launchIntent.putExtras(extras);
        }
        context.startActivity(launchIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launcher onCreate time is recorded before super.onCreate, so the base class setup
        // falls inside the measured start.
        AppStartTrace.setLauncherActivityOnCreateTime("com.priraro.newton.mobile.ui.activity.SplashScreenActivityMobile");
        super.onCreate(savedInstanceState);

        // To check if current app is mobile or tv
        if (App.isTelevision()) {
            Intent tvIntent = new Intent(this, SplashScreenActivityTV.class);

            // Only non-empty ids are copied, so the TV splash sees the same extras as a mobile
            // launch would.
            String seriesId = getIntent().getStringExtra("serie_id");
            String episodeId = getIntent().getStringExtra("episode_id");
            if (!TextUtils.isEmpty(seriesId)) {
                tvIntent.putExtra("serie_id", seriesId);
            }
            if (!TextUtils.isEmpty(episodeId)) {
                tvIntent.putExtra("episode_id", episodeId);
            }

            startActivity(tvIntent);
            // Finishing keeps this mobile splash out of the back stack behind the TV splash.
            finish();
        } else {
            // App Invites client
            apiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .enableAutoManage(this, this /* OnConnectionFailedListener */)
                    .addApi(AppInvite.API)
                    .build();

            // The continuation runs whether or not an invitation was found; only the deep_link
            // extra differs.
            checkInvitation(new Runnable() {
                @Override
                public void run() {
                    // When the app is already running underneath, closing returns the user to that
                    // task instead of reloading the feed.
                    if (shouldSkipSplash()) {
                        finish();
                    } else {
                        FeedManager.get().fetchFeed(new FeedManager.DataCallback() {
                            @Override
                            public void notify(boolean onSuccess) {
                                onFeedLoaded(onSuccess);
                            }
                        });

                        // The isTablet resource picks the platform label sent with the splash
                        // event.
                        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                        FirebaseProvider.get().trackSplashScreen(isTablet ? "android_tablet" : "android_mobile");
                    }
                }
            });
        }
    }

    private void launchIntents() {
        // startActivities stacks the intents in order, so with two intents the detail screen sits
        // on top of MainActivity.
        Intent[] intents = buildIntents(getIntent());
        startActivities(intents);
        finish();
    }

    private boolean shouldSkipSplash() {
        Intent intent = getIntent();

        // Check if it's already being called from a Launcher and any extras
        return !isTaskRoot() &&
                AppUtils.hasLauncherContent(intent) &&
                !AppUtils.hasNotificationContent(intent) &&
                !AppUtils.hasDeeplinkContent(intent);
    }

    private void checkInvitation(final Runnable onContinue) {
        // The invitation's deep link is stored on this activity's own intent so buildIntents can
        // find it after the feed has loaded.
        AppInvite.AppInviteApi.getInvitation(apiClient, this, true)
                .setResultCallback(new ResultCallback<AppInviteInvitationResult>() {

                    @Override
                    public void onResult(@NonNull AppInviteInvitationResult result) {
                        // Store the invitation's deep link so the intents built later can use it
                        if (result.getStatus().isSuccess()) {
                            Intent intent = result.getInvitationIntent();
                            Uri deepLink = Uri.parse(AppInviteReferral.getDeepLink(intent));
                            // Stored as a Parcelable Uri; buildIntents reads it back with
                            // getParcelable under the same key.
                            getIntent().putExtra("deep_link", deepLink);
                        }

                        onContinue.run();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Cancelling the fetch alone is not relied on: the flag set next also guards onFeedLoaded
        // if a result still arrives.
        FeedManager.get().cancel();

        backPressed = true;
        super.onBackPressed();
    }

    @Override
    public void showAlertDialog() {
        // Showing a dialog on a finishing activity can throw, and a feed callback may arrive after
        // the screen is closing.
        if (!isFinishing()) {
            progressWheel.setVisibility(View.INVISIBLE);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_feed_error_message);
            builder.setPositiveButton(R.string.dialog_feed_error_try, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    FeedManager.get().fetchFeed(new FeedManager.DataCallback() {
                        @Override
                        public void notify(boolean onSuccess) {
                            onFeedLoaded(onSuccess);
                        }
                    });
                    // The wheel hidden when the dialog opened is shown again while the retry runs.
                    progressWheel.setVisibility(View.VISIBLE);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    SplashScreenActivityMobile.this.finish();
                }
            });
            final AlertDialog dialog = builder.create();
            // Not cancelable, so the user must pick retry or cancel and the screen is never left
            // idle with no dialog.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Chooses the media to open from the deep_link extra, or else from the serie_id/episode_id
     * extras. It returns MainActivity alone, or MainActivity followed by the detail screen.
     */
    private Intent[] buildIntents(Intent intent) {
        Intent[] intents;
        String seriesId;
        String episodeId = null;

        if (intent.hasExtra("deep_link")) {
            Uri deepLink = intent.getExtras().getParcelable("deep_link");
            // The path begins with "/", so the first segment is empty. For "/12/345", segments are
            // ["", "12", "345"]: series 12, episode 345. A link without a path has no segments.
            List<String> segments = deepLink.getPath() != null ? Arrays.asList(deepLink.getPath().split("/")) : Collections.<String>emptyList();

            // A path of "/" splits to no segments, and an empty path gives a single empty segment;
            // both open only MainActivity.
            if (segments.size() < 2) {
                return new Intent[]{createIntent(0)};
            }

            seriesId = segments.get(1);

            // A segment that is not a number is no id, so that link too opens only MainActivity.
            try {
                selectedMedia = FeedManager.get().getSeriesById(Integer.parseInt(seriesId));

                if (segments.size() > 2) {
                    episodeId = segments.get(2);

                    // With a third segment the episode lookup replaces the series lookup. For
                    // "/12/345" the result is episode 345, not series 12.
                    selectedMedia = FeedManager.get().getEpisodeById(Integer.parseInt(episodeId));
                }
            } catch (NumberFormatException e) {
                return new Intent[]{createIntent(0)};
            }

            // The dynamic link open is tracked with the media title, or with null when the lookup
            // found nothing.
            FirebaseProvider.get().eventTrackOpenDynamicLink(selectedMedia != null ? selectedMedia.getTitle() : null);
        } else {
            seriesId = intent.getStringExtra("serie_id");
            episodeId = intent.getStringExtra("episode_id");
        }

        // Only the extras path reaches this block without a selection, unless a shortcut already
        // set one. An episode id wins when both ids are present, and an episode id without a
        // series id is ignored.
        if (selectedMedia == null) {
            if (!TextUtils.isEmpty(seriesId) && !TextUtils.isEmpty(episodeId)) {
                int id = Integer.parseInt(episodeId);
                selectedMedia = FeedManager.get().getEpisodeById(id);
            } else if (!TextUtils.isEmpty(seriesId)) {
                int id = Integer.parseInt(seriesId);
                selectedMedia = FeedManager.get().getSeriesById(id);
            }
        }

        if (selectedMedia != null) {
            // MainActivity comes first so that going back from the detail screen lands on it.
            intents = new Intent[]{createIntent(0), createIntent(1)};

            intents[1].putExtra("arg_selected_media", selectedMedia);
        } else {
            intents = new Intent[]{createIntent(0)};
        }

        return intents;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The failure is logged, and a short snackbar message is posted on the default EventBus
        // for whichever subscriber displays it.
        LogUtils.LOGD("SplashScreen", "Failed to connect GoogleApiClient: " + connectionResult.getErrorMessage());
        EventBus.getDefault().post(new MessageEvent(getString(R.string.google_play_services_error), Snackbar.LENGTH_SHORT));
    }

    /**
     * Tag 1 builds the detail screen; 0 and any other value fall through to MainActivity.
     */
    private Intent createIntent(int tag) {
        Intent intent;
        switch (tag) {
            case 1:
                intent = new Intent(this, DetailPagerRestActivity.class);
                break;

            case 0:
            default:
                intent = new Intent(this, MainActivity.class);
                break;
        }
        // CLEAR_TOP removes activities above an existing instance of the target in its task, so
        // relaunching does not pile up copies.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private void handleShortcut() {
        Intent intent = getIntent();
        Set<String> categories = intent.getCategories();
        // App shortcuts exist from API 25 (N_MR1), and a launch with no categories cannot come
        // from a shortcut.
        if (categories == null || categories.size() == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }

        ShortcutManager shortcutManager = (ShortcutManager) getSystemService(Context.SHORTCUT_SERVICE);
        if (categories.contains("latest_video")) {
            // Reporting the use lets the launcher rank the shortcut; the latest episode then
            // becomes the media for buildIntents.
            shortcutManager.reportShortcutUsed("latest_video");
            selectedMedia = FeedManager.get().getLatestEpisode();
        }
    }

    /**
     * A success starts the launch, a failure shows the retry dialog, and neither happens once back
     * was pressed.
     */
    private void onFeedLoaded(boolean onSuccess) {
        if (onSuccess && !backPressed) {
            handleShortcut();
            launchIntents();
        } else if (!backPressed) {
            showAlertDialog();
        }
    }

    @Override
    protected void onResume() {
        // Records the launcher onResume time for the app start trace before the base class runs.
        AppStartTrace.setLauncherActivityOnResumeTime("com.priraro.newton.mobile.ui.activity.SplashScreenActivityMobile");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the launcher onStart time for the app start trace before the base class runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.priraro.newton.mobile.ui.activity.SplashScreenActivityMobile");
        super.onStart();
    }
}
