/*
 * Drives the phone app's TV casting through CastManager, the menu item on the home toolbar, its
 * device and casting dialogs, a detail page's Play button, the mini controller and the media
 * notification. TVs are announced through the multiscreen.devices system property and found after
 * the clock advances, and CastManager is a singleton whose connection, playing state and private
 * mediaSession are read directly. Each test launches the app with the cellular warning off, so
 * Play is never stopped by a dialog, and clears the property afterwards so no TV is left for the
 * next test.
 */
package com.priraro.newton.mobile.samsungcast;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.priraro.newton.Feed;
import com.priraro.newton.R;
import com.priraro.newton.Ui;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.utils.Prefs;
import com.priraro.newton.mobile.ui.adapter.StatePagerRestAdapter;
import com.samsung.multiscreen.Service;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Casting to a Samsung TV from the phone app: the TV menu item, its dialogs, playback from a page and its controls. */
@RunWith(RobolectricTestRunner.class)
public class CastManagerTest {

    @Rule
    public final Feed feed = new Feed();

    private final Host host = new Host();
    /**
     * The shared CastManager instance, taken after the launch.
     */
    private CastManager tv;

    @Before
    public void launch() {
        FeedManager.get().setFeedNull();
        Prefs.get().setShowCellularDataDialog(false);
        host.start(Host.launcherIntent(Intent.CATEGORY_LAUNCHER));
        tv = CastManager.getInstance();
    }

    @After
    public void noTvs() {
        // Without this, a TV announced in one test would still be found in the next.
        System.clearProperty("multiscreen.devices");
    }

    private MenuItem item() {
        // The TV menu item stays hidden until a TV has been found.
        return ((Toolbar) host.top().findViewById(R.id.toolbar)).getMenu().findItem(R.id.samsung_cast_menu_item);
    }

    private AlertDialog tap() {
        ((Toolbar) host.top().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.samsung_cast_menu_item, 0);
        // The same item opens the device list while disconnected and the casting dialog while
        // connected.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect() {
        System.setProperty("multiscreen.devices", "Living Room");
        // Advances the clock 15 s so the search can find the announced TV before the list is
        // opened.
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
        AlertDialog devices = tap();
        assertEquals("Living Room", ((Service) devices.getListView().getItemAtPosition(0)).getName());
        shadowOf(devices).clickOnItem(0);
        // Picking the TV does not connect at once; the connection completes only when the looper
        // idles.
        assertFalse(tv.isConnected());
        idle();
    }

    private static Notification notification() {
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9999);
    }

    /** The detail page's mini controller. */
    private SamsungMiniController mini() {
        // The mini controller is found as the parent of its progress bar, so it relies on that
        // layout.
        return (SamsungMiniController) host.top().findViewById(R.id.progressBar).getParent();
    }

    /** Opens the tile's page and presses its Play. */
    private void press(String tile) {
        Ui.click(host.top(), tile);
        host.settle();
        ViewPager pager = (ViewPager) host.top().findViewById(R.id.detailPager);
        ((StatePagerRestAdapter) pager.getAdapter()).findSelectedFragment().getView().findViewById(R.id.playPauseButton).performClick();
    }

    /** Opens the tile's page, presses its Play and waits until the TV plays. */
    private void play(String tile) {
        press(tile);
        // Progress above 0 shows the TV has started playing, not just accepted the load.
        Feed.idleUntil(() -> ((ProgressBar) host.top().findViewById(R.id.progressBar)).getProgress() > 0);
    }

    @Test
    public void discoverAndConnect() {
        assertFalse(item().isVisible());
        connect();
        assertTrue(item().isVisible());
        assertTrue(tv.isConnected());
    }

    @Test
    public void connectFailsWhenTheTvLeavesFirst() {
        System.setProperty("multiscreen.devices", "Living Room");
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
        // The TV is picked, then leaves before the connection can complete.
        shadowOf(tap()).clickOnItem(0);
        System.clearProperty("multiscreen.devices");
        idle();
        assertFalse(tv.isConnected());
        // A failed connection leaves the device list empty, since the TV is gone.
        assertEquals(0, tap().getListView().getCount());
    }

    @Test
    public void playAnEpisode() {
        connect();
        play("The Long Swell");
        assertEquals(View.VISIBLE, mini().getVisibility());
        assertEquals("The Long Swell", mini().titleView.getText().toString());
        assertEquals("The Long Swell", notification().extras.getString(Notification.EXTRA_TITLE));
        // Pausing from the mini controller must reach the TV, the notification and the media
        // session.
        mini().playPauseButton.performClick();
        idle();
        assertFalse(tv.isPlaying());
        // The first notification action turns to "play" while paused.
        assertEquals("play", notification().actions[0].title);
        MediaSessionCompat session = ReflectionHelpers.getField(tv, "mediaSession");
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.getController().getPlaybackState().getState());
    }

    @Test
    public void aLoadTheTvRefusesIsNotShownAsPlaying() {
        connect();
        // Clearing the property after connecting makes the TV refuse the next load.
        System.clearProperty("multiscreen.devices");
        press("The Long Swell");
        idle();
        assertFalse(tv.isPlaying());
        host.back();
        Ui.click(host.top(), "Kelp Forests");
        host.settle();
        // The mini controller stays gone on another page, since nothing is playing.
        assertEquals(View.GONE, mini().getVisibility());
    }

    @Test
    public void nextFromTheNotificationAction() throws Exception {
        connect();
        play("Small Machines");
        // The second notification action is "next".
        assertEquals("next", notification().actions[1].title);
        notification().actions[1].actionIntent.send();
        idle();
        // Next moves to Bicycles, in both the notification title and the mini controller.
        assertEquals("Bicycles", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bicycles", mini().titleView.getText().toString());
    }

    @Test
    public void clearRightAfterNextEndsTheSession() throws Exception {
        connect();
        play("Small Machines");
        Notification shown = notification();
        // Next and then clear, the third action, are both sent from the same notification before
        // idling, so clear arrives while next is still pending.
        shown.actions[1].actionIntent.send();
        shown.actions[2].actionIntent.send();
        idle();
        assertFalse(tv.isConnected());
        // The session must end with no notification, even though next was pending.
        assertNull(notification());
    }

    @Test
    public void disconnect() {
        connect();
        play("The Long Swell");
        AlertDialog dialog = tap();
        // While connected, the dialog is titled with the TV's name and its neutral button
        // disconnects.
        assertEquals("Casting to Living Room", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(tv.isConnected());
        assertNull(notification());
        assertEquals(View.GONE, mini().getVisibility());
        // The menu item stays visible after disconnecting, so a TV can be picked again.
        assertTrue(item().isVisible());

        // The search runs again, and casting goes to the TV chosen next.
        System.setProperty("multiscreen.devices", "Kitchen");
        // Only Kitchen is announced now, so the list must hold it alone, not Living Room as well.
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
        AlertDialog devices = tap();
        assertEquals(1, devices.getListView().getCount());
        assertEquals("Kitchen", ((Service) devices.getListView().getItemAtPosition(0)).getName());
        shadowOf(devices).clickOnItem(0);
        idle();
        host.back();
        play("The Long Swell");
        // Play now goes to Kitchen, the TV picked last.
        assertEquals("Casting to Kitchen", shadowOf(tap()).getTitle().toString());
    }
}
