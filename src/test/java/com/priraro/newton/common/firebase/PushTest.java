/*
 * Calls the app's Firebase services directly, built through Robolectric, as the push service would
 * call them, and checks the results through Robolectric shadows. A data message naming series 20
 * and episode 202 must post one notification whose tap opens home with the episode's detail pager
 * on top; a token refresh must subscribe to the "news" topic, which is seen only in the
 * "FirebaseMessaging" log.
 */
package com.priraro.newton.common.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.priraro.newton.Feed;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.mobile.ui.activity.DetailPagerRestActivity;
import com.priraro.newton.mobile.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages and token refreshes, as the push host delivers them to the app's services. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final Feed feed = new Feed();

    @Test
    public void pushShowsANotificationThatOpensTheEpisode() {
        // With no feed loaded, the notification and its tap must work from the push data alone.
        FeedManager.get().setFeedNull();
        Map<String, String> data = new HashMap<>();
        data.put("serie_id", "20");
        data.put("episode_id", "202");
        data.put("title", "New episode");
        data.put("description", "Chains, sprockets and balance.");
        Robolectric.buildService(FirebaseMessagingServiceImpl.class).create().get()
                .onMessageReceived(new RemoteMessage("/topics/news", data, null, null));

        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New episode", shadowOf(shown.get(0)).getContentTitle().toString());

        // The notification's PendingIntent holds several intents in order; starting the last one
        // here makes the host open that whole task.
        Intent[] tap = shadowOf(shown.get(0).contentIntent).getSavedIntents();
        Host host = new Host().start(tap[tap.length - 1]);
        // MainActivity is at the bottom of the stack, so back from the episode leads home.
        assertTrue(host.stack.get(0).get() instanceof MainActivity);
        // The last screen reached is the detail pager, selected on episode 202 from the push data.
        DetailPagerRestActivity pager = (DetailPagerRestActivity) host.reached.get(host.reached.size() - 1);
        MediaObject media = pager.getIntent().getParcelableExtra("arg_selected_media");
        assertEquals(202, media.getId());
    }

    @Test
    public void tokenRefreshSubscribesToTheTopic() {
        Robolectric.buildService(FirebaseInstanceIdServiceImpl.class).create().get().onTokenRefresh();
        boolean subscribed = false;
        // Any log entry under the tag that mentions the topic is enough; |= keeps the flag true
        // once one is found.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessaging")) {
            subscribed |= item.msg.contains("news");
        }
        assertTrue(subscribed);
    }
}
