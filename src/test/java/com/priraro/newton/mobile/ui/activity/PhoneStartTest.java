/*
 * Robolectric tests of the launcher start, where the splash loads the feed, finishes, and hands
 * over to MainActivity. Each test clears FeedManager so the splash has to load again. Calls to
 * feed.stop and feed.start switch the feed source off and on around the steps meant to fail or
 * succeed. host.reached is read as the ordered list of activities started, and host.stack as those
 * still alive.
 */
package com.priraro.newton.mobile.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.priraro.newton.Feed;
import com.priraro.newton.R;
import com.priraro.newton.Ui;
import com.priraro.newton.common.event.MessageEvent;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.MediaObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import host.Host;
import host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's start: the launcher splash loads the feed and opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStartTest {

    @Rule
    public final Feed feed = new Feed();

    private final Host host = new Host();

    @Before
    public void clearFeed() {
        FeedManager.get().setFeedNull();
    }

    private void launch() {
        host.start(Host.launcherIntent(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void launchShowsTheShelvesOnTheHomeScreen() {
        launch();
        // The splash is the first activity reached and is already finishing once home is shown.
        assertTrue(host.reached.get(0) instanceof SplashScreenActivityMobile);
        assertTrue(host.reached.get(0).isFinishing());
        MainActivity home = host.top(MainActivity.class);
        List<String> texts = Ui.texts(home);
        // Using the texts as the failure message shows everything on screen if the first title is
        // missing.
        assertTrue(texts.toString(), texts.contains("Small Machines"));
        assertTrue(texts.contains("Tide Lines"));
        assertTrue(texts.contains("The Long Swell"));
        assertTrue(texts.contains("Episode 2"));
    }

    @Test
    public void homeShowsMessagesAsSnackbars() {
        launch();
        // The event goes through the default EventBus. Idling the main looper lets home handle it
        // and show the snackbar.
        EventBus.getDefault().post(new MessageEvent("Download finished", -1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Ui.texts(host.top()).contains("Download finished"));
    }

    @Test
    public void failedLoadOffersRetryAndCancel() throws Exception {
        feed.stop();
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app().getString(R.string.dialog_feed_error_message), shadowOf(dialog).getMessage().toString());
        // The progress wheel is hidden while the error dialog is up.
        assertEquals(View.INVISIBLE, host.top().findViewById(R.id.progress_wheel).getVisibility());

        // The feed is restarted before Retry, so the second load succeeds and home opens.
        feed.start();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(host.top() instanceof MainActivity);

        FeedManager.get().setFeedNull();
        feed.stop();
        // A fresh Host gives the second launch an empty stack, so after Cancel the empty stack
        // shows the splash closed without opening anything.
        Host again = new Host();
        again.start(Host.launcherIntent(Intent.CATEGORY_LAUNCHER));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        again.settle();
        assertTrue(again.stack.isEmpty());
    }

    @Test
    public void backDuringTheLoadCancelsItQuietly() throws Exception {
        feed.stop();
        // A server that accepts and never answers keeps the load in flight.
        try (ServerSocket silent = new ServerSocket(Start.feedPort(), 1, InetAddress.getLoopbackAddress())) {
            // The splash is opened directly with open rather than start, and one idle lets it
            // begin the load.
            host.open(Host.launcherIntent(Intent.CATEGORY_LAUNCHER), -1);
            shadowOf(Looper.getMainLooper()).idle();
            // Back while the load hangs must end the splash with no error dialog, having reached
            // only the splash.
            host.back();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(host.stack.isEmpty());
            assertEquals(1, host.reached.size());
        }
        // The try-with-resources has already closed the socket on Start.feedPort() before
        // feed.start runs.
        feed.start();
    }

    @Test
    public void relaunchOntoTheRunningTaskJustFinishes() {
        launch();
        host.start(Host.launcherIntent(Intent.CATEGORY_LAUNCHER));
        assertTrue(host.top() instanceof MainActivity);
        // Three activities are reached: the first splash, home and the second splash, which
        // finishes and leaves home on top.
        assertEquals(3, host.reached.size());
    }

    @Test
    public void emptyFeedGoesBackToTheSplash() {
        launch();
        FeedManager.get().setFeedNull();
        // Resuming home without a feed starts the splash and finishes home.
        host.stack.get(host.stack.size() - 1).pause().resume();
        Intent next = shadowOf(host.app()).peekNextStartedActivity();
        assertEquals(SplashScreenActivityMobile.class.getName(), next.getComponent().getClassName());
        assertTrue(host.top().isFinishing());
    }

    @Test
    public void tileTapOpensTheDetailPager() {
        launch();
        Ui.click(host.top(), "Kelp Forests");
        ShadowActivity.IntentForResult started = shadowOf(host.app()).getNextStartedActivityForResult();
        assertEquals(DetailPagerRestActivity.class.getName(), started.intent.getComponent().getClassName());
        // 4560 is the request code the home screen uses when it starts the pager.
        assertEquals(4560, started.requestCode);
        MediaObject media = started.intent.getParcelableExtra("arg_selected_media");
        assertEquals(102, media.getId());
        // The shelf extra is the id of the feed's second shelf, the one holding the clicked tile.
        assertEquals(FeedManager.get().getShelves().get(1).getShelfId(), started.intent.getIntExtra("arg_selected_shelf", 0));
        assertFalse(started.intent.hasExtra("arg_selected_shelf_abs"));
    }
}
