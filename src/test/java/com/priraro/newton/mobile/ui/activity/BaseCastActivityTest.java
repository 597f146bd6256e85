/*
 * Robolectric tests that drive the phone app with one cast device present and check what reaches
 * the cast manager. Before each test the app is launched from the launcher with no feed kept in
 * FeedManager, a device named in the cast.devices system property, and the cellular-data dialog
 * off. After each test the device is deselected and the property cleared, because both the
 * VideoCastManager singleton and System properties outlive a single test. The tests chain the
 * helpers in the order a user would act: connect with tapCast, open a tile's pager, press a page
 * button, let looper time pass, then disconnect.
 */
package com.priraro.newton.mobile.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.priraro.newton.Feed;
import com.priraro.newton.R;
import com.priraro.newton.Ui;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.utils.Prefs;
import com.priraro.newton.mobile.app.ChromecastOmnituresManager;
import com.priraro.newton.mobile.ui.adapter.StatePagerRestAdapter;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Casting to a Chromecast from the phone app: the cast button and hint, casting from a page and from the player, analytics and Resume. */
@RunWith(RobolectricTestRunner.class)
public class BaseCastActivityTest {

    /**
     * JUnit applies rules around the Before and After methods, so whatever Feed sets up is already
     * in place when launch runs and is still in place during noDevices.
     */
    @Rule
    public final Feed feed = new Feed();

    private final Host host = new Host();
    /**
     * getInstance returns the companion library's process-wide singleton, which is the same object
     * the app under test uses. Its connection state therefore carries from one test to the next
     * unless noDevices resets it.
     */
    private final VideoCastManager cast = VideoCastManager.getInstance();

    @Before
    public void launch() {
        // Dropping any feed left in FeedManager by an earlier test makes each test start from the
        // same empty state.
        FeedManager.get().setFeedNull();
        // The property is set before host.start so the device already exists when the first screen
        // builds its cast button, which buttonAndHintShowWithADevice checks straight away.
        System.setProperty("cast.devices", "Living Room");
        // This keeps a cellular-data prompt from appearing between a tap and the playback the
        // tests expect.
        Prefs.get().setShowCellularDataDialog(false);
        host.start(Host.launcherIntent(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void noDevices() {
        // Selecting null ends any connection a test left open, so the next test's first tapCast
        // connects rather than disconnects.
        cast.selectDevice(null);
        System.clearProperty("cast.devices");
    }

    private MenuItem item() {
        // The toolbar is looked up on whichever activity is on top at call time, since tests move
        // between home, pager and player.
        return ((Toolbar) host.top().findViewById(R.id.toolbar)).getMenu().findItem(R.id.media_route_menu_item);
    }

    /** Taps the cast button: connects, or disconnects when connected. */
    private void tapCast() {
        ((Toolbar) host.top().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.media_route_menu_item, 0);
        // Idling the main looper runs the work posted by the route action, so cast.isConnected is
        // settled before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DetailPagerRestActivity open(String tile) {
        // The tile is clicked on the current top activity, and the result is read back as the
        // typed top activity after host.settle.
        Ui.click(host.top(), tile);
        host.settle();
        return host.top(DetailPagerRestActivity.class);
    }

    private static View page(DetailPagerRestActivity pager) {
        // The adapter's selected fragment follows swipes, so this reads the page that is showing
        // now. Callers settle or idle first so that page's view exists.
        return ((StatePagerRestAdapter) pager.smartViewPager.getAdapter()).findSelectedFragment().getView();
    }

    private void play(DetailPagerRestActivity pager, int button) {
        page(pager).findViewById(button).performClick();
        host.settle();
    }

    private static void run(int seconds) {
        // idleFor moves the main looper's clock forward by the given time and runs every task due
        // in that span. The tests use this to let playback progress, for example run(20) advances
        // twenty seconds.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    private String remoteTitle() throws Exception {
        // Reads the title from the media the cast manager reports as loaded on the receiver. The
        // checked exceptions of getRemoteMediaInformation are why the tests declare throws
        // Exception.
        return cast.getRemoteMediaInformation().getMetadata().getString(MediaMetadata.KEY_TITLE);
    }

    @Test
    public void buttonAndHintShowWithADevice() throws Exception {
        // The button is visible on home before any connection, because the device exists from
        // launch.
        assertTrue(item().isVisible());
        DetailPagerRestActivity pager = open("Kelp Forests");
        assertTrue(item().isVisible());
        View hint = pager.findViewById(R.id.guideStepContainer);
        assertTrue(hint.isShown());
        // A single ACTION_DOWN at (1, 1) is enough to hide the guide hint.
        hint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(hint.isShown());
        host.back();
        // The second visit shows no hint, so dismissing it is remembered beyond that pager
        // instance.
        assertFalse(open("Kelp Forests").findViewById(R.id.guideStepContainer).isShown());

        tapCast();
        assertTrue(cast.isConnected());
        // While connected, the activity consumes volume-down (dispatchKeyEvent returns true), and
        // the change shows up in the cast volume rather than the phone's volume.
        assertTrue(host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(0.95, cast.getVolume(), 1e-9);
    }

    @Test
    public void backBeforeTheMenuIsBuiltLeavesThePage() {
        Ui.click(host.top(), "Kelp Forests");
        // The click's intent is taken from the shadow application instead of letting host run it,
        // so the pager can be built by hand and stopped right after resume.
        Intent started = shadowOf(host.app()).getNextStartedActivityForResult().intent;
        ActivityController<DetailPagerRestActivity> page = Robolectric.buildActivity(DetailPagerRestActivity.class, started);
        page.create().start().postCreate(null).resume();
        // Back is pressed right after resume, with no further looper idling before it.
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        // The hand-built controller is taken down here because host does not track it.
        page.pause().stop().destroy();
    }

    @Test
    public void playCastsTheEpisodeOrTheSeries() throws Exception {
        // Connecting first means play goes to the device, which is why the pager stays on top
        // instead of a player opening.
        tapCast();
        DetailPagerRestActivity pager = open("Kelp Forests");
        play(pager, R.id.playPauseButton);
        assertTrue(host.top() == pager);
        assertEquals("Kelp Forests", remoteTitle());

        // Item 3 is the series page (Tide Lines in the pager tests). Playing it queues the series'
        // episodes, and the first one in the queue is the one loaded remotely.
        pager.smartViewPager.setCurrentItem(3, true);
        host.settle();
        play(pager, R.id.playPauseButton);
        List<String> queue = new ArrayList<>();
        for (MediaQueueItem item : cast.getMediaQueue().getQueueItems()) {
            queue.add(item.getMedia().getMetadata().getString(MediaMetadata.KEY_TITLE));
        }
        assertEquals(List.of("The Long Swell", "Kelp Forests", "Night Fishing"), queue);
        assertEquals("The Long Swell", remoteTitle());
        // Disconnecting after casting a series leaves replay_title empty, whereas disconnecting
        // during an episode stores a resume point in
        // playAndSegmentsAreReportedAndADisconnectLeavesResume.
        tapCast();
        assertEquals("", Prefs.getString("replay_title", ""));
    }

    @Test
    public void connectingHandsThePlayerOver() throws Exception {
        DetailPagerRestActivity pager = open("Kelp Forests");
        play(pager, R.id.playPauseButton);
        PlaybackActivity player = host.top(PlaybackActivity.class);
        // Waiting for the progress wheel to hide means playback has started, so run(20) advances
        // real playback time.
        Feed.idleUntil(() -> player.findViewById(R.id.progress_wheel).getVisibility() == View.INVISIBLE);
        run(20);
        // Clicking the surface brings up the controls so currentTime holds a readable value.
        player.findViewById(R.id.surface_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The label is split as minutes and seconds, so "0:20" gives 0 * 60 + 20 = 20 seconds.
        String[] time = ((TextView) player.findViewById(R.id.currentTime)).getText().toString().split(":");
        tapCast();
        assertTrue(player.isFinishing());
        assertEquals("Kelp Forests", remoteTitle());
        // getCurrentMediaPosition is in milliseconds. Dividing by 1000 drops the remainder, so the
        // handover must keep the same whole second the player showed.
        assertEquals(Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]), cast.getCurrentMediaPosition() / 1000);
        host.settle();
        // After settling, the finished player is gone and the pager it was opened from is on top
        // again.
        assertTrue(host.top() == pager);
    }

    /** The Firebase events of episode 102 in the cast session. */
    private static List<String> events(String session) {
        List<String> events = new ArrayList<>();
        // Reads Robolectric's captured log for the FirebaseAnalytics tag and keeps only messages
        // for item 102 in the given session.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.contains("item_id=102") && item.msg.contains("session_id=" + session)) {
                // The event name is taken as the second space-separated word of each message.
                events.add(item.msg.split(" ")[1]);
            }
        }
        return events;
    }

    @Test
    public void playAndSegmentsAreReportedAndADisconnectLeavesResume() throws Exception {
        tapCast();
        // The id is read after connecting, so it is the cast session's id that tags the events
        // below.
        String session = ChromecastOmnituresManager.getInstance().getSessionId();
        DetailPagerRestActivity pager = open("Kelp Forests");
        play(pager, R.id.playPauseButton);
        run(65);
        // idleUntil is used because the events may arrive after the run(65) time has already
        // passed.
        Feed.idleUntil(() -> events(session).containsAll(List.of("play_video", "video_progress_25")));
        tapCast();
        // Disconnecting stores the remote position in replay_duration. After 65 seconds of
        // playback it must exceed 65000 ms.
        long resume = Prefs.getLong("replay_duration", 0);
        assertTrue(resume > 65000);
        run(60);
        host.back();
        // After the disconnect, another 60 seconds must not produce a 50% event logged under the
        // session id "na".
        assertFalse(events("na").contains("video_progress_50"));
        pager = open("Kelp Forests");
        View resumeButton = page(pager).findViewById(R.id.resumeButton);
        assertTrue(resumeButton.isShown());
        // Resume is pressed after reconnecting, so the stored position is sent to the device and
        // must match exactly.
        tapCast();
        resumeButton.performClick();
        assertEquals(resume, cast.getCurrentMediaPosition());
    }
}
