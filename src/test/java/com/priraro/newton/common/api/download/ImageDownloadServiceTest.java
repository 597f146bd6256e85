/*
 * Checks that ImageDownloadService preloads the feed's images as soon as the app starts and holds
 * them back while offline. Connectivity is switched through Robolectric's ConnectivityManager
 * shadow plus a CONNECTIVITY_ACTION broadcast, and the pending images are counted by reading the
 * service's private mDownloadQueue through reflection, so renaming that field breaks the test.
 */
package com.priraro.newton.common.api.download;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.priraro.newton.Feed;
import com.priraro.newton.Ui;
import com.priraro.newton.common.manager.FeedManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Queue;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed's images are preloaded from the start; offline the preloading waits for the network. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloadServiceTest {

    @Rule
    public final Feed feed = new Feed();

    private final Host host = new Host();

    private static int waiting() {
        return ReflectionHelpers.<Queue<?>>getField(ImageDownloadService.get(), "mDownloadQueue").size();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static void network(NetworkInfo active) {
        // Only the broadcast tells the app that the network changed; idling lets its receivers run
        // before the next check.
        shadowOf(connectivity()).setActiveNetworkInfo(active);
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void preloadingPausesOfflineAndResumesOnReconnect() {
        FeedManager.get().setFeedNull();
        host.start(Host.launcherIntent(Intent.CATEGORY_LAUNCHER));
        assertTrue(host.services.contains(ImageDownloadService.get()));
        // Online, the queue is already drained after the launch.
        assertEquals(0, waiting());

        // The active network at launch is kept so it can be restored below.
        NetworkInfo mobile = connectivity().getActiveNetworkInfo();
        network(null);
        FeedManager.get().setFeedNull();
        // With the feed cleared and no network, pausing and resuming the launcher screen makes it
        // load the feed again while offline.
        host.stack.get(0).pause().resume();
        host.settle();
        assertTrue(Ui.texts(host.top()).contains("Kelp Forests"));
        // The episodes are listed, but their images stay queued.
        assertTrue(waiting() > 0);

        network(mobile);
        // Restoring the saved network and broadcasting the change must empty the queue.
        assertEquals(0, waiting());
    }
}
