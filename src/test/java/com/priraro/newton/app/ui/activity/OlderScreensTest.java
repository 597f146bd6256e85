/*
 * Drives the older phone screens (splash, series details, episode details and the player) through
 * Robolectric against the feed server started by the Feed rule, checking what each screen lists
 * and where Watch now sends the video. A cast device is announced through the cast.devices system
 * property, and VideoCastManager is a process-wide singleton, so both are reset after every test
 * to keep one test's connection out of the next. Most tests first load the feed through
 * FeedManager, start a screen by its own launch or start method, let the host settle, then read
 * the screen with Ui.
 */
package com.priraro.newton.app.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.priraro.newton.Feed;
import com.priraro.newton.R;
import com.priraro.newton.Ui;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.mobile.ui.activity.MainActivity;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import host.Host;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older-version screens, each started by its own intent or start/launch method. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @Rule
    public final Feed feed = new Feed();

    private final Host host = new Host();

    /**
     * Without this, a test that connected would leave the next one starting already connected;
     * idling runs the work the disconnect posts to the main looper.
     */
    @After
    public void disconnect() {
        System.clearProperty("cast.devices");
        VideoCastManager.getInstance().disconnect();
        shadowOf(getMainLooper()).idle();
    }

    private static void loadFeed() {
        // FeedManager is shared by all tests, so the feed is cleared before the fetch below.
        FeedManager.get().setFeedNull();
        AtomicReference<Boolean> result = new AtomicReference<>();
        FeedManager.get().fetchFeed(result::set);
        // Only non-null is checked, so the wait ends whether the fetch reports success or failure;
        // a failed fetch shows up in the later assertions instead.
        Feed.idleUntil(() -> result.get() != null);
    }

    /** Clicks Watch now and accepts the cellular data warning when it shows. */
    private void watch(Activity screen) {
        // Resetting first means getLatestDialog can only see a dialog this click raised, not a
        // warning left from an earlier watch.
        ShadowDialog.reset();
        Ui.click(screen, host.app().getString(R.string.watch_now));
        // The cellular data warning may or may not appear, so both paths are accepted and a shown
        // one is confirmed with its positive button.
        if (ShadowDialog.getLatestDialog() != null) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        host.settle();
    }

    /**
     * The player shows the title of what it is playing in R.id.title.
     */
    private static String playing(Activity player) {
        return ((TextView) player.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void splashLoadsTheFeedAndOpensHome() {
        // The launcher entry must be the mobile splash activity.
        assertEquals(com.priraro.newton.mobile.ui.activity.SplashScreenActivityMobile.class.getName(),
                Host.launcherIntent(Intent.CATEGORY_LAUNCHER).getComponent().getClassName());
        // With no feed loaded, the splash has to fetch it itself before home can list the series.
        FeedManager.get().setFeedNull();
        host.start(new Intent(host.app(), SplashScreenActivityMobile.class));
        // The first screen reached must be finishing once home is on top.
        assertTrue(host.reached.get(0).isFinishing());
        List<String> texts = Ui.texts(host.top(MainActivity.class));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Small Machines", "The Long Swell")));
    }

    @Test
    public void seriesShowsItsEpisodesAndWatchPlaysThemHereOrOnTheChromecast() {
        // Announces one cast device, "Living Room", for the media route menu to connect to.
        System.setProperty("cast.devices", "Living Room");
        loadFeed();
        SeriesDetailActivity.launch(host.app(), 10);
        host.settle();
        SeriesDetailActivity series = host.top(SeriesDetailActivity.class);
        List<String> texts = Ui.texts(series);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Tide Lines", "The Long Swell", "Kelp Forests")));

        // Not yet connected, so Watch now opens the local player with The Long Swell.
        watch(series);
        assertEquals("The Long Swell", playing(host.top(PlaybackActivity.class)));
        host.back();

        ((Toolbar) series.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.media_route_menu_item, 0);
        // Lets the connection started from the media route menu item complete before Watch now is
        // pressed again.
        host.settle();
        watch(series);
        // Connected, Watch now stays on the series screen instead of opening the player.
        assertTrue(host.top() == series);
        // The whole series goes to the device as a queue of 3 items, and the one loaded is episode
        // 101, The Long Swell, matched by its video URL.
        assertEquals(3, VideoCastManager.getInstance().getMediaQueue().getQueueItems().size());
        assertEquals(((Episode) FeedManager.get().getEpisodeById(101)).getVideoUrl(),
                VideoCastManager.getInstance().getRemoteMediaPlayer().getMediaStatus().getMediaInfo().getContentId());
    }

    /** Connects to the Chromecast from the screen's menu, then the Chromecast leaves the network. */
    private void castThenLoseTheChromecast(Activity screen) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.media_route_menu_item, 0);
        host.settle();
        // The screens below must open while connected to a device that is gone, so the connection
        // has to exist before the property is cleared.
        assertTrue(VideoCastManager.getInstance().isConnected());
        System.clearProperty("cast.devices");
    }

    @Test
    public void detailScreensOpenWhenTheConnectedChromecastHasLeftAndComeBackFromSavedState() {
        System.setProperty("cast.devices", "Living Room");
        loadFeed();
        SeriesDetailActivity.launch(host.app(), 10);
        host.settle();
        castThenLoseTheChromecast(host.top());
        // Series 20 is launched while the connection still points at the missing device; its
        // description must appear exactly once.
        SeriesDetailActivity.launch(host.app(), 20);
        host.settle();
        assertEquals(1, shown(host.top(SeriesDetailActivity.class), "Everyday mechanisms, taken apart and explained."));
        // The device is announced again before recreation, so the restored screen starts with a
        // device present.
        System.setProperty("cast.devices", "Living Room");
        recreate();
        assertEquals(1, shown(host.top(SeriesDetailActivity.class), "Everyday mechanisms, taken apart and explained."));

        castThenLoseTheChromecast(host.top());
        // Episode 102, Kelp Forests, is opened under the series title "Tide Lines".
        EpisodeDetailActivity.start(host.app(), (Episode) FeedManager.get().getEpisodeById(102), "Tide Lines");
        host.settle();
        assertEquals(1, shown(host.top(EpisodeDetailActivity.class), "Kelp Forests"));
        recreate();
        assertEquals(1, shown(host.top(EpisodeDetailActivity.class), "Kelp Forests"));
    }

    private static long shown(Activity screen, String text) {
        // Counts exact matches, so 1 means the text is shown and not repeated.
        return Ui.texts(screen).stream().filter(text::equals).count();
    }

    /** The top screen is recreated from its saved state, as after the process was ended in the background. */
    private void recreate() {
        // The last entry of the stack is the top screen.
        host.stack.get(host.stack.size() - 1).recreate();
        host.settle();
    }

    @Test
    public void episodeShowsItsSuggestionsAndWatchPlaysIt() {
        loadFeed();
        EpisodeDetailActivity.start(host.app(), (Episode) FeedManager.get().getEpisodeById(102), "Tide Lines");
        host.settle();
        List<String> texts = Ui.texts(host.top(EpisodeDetailActivity.class));
        // The episode page lists its own title, its episode label and the series' other episodes.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Kelp Forests", "Episode 2", "The Long Swell", "Night Fishing")));
        // Kelp Forests must not appear a second time, for example among the other episodes as
        // well.
        assertEquals(1, texts.stream().filter("Kelp Forests"::equals).count());

        watch(host.top());
        PlaybackActivity player = host.top(PlaybackActivity.class);
        assertEquals("Kelp Forests", playing(player));
        // The player was handed the video address in the extra_url extra.
        assertTrue(player.getIntent().hasExtra("extra_url"));
    }

    /** Ticks never-ask-again in the cellular data warning and leaves it with back: Watch now still warns. */
    private static void neverAskAgainThenBack(Activity screen) {
        ShadowDialog.reset();
        Ui.click(screen, screen.getString(R.string.watch_now));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticks never-ask-again, then back dismisses the warning without the positive button, so
        // the choice must not be kept.
        warning.findViewById(R.id.checkbox).performClick();
        warning.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // Reset again so again can only be a dialog raised by the second click.
        ShadowDialog.reset();
        Ui.click(screen, screen.getString(R.string.watch_now));
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != null && again.isShowing());
        // Cancelled so the next screen's check starts with no dialog open.
        again.cancel();
    }

    @Test
    public void cellularWarningLeftWithBackAsksAgain() {
        loadFeed();
        SeriesDetailActivity.launch(host.app(), 10);
        host.settle();
        neverAskAgainThenBack(host.top());
        EpisodeDetailActivity.start(host.app(), (Episode) FeedManager.get().getEpisodeById(102), "Tide Lines");
        host.settle();
        neverAskAgainThenBack(host.top());
    }

    @Test
    public void playerPlaysItsPlaylistInTurnEachFromItsStartAndClosesAtTheEnd() {
        loadFeed();
        // Items 201 and 202 are Clockwork (196 s) and Bicycles (228 s), played in that order.
        host.start(PlaybackActivity.createPlaylistIntent(host.app(), new ArrayList<>(Arrays.asList(201, 202))));
        PlaybackActivity player = host.top(PlaybackActivity.class);
        assertEquals("Clockwork", playing(player));
        // The progress wheel is hidden once Clockwork is playing.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.progress_wheel).getVisibility());

        // Paused and resumed 100 s into Clockwork (196 s): Bicycles (228 s) still starts at 0.
        shadowOf(getMainLooper()).idleFor(100, TimeUnit.SECONDS);
        // The pause and resume fall 100 s into Clockwork; 100 s more reach 200 s, past its 196 s,
        // so Bicycles has started about 4 s earlier.
        host.stack.get(0).pause().resume();
        shadowOf(getMainLooper()).idleFor(100, TimeUnit.SECONDS);
        host.settle();
        assertEquals("Bicycles", playing(player));
        // Bicycles from 0 has run about 154 s of its 228 s, so the player must still be on top;
        // had it resumed at Clockwork's 100 s, it would be at 254 s and already closed.
        shadowOf(getMainLooper()).idleFor(150, TimeUnit.SECONDS);
        host.settle();
        assertTrue(host.top() == player);
        // 90 s more bring Bicycles to about 244 s, past its end, and the player must close,
        // leaving no screen.
        shadowOf(getMainLooper()).idleFor(90, TimeUnit.SECONDS);
        host.settle();
        assertTrue(host.stack.isEmpty());
    }
}
