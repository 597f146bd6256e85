/*
 * Exercises episode and series downloads from the download switch on a DetailPagerRestActivity
 * page opened from a launcher tile, running the download services and the feed server inside the
 * test. Each test checks the results the app exposes: the file in DownloadManager's save
 * directory, the episode's downloaded state from FeedManager, the switch text, notification 500
 * for progress and the offline indicators. Every test starts and ends with no feed and no saved
 * downloads for episodes 101 to 103, and most turn the cellular data warning off so flipping the
 * switch starts at once.
 */
package com.priraro.newton.common.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priraro.newton.Feed;
import com.priraro.newton.R;
import com.priraro.newton.Ui;
import com.priraro.newton.common.api.download.DownloadUnit;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.realm.RealmDatabaseImpl;
import com.priraro.newton.common.utils.Prefs;
import com.priraro.newton.common.utils.permissions.Perm;
import com.priraro.newton.mobile.ui.activity.DetailPagerRestActivity;
import com.priraro.newton.mobile.ui.adapter.StatePagerRestAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads switched on and off on a detail page, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public final Feed feed = new Feed();

    private final Host host = new Host();
    /**
     * Set by open and read by page, switchText and the failure checks.
     */
    private DetailPagerRestActivity pager;

    /** No feed, no downloads before and after (the Realm stand-in keeps its rows for the process), storage granted. */
    @Before
    @After
    public void clear() {
        FeedManager.get().setFeedNull();
        for (int id : new int[]{101, 102, 103}) {
            Episode episode = new Episode();
            episode.setId(id);
            // Clearing the local video of each episode removes a download kept from an earlier
            // test.
            RealmDatabaseImpl.get().setLocalVideo(episode, null);
        }
        shadowOf(host.app()).grantPermissions(Perm.EXTERNAL_STORAGE);
    }

    private void open(String tile) {
        // Each test opens its page from the launcher, with the feed loaded afresh since it was
        // cleared.
        host.start(Host.launcherIntent(Intent.CATEGORY_LAUNCHER));
        Ui.click(host.top(), tile);
        host.settle();
        pager = host.top(DetailPagerRestActivity.class);
    }

    private ViewPager pages() {
        return (ViewPager) pager.findViewById(R.id.detailPager);
    }

    private View page() {
        // The page is the selected fragment's view, so after setCurrentItem the switch helpers act
        // on the newly selected page.
        return ((StatePagerRestAdapter) pages().getAdapter()).findSelectedFragment().getView();
    }

    /**
     * Each flip toggles the switch on the selected page: on starts a download, off cancels it or
     * asks to delete one.
     */
    private void flipSwitch() {
        page().findViewById(R.id.downloadSwitch).performClick();
    }

    private String switchText() {
        return ((TextView) page().findViewById(R.id.downloadSwitchText)).getText().toString();
    }

    private static Episode episode(int id) {
        return FeedManager.get().getEpisodeById(10, id);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The texts of the progress notification, or null when it is not shown. */
    private static String progress() {
        // Notification 500 carries the progress; it is removed once the download ends.
        Notification shown = shadowOf(notifications()).getNotification(500);
        if (shown == null) {
            return null;
        }
        // The progress texts live in RemoteViews, so they are inflated to be read, for example "0
        // of 1 downloaded" plus "(0%)".
        View views = shown.contentView.apply(Host.app(), null);
        return ((TextView) views.findViewById(R.id.tw_notification_count)).getText() + " "
                + ((TextView) views.findViewById(R.id.tw_notification_percent)).getText();
    }

    /** The offline indicators of the suggested-videos row. */
    private String indicators() {
        // The suggestions row is the second child of the pager's parent, so this depends on that
        // layout order.
        ViewGroup wrapper = (ViewGroup) ((ViewGroup) pages().getParent()).getChildAt(1);
        RecyclerView row = (RecyclerView) wrapper.findViewById(R.id.recyclerView);
        String shown = "";
        for (int i = 0; i < row.getChildCount(); i++) {
            // One character per row item: "+" where the offline indicator shows, "-" where it does
            // not, so "+-" means only the first suggestion is downloaded.
            shown += row.getChildAt(i).findViewById(R.id.offline_indicator).isShown() ? "+" : "-";
        }
        return shown;
    }

    @Test
    public void downloadCompletesWithItsFileAndRecord() throws Exception {
        open("The Long Swell");
        flipSwitch();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticking never-ask-again before accepting must turn the warning off for later downloads.
        warning.findViewById(R.id.checkbox).performClick();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after accepting, the download has started with nothing done yet.
        assertEquals("0 of 1 downloaded (0%)", progress());
        host.settle();

        File file = new File(DownloadManager.getSaveDirectory(), "101.mp4");
        // The file is named after the episode id, 101.mp4, and must be 262144 bytes long.
        assertEquals(262144, file.length());
        // The DownloadUnit service stops itself once nothing is left to download.
        assertTrue(shadowOf(host.services.stream().filter(DownloadUnit.class::isInstance).findFirst().get()).isStoppedBySelf());
        assertTrue(episode(101).isDownloaded());
        assertEquals(file.getAbsolutePath(), episode(101).getLocalVideo());
        assertEquals("Downloaded", switchText());
        // The ticked checkbox was kept, so the warning is off now.
        assertFalse(Prefs.get().showCellularDataDialog());
        assertNull(progress());
        // With the progress gone, the only notification left reports the finished download.
        Notification done = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Download complete", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        pages().setCurrentItem(1, false);
        host.settle();
        // On page 1 the first suggestion is The Long Swell, downloaded; back on page 0 no
        // suggestion is.
        assertEquals("+-", indicators());
        pages().setCurrentItem(0, false);
        host.settle();
        assertEquals("--", indicators());
        host.back();
        View tile = Ui.withText(host.top(), "The Long Swell");
        // Climbs from the home tile's title to the tile view that holds the offline indicator.
        while (tile.findViewById(R.id.offline_indicator) == null) {
            tile = (View) tile.getParent();
        }
        assertTrue(tile.findViewById(R.id.offline_indicator).isShown());

        // A later download leaves the intent this notification was posted with leading to its own episode.
        PendingIntent posted = done.contentIntent;
        // A second download, of Kelp Forests, runs before the first notification's intent is sent.
        open("Kelp Forests");
        flipSwitch();
        host.settle();
        host.back();
        posted.send();
        host.settle();
        pager = host.top(DetailPagerRestActivity.class);
        // Sending it must leave just one screen, the pager on The Long Swell, still shown as
        // downloaded.
        assertEquals(1, host.stack.size());
        assertEquals("The Long Swell", ((TextView) page().findViewById(R.id.title)).getText().toString());
        assertEquals("Downloaded", switchText());
    }

    @Test
    public void seriesDownloadsItsEpisodesOneAtATime() {
        Prefs.get().setShowCellularDataDialog(false);
        open("Night Fishing");
        flipSwitch();
        pages().setCurrentItem(3, false);
        flipSwitch();
        shadowOf(Looper.getMainLooper()).idle();
        // Two switches were flipped, the opened page's and page 3's, and the progress counts 3
        // episodes.
        assertEquals("0 of 3 downloaded (0%)", progress());
        int units = 0;
        for (Intent started : shadowOf(host.app()).getAllStartedServices()) {
            units += started.getComponent().getClassName().equals(DownloadUnit.class.getName()) ? 1 : 0;
        }
        // Only one DownloadUnit start was requested, so the episodes are downloaded one after
        // another.
        assertEquals(1, units);
        host.settle();
        for (int id : new int[]{101, 102, 103}) {
            assertTrue(episode(id).isDownloaded() && new File(episode(id).getLocalVideo()).isFile());
        }
        assertEquals("Downloaded", switchText());
    }

    @Test
    public void failedEpisodeLeavesTheRestOfTheSeriesToDownload() {
        Prefs.get().setShowCellularDataDialog(false);
        open("Night Fishing");
        // The Long Swell's file cannot be written.
        assertTrue(new File(DownloadManager.getSaveDirectory(), "101.mp4").mkdirs());
        pages().setCurrentItem(3, false);
        flipSwitch();
        host.settle(300, 30000);
        // The failure message for The Long Swell must appear, while 102 and 103 still download.
        Feed.idleUntil(() -> Ui.texts(pager).contains("Download of The Long Swell failed"));
        assertFalse(episode(101).isDownloaded());
        assertTrue(episode(102).isDownloaded() && episode(103).isDownloaded());
    }

    @Test
    public void switchingOffCancelsTheDownload() {
        Prefs.get().setShowCellularDataDialog(false);
        open("The Long Swell");
        flipSwitch();
        // One idle starts the download without letting it finish, so the next flip cancels it
        // mid-way.
        shadowOf(Looper.getMainLooper()).idle();
        flipSwitch();
        host.settle();
        assertFalse(episode(101).isDownloaded() || episode(101).isDownloading());
        assertEquals("Download", switchText());
        // Cancelling removes the progress notification and posts no completion.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // Switched off again before the notification service has connected.
        flipSwitch();
        flipSwitch();
        // Both flips ran without idling in between; the download must still end cancelled with no
        // notification.
        host.settle();
        assertFalse(episode(101).isDownloaded() || episode(101).isDownloading());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void switchingOffADownloadDeletesItAfterTheConfirmation() {
        Prefs.get().setShowCellularDataDialog(false);
        open("The Long Swell");
        flipSwitch();
        host.settle();
        assertTrue(episode(101).isDownloaded());
        File file = new File(episode(101).getLocalVideo());
        assertTrue(file.isFile());
        // Switching off a finished download asks for confirmation first; the positive button
        // deletes the file and the record.
        flipSwitch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertFalse(file.exists() || episode(101).isDownloaded());
        assertEquals("Download", switchText());
    }

    @Test
    public void failedDownloadSaysSoAndTurnsTheSwitchOff() throws Exception {
        Prefs.get().setShowCellularDataDialog(false);
        open("The Long Swell");
        File folder = DownloadManager.getSaveDirectory();
        // The save folder is replaced by a plain file, so nothing can be saved under it.
        assertTrue(folder.delete() && folder.createNewFile());
        flipSwitch();
        host.settle(300, 10000);
        Feed.idleUntil(() -> Ui.texts(pager).contains("Download of The Long Swell failed"));
        assertFalse(episode(101).isDownloaded() || episode(101).isDownloading());
        // The failure turns the switch back to "Download" and leaves no downloading state behind.
        assertEquals("Download", switchText());
    }
}
