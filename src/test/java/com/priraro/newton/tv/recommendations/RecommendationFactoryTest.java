/*
 * Feeds three push messages straight into the Firebase messaging service and checks what the
 * notification manager receives; its shadow keeps every post, so the waits count up to one, two
 * and three. The first post must be a titled recommendation in the fastlane colour, with a
 * background URI whose image matches the one fetched from the feed URL. A title-only message and a
 * background-only one must still carry a background, and the background-only one must not get the
 * placeholder. Last, the first notification's intent must pass through the TV splash and reach the
 * episode's details.
 */
package com.priraro.newton.tv.recommendations;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.priraro.newton.Feed;
import com.priraro.newton.R;
import com.priraro.newton.Ui;
import com.priraro.newton.common.firebase.FirebaseMessagingServiceImpl;
import com.priraro.newton.tv.ui.activity.DetailActivity;
import com.priraro.newton.tv.ui.activity.SplashScreenActivityTV;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message on a TV becomes a recommendation whose images come from the feed server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class RecommendationFactoryTest {

    @Rule
    public final Feed feed = new Feed();

    private final Host host = new Host();

    /**
     * Compares images by the colour of their top-left pixel alone. The stream is closed even if
     * decoding fails; undecodable data makes decodeStream return null, so getPixel throws.
     */
    private int pixel(InputStream in) throws Exception {
        try (InputStream image = in) {
            return BitmapFactory.decodeStream(image).getPixel(0, 0);
        }
    }

    @Test
    public void pushPostsARecommendationThatOpensTheEpisode() throws Exception {
        // Both image URLs sit in this episode folder; the base string is joined without a
        // separator, so it has to end in a slash.
        String images = host.app().getString(R.string.feed_base_url) + "images/episode/102/";
        Robolectric.setupService(FirebaseMessagingServiceImpl.class).onMessageReceived(new RemoteMessage("/topics/tv",
                Map.of("title", "Kelp Forests", "description", "Underwater woods", "episode_id", "102",
                        "thumbUrl", images + "logo.png", "bgUrl", images + "background.png"), null, null));
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE));
        Feed.idleUntil(() -> notifications.size() > 0);

        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Kelp Forests", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.CATEGORY_RECOMMENDATION, n.category);
        assertEquals(host.app().getColor(R.color.fastlane_background), n.color);
        // The background is not the remote URL but a URI opened through the app's content
        // resolver, so the served image is checked pixel against pixel with a direct download.
        Uri background = Uri.parse(n.extras.getString("android.backgroundImageUri"));
        assertEquals(pixel(new URL(images + "background.png").openStream()),
                pixel(host.app().getContentResolver().openInputStream(background)));

        Robolectric.setupService(FirebaseMessagingServiceImpl.class)
                .onMessageReceived(new RemoteMessage("/topics/tv", Map.of("title", "News"), null, null));
        Feed.idleUntil(() -> notifications.size() > 1);
        // This holds for the title-only message too, so every recommendation gets some background
        // image.
        assertTrue(notifications.getAllNotifications().stream().allMatch(r -> r.extras.containsKey("android.backgroundImageUri")));

        // A message without a thumbnail still gets its own background, not the placeholder.
        Robolectric.setupService(FirebaseMessagingServiceImpl.class).onMessageReceived(new RemoteMessage("/topics/tv",
                Map.of("title", "Tides", "bgUrl", images + "background.png"), null, null));
        Feed.idleUntil(() -> notifications.size() > 2);
        // The notification is picked by title, since the test doesn't rely on the order in which
        // the shadow lists posts.
        Notification tides = notifications.getAllNotifications().stream()
                .filter(r -> "Tides".equals(r.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        assertNotEquals(BitmapFactory.decodeResource(host.app().getResources(), R.drawable.placeholder_home).getPixel(0, 0),
                pixel(host.app().getContentResolver().openInputStream(Uri.parse(tides.extras.getString("android.backgroundImageUri")))));

        // The saved intent inside the content PendingIntent names the splash, not DetailActivity.
        // Host.start then settles until the splash has forwarded to the details, and
        // top(DetailActivity.class) throws if another screen is on top.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivityTV.class.getName(), open.getComponent().getClassName());
        host.start(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(Ui.texts(host.top(DetailActivity.class)).contains("Kelp Forests"));
    }
}
