/*
 * Reaches PlaybackOverlayActivity from a card's details and works its controls fragment, whose
 * first adapter item is the PlaybackControlsRow read for total, current and buffered times.
 * Host.settle advances the looper clock with real time, so longer settles let the player move on.
 * The tests cover progress, fast forward and pause, series skips, the subtitle list with its focus
 * and stored choice, leaving with the list open, and Back followed by Resume.
 */
package com.priraro.newton.tv.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.priraro.newton.Feed;
import com.priraro.newton.R;
import com.priraro.newton.Ui;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.player.ExoVideoPlayer;
import com.priraro.newton.common.utils.Prefs;
import com.priraro.newton.tv.ui.activity.MainActivity;
import com.priraro.newton.tv.ui.activity.PlaybackOverlayActivity;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TV playback from the details' actions: controls, progress, skips, subtitles, Back and Resume. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class PlaybackControlFragmentTest {

    @Rule
    public final Feed feed = new Feed();

    private final Host host = new Host();

    @Before
    public void clearFeed() {
        FeedManager.get().setFeedNull();
    }

    /** Opens the card's details from the TV home, clicks the action and returns the controls row. */
    private PlaybackControlsRow play(String card, String action) {
        // Launches only when nothing is open, so a second call in the same test starts from
        // whatever is on top, which is the home after Back.
        if (host.stack.isEmpty()) {
            host.start(Host.launcherIntent(Intent.CATEGORY_LEANBACK_LAUNCHER));
        }
        Ui.click(host.top(), card);
        host.settle();
        Ui.click(host.top(), action);
        // Uses a shorter quiet time than the default, capped at five seconds, which gives the
        // player time to start before the row is read.
        host.settle(1000, 5000);
        // The cast assumes item 0 is the controls row; top(PlaybackOverlayActivity.class) throws
        // if another screen is on top.
        return (PlaybackControlsRow) fragment().getAdapter().get(0);
    }

    private PlaybackControlFragment fragment() {
        return (PlaybackControlFragment) host.top(PlaybackOverlayActivity.class).getFragmentManager()
                .findFragmentById(R.id.playback_controls_fragment);
    }

    private void click(String text) {
        Ui.click(host.top(), text);
        host.settle(500, 2000);
    }

    @Test
    public void watchNowPlaysWithAdvancingProgress() {
        PlaybackControlsRow row = play("Kelp Forests", "Watch now");
        List<String> texts = Ui.texts(host.top());
        assertTrue(texts.toString(), texts.containsAll(List.of("Kelp Forests", "Episode 2", "Rewind", "Pause", "Fast Forward")));
        assertFalse(texts.contains("Skip Next"));
        // 242000 ms is four minutes and two seconds.
        assertEquals(242000, row.getTotalTime());
        int time = row.getCurrentTime();
        host.settle(500, 1000);
        assertTrue(row.getCurrentTime() > time);
        assertTrue(row.getBufferedProgress() > row.getCurrentTime());

        time = row.getCurrentTime();
        click("Fast Forward");
        // Each Fast Forward moves the position at least 15 seconds on.
        assertTrue(row.getCurrentTime() >= time + 15000);
        click("Pause");
        time = row.getCurrentTime();
        host.settle(500, 1000);
        assertTrue(Ui.texts(host.top()).contains("Play"));
        // The paused position stays within 100 ms across another half second of settling.
        assertEquals(time, fragment().getCurrentPosition(), 100);
    }

    @Test
    public void seriesSkipsWithButtonsAndShoulderKeys() {
        play("3 episodes", "Watch now");
        // Skip buttons appear for the series, unlike the single episode above, and the series
        // starts at this episode.
        assertTrue(Ui.texts(host.top()).containsAll(List.of("The Long Swell", "Skip Previous", "Skip Next")));
        click("Skip Next");
        assertTrue(Ui.texts(host.top()).contains("Kelp Forests"));
        // R1 skips forward and L1 back: The Long Swell, then Kelp Forests, then Night Fishing,
        // then Kelp Forests again.
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1));
        host.settle(500, 2000);
        assertTrue(Ui.texts(host.top()).contains("Night Fishing"));
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1));
        host.settle(500, 2000);
        assertTrue(Ui.texts(host.top()).contains("Kelp Forests"));
    }

    @Test
    public void subtitlesChoiceApplies() {
        play("The Long Swell", "Watch now");
        click("Subtitles");
        assertTrue(Ui.texts(host.top()).containsAll(List.of("English", "Disable")));
        ViewGroup controls = (ViewGroup) fragment().getView();
        // While the subtitle list is open, the controls block focus from reaching their children;
        // a choice restores FOCUS_AFTER_DESCENDANTS.
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, controls.getDescendantFocusability());
        click("English");
        assertFalse(Ui.texts(host.top()).contains("Disable"));
        assertEquals("English", Prefs.getString("default_track_name", ""));
        // The player is read from the fragment's private field, and renderer index 2 must carry an
        // override after the choice.
        MappingTrackSelector selector = ((ExoVideoPlayer) ReflectionHelpers.getField(fragment(), "player")).getTrackSelector();
        assertNotNull(selector.getSelectionOverride(2, selector.getCurrentMappedTrackInfo().getTrackGroups(2)));
        assertEquals(ViewGroup.FOCUS_AFTER_DESCENDANTS, controls.getDescendantFocusability());
    }

    @Test
    public void subtitlesLeftOpenWaitWhileAwayAndGoWithTheirScreen() {
        play("The Long Swell", "Watch now");
        click("Subtitles");
        // Home, past the overlay's timeout, and back to the player
        ActivityController<?> player = host.stack.get(host.stack.size() - 1);
        player.pause().stop().saveInstanceState(new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        // The list must still be open after the player comes back, although the overlay's timeout
        // passed while it was stopped.
        player.restart().resume();
        assertTrue(Ui.texts(host.top()).contains("Disable"));
        host.back();
        // Back with the list open closes the player; six more idle seconds must still leave the
        // home on top.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void backClosesTheDetailsAndResumeStartsWhereItLeft() {
        play("Kelp Forests", "Watch now");
        click("Fast Forward");
        click("Fast Forward");
        // Two skips of at least 15 s each put the position past 30 s.
        assertTrue(fragment().getCurrentPosition() > 30000);
        host.back();
        assertTrue(host.top() instanceof MainActivity);
        // Leaving logs a pause_video analytics event, which is found through ShadowLog's
        // FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("logEvent pause_video")));

        PlaybackControlsRow row = play("Kelp Forests", "Resume");
        // Resume starts from where the earlier playback left off, past 30 s, and not from the
        // beginning.
        assertTrue(row.getCurrentTime() > 30000);
    }
}
