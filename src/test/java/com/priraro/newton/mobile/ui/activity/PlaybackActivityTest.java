package com.priraro.newton.mobile.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;

import com.priraro.newton.Feed;
import com.priraro.newton.R;
import com.priraro.newton.Ui;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.utils.Prefs;
import com.priraro.newton.mobile.googlecast.MediaDataProvider;
import com.priraro.newton.mobile.ui.adapter.StatePagerRestAdapter;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Host;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone player, started from a detail page's buttons or with the intents the page builds, after the launcher start. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {

    @Rule
    public final Feed feed = new Feed();

    private final Host host = new Host();

    @Before
    public void home() {
        // Every test starts at home with the feed loaded again.
        FeedManager.get().setFeedNull();
        host.start(Host.launcherIntent(Intent.CATEGORY_LAUNCHER));
    }

    private static Episode episode(int id) {
        return (Episode) FeedManager.get().getEpisodeById(id);
    }

    private Intent media(MediaInfo info) {
        return PlaybackActivity.createMediaIntent(host.app(), Utils.mediaInfoToBundle(info));
    }

    /** Opens the player as mDF does and waits until the stream is ready. */
    private PlaybackActivity play(Intent intent) {
        host.open(intent.putExtra("extra_sender", "Tide Lines"), -1);
        PlaybackActivity player = host.top(PlaybackActivity.class);
        ready(player);
        return player;
    }

    /** Waits until the player is ready (the spinner it shows while buffering is gone). */
    private static void ready(PlaybackActivity player) {
        shadowOf(getMainLooper()).idle();
        // The spinner turns INVISIBLE, not GONE, when the stream is ready, so the check is for
        // that value.
        Feed.idleUntil(() -> player.findViewById(R.id.progress_wheel).getVisibility() == View.INVISIBLE);
    }

    /** Opens the tile's pager and swipes to the item. */
    private void open(String tile, int item) {
        Ui.click(host.top(), tile);
        host.settle();
        // Swipes with the pager's default animation; settle lets it finish.
        host.top(DetailPagerRestActivity.class).smartViewPager.setCurrentItem(item);
        host.settle();
    }

    /** The button on the page shown. */
    private View button(int id) {
        DetailPagerRestActivity pager = host.top(DetailPagerRestActivity.class);
        return ((StatePagerRestAdapter) pager.smartViewPager.getAdapter()).findSelectedFragment().getView().findViewById(id);
    }

    /** Presses the page's button, says OK to the cellular warning it shows first and waits for the player (settling briefly, so it has hardly played). */
    private PlaybackActivity press(int id) {
        button(id).performClick();
        // Cellular warnings stay enabled in these tests, so every play press shows this dialog
        // first.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.app().getString(R.string.dialog_warning_cell_data),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(100, 30000);
        PlaybackActivity player = host.top(PlaybackActivity.class);
        ready(player);
        return player;
    }

    private static void run(int seconds) {
        shadowOf(getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    private static void click(PlaybackActivity player, int id) {
        player.findViewById(id).performClick();
    }

    private static String text(PlaybackActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** The position the controls show, in seconds (a tap brings hidden controls back). */
    private static int seconds(PlaybackActivity player) {
        // Idles first so the time text is current. It taps only when the controls are not visible.
        shadowOf(getMainLooper()).idle();
        if (player.findViewById(R.id.mediaController).getVisibility() != View.VISIBLE) {
            click(player, R.id.surface_view);
        }
        String[] time = text(player, R.id.currentTime).split(":");
        // For example, "01:32" gives 1 * 60 + 32 = 92.
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    @Test
    public void playsAnEpisodeWithItsControls() {
        open("The Long Swell", 0);
        // A "never ask again" tick left with back is undone, as with Cancel.
        button(R.id.playPauseButton).performClick();
        // Ticking "never ask again" and then cancelling must leave the warning enabled.
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.checkbox).performClick();
        warning.cancel();
        shadowOf(getMainLooper()).idle();
        assertTrue(Prefs.get().showCellularDataDialog());
        PlaybackActivity player = press(R.id.playPauseButton);
        View frame = player.findViewById(R.id.video_frame);
        // The frame is 16:9 with up to one pixel of rounding: width 1080 gives 607.5, read as 607.
        assertEquals(frame.getWidth() * 9 / 16, frame.getHeight(), 1);
        int start = seconds(player);
        run(3);
        assertEquals(start + 3, seconds(player));
        assertTrue(Ui.texts(player).containsAll(List.of("The Long Swell", "Episode 1", "03:05")));

        // After 9 s without input the controls are hidden.
        run(6);
        assertEquals(View.GONE, player.findViewById(R.id.mediaController).getVisibility());
        click(player, R.id.surface_view);
        assertEquals(View.VISIBLE, player.findViewById(R.id.mediaController).getVisibility());

        click(player, R.id.playPauseButton);
        int paused = seconds(player);
        run(4);
        assertEquals(paused, seconds(player));
        click(player, R.id.playPauseButton);
        click(player, R.id.fastForwardButton);
        // Fast forward and rewind each move by 15 s.
        assertEquals(paused + 15, seconds(player));
        click(player, R.id.rewindButton);
        assertEquals(paused, seconds(player));
        SeekBar bar = (SeekBar) player.findViewById(R.id.seekBar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        // 92 s is 500/1000 of the 185 s (03:05) length, rounded down.
        assertEquals(92, seconds(player));
    }

    @Test
    public void playsASeriesEpisodeAfterEpisode() {
        open("The Long Swell", 3);
        PlaybackActivity player = press(R.id.playPauseButton);
        assertEquals("The Long Swell", text(player, R.id.title));
        assertEquals(View.VISIBLE, player.findViewById(R.id.skipToNextButton).getVisibility());
        // 186 s runs past the 185 s first episode, so the next one starts by itself.
        run(186);
        ready(player);
        assertEquals("Kelp Forests", text(player, R.id.title));
        click(player, R.id.skipToNextButton);
        ready(player);
        assertEquals("Night Fishing", text(player, R.id.title));
        click(player, R.id.skipToPreviousButton);
        ready(player);
        assertEquals("Kelp Forests", text(player, R.id.title));
        run(20);
        // After 20 s into an episode, "previous" restarts it at 0 rather than going back.
        click(player, R.id.skipToPreviousButton);
        assertEquals("Kelp Forests", text(player, R.id.title));
        assertEquals(0, seconds(player));

        click(player, R.id.skipToNextButton);
        ready(player);
        // 302 s plays past the last episode, so the player finishes and the pager comes back.
        run(302);
        assertTrue(player.isFinishing());
        host.settle();
        assertTrue(host.top() instanceof DetailPagerRestActivity);
    }

    private static ViewGroup tracks() {
        // The latest dialog is the subtitle track list the subtitles button opened.
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_root);
    }

    private static String checked(ViewGroup tracks) {
        // Gives the first checked track's label, or null when none is checked.
        for (int i = 0; i < tracks.getChildCount(); i++) {
            if (((CheckedTextView) tracks.getChildAt(i)).isChecked()) {
                return ((CheckedTextView) tracks.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void subtitlesAreChosenAndRemembered() {
        PlaybackActivity player = play(PlaybackActivity.createPlaylistIntent(host.app(), 10));
        click(player, R.id.subtitlesButton);
        ViewGroup tracks = tracks();
        assertEquals(2, tracks.getChildCount());
        assertEquals("Disable", checked(tracks));
        tracks.getChildAt(1).performClick();
        // The chosen track's name is stored, and later players use it.
        assertEquals("English", Prefs.getString("default_track_name", ""));
        click(player, R.id.subtitlesButton);
        assertEquals("English", checked(tracks()));
        click(player, R.id.skipToNextButton);
        ready(player);
        // The next item has no subtitle track, so the button is hidden.
        assertEquals(View.GONE, player.findViewById(R.id.subtitlesButton).getVisibility());

        host.back();
        // A fresh player for another episode must preselect the remembered track.
        player = play(media(MediaDataProvider.toMediaInfo(episode(101))));
        click(player, R.id.subtitlesButton);
        assertEquals("English", checked(tracks()));
        tracks().getChildAt(0).performClick();
        click(player, R.id.subtitlesButton);
        assertEquals("Disable", checked(tracks()));
        // Choosing Disable stores "unknown", not "Disable".
        assertEquals("unknown", Prefs.getString("default_track_name", ""));
    }

    @Test
    public void leavingAfter30sStoresWhereToResume() {
        open("The Long Swell", 0);
        press(R.id.playPauseButton);
        // 20 s is too short to store a resume point; the 40 s below is long enough.
        run(20);
        host.back();
        assertFalse(button(R.id.resumeButton).isShown());
        PlaybackActivity player = press(R.id.playPauseButton);
        run(40);
        int left = seconds(player);
        host.back();
        assertTrue(button(R.id.resumeButton).isShown());

        player = press(R.id.resumeButton);
        assertEquals(left, seconds(player), 1);
        run(10);
        // A full pause, stop, restart and resume must keep the position, within a second.
        host.stack.get(host.stack.size() - 1).pause().stop().restart().resume();
        ready(player);
        assertEquals(left + 10, seconds(player), 1);
    }

    @Test
    public void aDownloadedEpisodePlaysFromItsFile() throws Exception {
        Episode episode = episode(101);
        File file = new File(host.app().getFilesDir(), "101.mp4");
        // The file is fetched while the feed server still runs. The server is stopped before
        // playing, so only the local copy can play.
        try (InputStream in = new URL(episode.getDirectDownload()).openStream()) {
            Files.copy(in, file.toPath());
        }
        episode.setLocalVideo(file.getPath());
        feed.stop();
        try {
            PlaybackActivity player = play(media(MediaDataProvider.toMediaInfo(episode)));
            run(1);
            assertEquals("03:05", text(player, R.id.endTime));
        } finally {
            // The local video is deleted even when the assertion fails.
            episode.deleteLocalVideo();
        }
    }

    /** An episode whose stream is at the given URL. */
    private Intent stream(String url) {
        Episode episode = episode(103);
        episode.setVideoUrl(url);
        return media(MediaDataProvider.toMediaInfo(episode));
    }

    private static boolean streamError() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && "This video could not be played."
                .equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aMissingOrStalledStreamShowsTheStreamError() throws Exception {
        // This URL gives no playable stream, so the player logs an error. The dialog comes 21 s
        // after that error.
        host.open(stream("http://localhost:8787/hls/999/master.m3u8"), -1);
        PlaybackActivity player = host.top(PlaybackActivity.class);
        Feed.idleUntil(() -> ShadowLog.getLogsForTag("ExoVideoPlayer").stream().anyMatch(l -> l.msg.startsWith("onPlayerError")));
        run(21);
        assertTrue(streamError());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(host.top() instanceof MainActivity);

        // Port 0 takes any free port. The socket accepts connections but never answers, so the
        // player keeps buffering.
        try (ServerSocket stalled = new ServerSocket(0)) {
            host.open(stream("http://localhost:" + stalled.getLocalPort() + "/master.m3u8"), -1);
            player = host.top(PlaybackActivity.class);
            run(21);
            // After 21 s a stalled stream still shows the spinner and no error. The error comes by
            // 31 s.
            assertFalse(streamError());
            assertEquals(View.VISIBLE, player.findViewById(R.id.progress_wheel).getVisibility());
            run(10);
            assertTrue(streamError());
        }
    }

    @Test
    public void skippingFromAStalledItemGivesTheNextOneItsFullWait() throws Exception {
        // Both playlist items stall on the same silent socket.
        try (ServerSocket stalled = new ServerSocket(0)) {
            for (int id : new int[]{101, 102}) {
                FeedManager.get().getEpisodeById(10, id).setVideoUrl("http://localhost:" + stalled.getLocalPort() + "/master.m3u8");
            }
            host.open(PlaybackActivity.createPlaylistIntent(host.app(), 10), -1);
            PlaybackActivity player = host.top(PlaybackActivity.class);
            run(25);
            click(player, R.id.skipToNextButton);
            // 35 s after the start and 10 s after the skip there is no error yet, so the wait
            // restarts on skip.
            run(10);
            assertFalse(streamError());
            run(21);
            assertTrue(streamError());
        }
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Only logged events with an item_id are kept, as "name id".
            Matcher event = Pattern.compile("logEvent (\\w+) .*item_id=(\\d+)").matcher(item.msg);
            if (event.find()) {
                events.add(event.group(1) + " " + event.group(2));
            }
        }
        return events;
    }

    @Test
    public void playSegmentsCompleteAndStopAreReported() {
        PlaybackActivity player = play(PlaybackActivity.createPlaylistIntent(host.app(), 10));
        // 186 s completes episode 101 (185 s) and moves to 102. Back then pauses 102.
        run(186);
        ready(player);
        run(2);
        host.back();
        List<String> expected = List.of("play_video 101", "video_progress_25 101", "video_progress_50 101",
                "video_progress_75 101", "complete_video 101", "play_video 102", "pause_video 102");
        // Logged events may lag, so this waits for at least the expected count. The exact
        // comparison then fails on any extra event.
        Feed.idleUntil(() -> events().size() >= expected.size());
        assertEquals(expected, events());
    }
}
