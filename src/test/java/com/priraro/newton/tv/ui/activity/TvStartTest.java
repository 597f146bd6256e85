/*
 * Launches the TV app through Host and checks where each path ends. The leanback launcher goes
 * through the splash to MainActivity's shelves and fills VideoContract's episode and series
 * tables; the phone launcher with ids reaches the episode's details; cards and suggestions open
 * details; watching offline shows a dialog; a stopped feed brings retry and cancel.
 */
package com.priraro.newton.tv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.priraro.newton.Feed;
import com.priraro.newton.R;
import com.priraro.newton.Ui;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.tv.ui.data.VideoContract;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import host.Host;
import host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The TV's start: the splash loads the feed and the index, the home shows the shelves, a card its details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvStartTest {

    @Rule
    public final Feed feed = new Feed();

    private final Host host = new Host();

    @Before
    public void clearFeed() {
        // FeedManager.get() returns one shared instance, so without this step a feed loaded by an
        // earlier test would be reused and no launch would load it again.
        FeedManager.get().setFeedNull();
    }

    private void launch() {
        host.start(Host.launcherIntent(Intent.CATEGORY_LEANBACK_LAUNCHER));
    }

    /**
     * Counts all rows at the URI with no projection or filter, closing the cursor afterwards.
     */
    private int rows(android.net.Uri uri) {
        try (Cursor c = host.app().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void launchShowsTheShelvesAndIndexesTheCatalog() {
        launch();
        // reached keeps every activity created, so index 0 shows the launch went through the
        // splash, although the home is now on top.
        assertTrue(host.reached.get(0) instanceof SplashScreenActivityTV);
        List<String> texts = Ui.texts(host.top(MainActivity.class));
        assertTrue(texts.toString(), texts.containsAll(List.of("Small Machines", "Tide Lines", "All series",
                "The Long Swell", "Episode 1", "3 episodes")));
        assertEquals(6, rows(VideoContract.VideoEntry.videoUri));
        assertEquals(2, rows(VideoContract.SeriesEntry.seriesUri));
        assertTrue(host.app().getContentResolver().getType(VideoContract.SeriesEntry.seriesUri)
                .startsWith("vnd.android.cursor.dir/"));
    }

    @Test
    public void phoneLauncherHandsTheIdsToTheTvSplash() {
        host.start(Host.launcherIntent(Intent.CATEGORY_LAUNCHER).putExtra("serie_id", "10").putExtra("episode_id", "102"));
        // Index 1 rather than 0: the activity declared for LAUNCHER is created first and hands
        // over to the TV splash.
        assertEquals(SplashScreenActivityTV.class, host.reached.get(1).getClass());
        assertTrue(Ui.texts(host.top(DetailActivity.class)).contains("Kelp Forests"));
        // Back from the details lands on the home, so the splash put MainActivity below them.
        host.back();
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void cardOpensItsDetailsAndASuggestionItsOwn() {
        launch();
        Ui.click(host.top(), "Kelp Forests");
        host.settle();
        List<String> texts = Ui.texts(host.top(DetailActivity.class));
        assertTrue(texts.toString(), texts.containsAll(List.of("Kelp Forests", "Episode 2",
                "Underwater woods and what lives in them.", "Watch now", "More episodes", "Night Fishing")));
        Ui.click(host.top(), "Night Fishing");
        host.settle();
        assertTrue(Ui.texts(host.top(DetailActivity.class)).contains("Episode 3"));
        // With the home below, two entries mean the suggestion's details took the place of the
        // first ones instead of stacking on them.
        assertEquals(2, host.stack.size());
    }

    @Test
    public void leavingTheDetailsBeforeTheirEpisodeArrives() throws Exception {
        launch();
        Ui.click(host.top(), "Kelp Forests");
        host.settle();
        // The feed goes down first so that the socket below can bind its port.
        feed.stop();
        // A socket that accepts nothing holds the suggestion's episode request until it closes.
        try (ServerSocket held = new ServerSocket(Start.feedPort(), 50, InetAddress.getLoopbackAddress())) {
            Ui.click(host.top(), "Night Fishing");
            host.settle();
            assertTrue(Ui.texts(host.top(DetailActivity.class)).contains("Episode 3"));
            // Back is pressed while the request still hangs; closing the socket then fails it, and
            // the settle after it checks that the home is still left on top.
            host.back();
        }
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void watchOfflineOpensTheConnectionDialog() {
        launch();
        Ui.click(host.top(), "Kelp Forests");
        host.settle();
        ConnectivityManager cm = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info is how the shadow reports that there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Ui.click(host.top(), "Watch now");
        host.settle();
        assertTrue(Ui.texts(host.top(GuidedStepActivity.class)).contains(host.app().getString(R.string.dialog_connectivity_title)));
        Ui.click(host.top(), "OK");
        host.settle();
        assertTrue(host.top() instanceof DetailActivity);
    }

    @Test
    public void failedFeedOffersRetryAndCancel() throws Exception {
        feed.stop();
        launch();
        assertTrue(Ui.texts(host.top(GuidedStepActivity.class)).contains(host.app().getString(R.string.dialog_feed_error_message)));
        // Restarting the feed before Try again lets the reload succeed and reach the home.
        feed.start();
        Ui.click(host.top(), "Try again");
        host.settle();
        assertTrue(host.top() instanceof MainActivity);

        FeedManager.get().setFeedNull();
        feed.stop();
        // A second Host is a new device: its constructor pauses the first host's resumed home, so
        // only the new launch reacts to the failing feed.
        Host again = new Host();
        again.start(Host.launcherIntent(Intent.CATEGORY_LEANBACK_LAUNCHER));
        Ui.click(again.top(), "Cancel");
        again.settle();
        // Cancel leaves no screen at all on the new device.
        assertTrue(again.stack.isEmpty());
    }
}
