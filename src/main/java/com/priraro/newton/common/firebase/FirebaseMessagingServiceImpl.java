/*
 * Turns incoming Firebase messages into something the user sees. On a television build the message
 * goes to the recommendation factory. Otherwise a system notification is built whose tap opens the
 * mobile splash screen, carrying the series and episode ids from the data payload. Title and text
 * come from the notification payload when one is present, else from data keys, and the sender's
 * last path segment is the title of last resort.
 */
package com.priraro.newton.common.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.priraro.newton.R;
import com.priraro.newton.common.utils.UiUtils;
import com.priraro.newton.mobile.ui.activity.SplashScreenActivityMobile;
import com.priraro.newton.tv.recommendations.RecommendationFactory;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingServiceImpl extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";

    /**
     * These keys are read from the message data and written unchanged as extras on the splash
     * screen intent.
     */
    public static final String PUSH_SERIE_ID = "serie_id";
    public static final String PUSH_EPISODE_ID = "episode_id";
    public static final String DATA_TITLE = "title";
    /**
     * Subtitle and description share one key, so in either payload branch both get the same text.
     */
    public static final String DATA_SUBTITLE = "description";
    public static final String DATA_DESC = "description";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The isTelevision boolean resource picks the branch, so one service handles both kinds of
        // device.
        if (getResources().getBoolean(R.bool.isTelevision)) {
            handleMessageTv(remoteMessage);
        } else {
            handleMessageMobile(remoteMessage);
        }
    }

    private void handleMessageMobile(RemoteMessage remoteMessage){
        Intent resultIntent = new Intent(this, SplashScreenActivityMobile.class);

        String serieId = remoteMessage.getData().get(PUSH_SERIE_ID);
        String episodeId = remoteMessage.getData().get(PUSH_EPISODE_ID);
        // Extras are added only for ids the data payload carries; a message without them still
        // opens the splash screen.
        if (serieId != null) {
            resultIntent.putExtra(PUSH_SERIE_ID, serieId);
        }
        if (episodeId != null) {
            resultIntent.putExtra(PUSH_EPISODE_ID, episodeId);
        }
        // add this make the intent to be one different of the others
        resultIntent.setAction(Long.toString(UiUtils.getID()));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this)
                .addParentStack(SplashScreenActivityMobile.class).addNextIntent(resultIntent);
        // Pending intents are matched by action and component, not by extras, so with request code
        // 0 the distinct action set above keeps FLAG_UPDATE_CURRENT from overwriting the extras of
        // an earlier notification's intent.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon_app))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(resultPendingIntent);

        // For a sender of "/topics/news" the split gives ["", "topics", "news"], so the fallback
        // title is "news".
        String[] tmpPath = remoteMessage.getFrom().split("/");
        String tmpTitle = tmpPath[tmpPath.length - 1]; //last path segment is the fallback title

        //handles the parameters inside or outside of the notification payload
        String title = tmpTitle;
        String subtitle = "";
        String desc = "";
        // A notification payload wins over the data map for all three texts, even when its body or
        // title is null.
        if (remoteMessage.getNotification() != null) {
            desc = remoteMessage.getNotification().getBody();
        } else if (remoteMessage.getData().containsKey(DATA_DESC)) {
            desc = remoteMessage.getData().get(DATA_DESC);
        }
        if (remoteMessage.getNotification() != null) {
            subtitle = remoteMessage.getNotification().getBody();
        } else if (remoteMessage.getData().containsKey(DATA_SUBTITLE)) {
            subtitle = remoteMessage.getData().get(DATA_SUBTITLE);
        }
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
        } else if (remoteMessage.getData().containsKey(DATA_TITLE)) {
            title = remoteMessage.getData().get(DATA_TITLE);
        }
        notificationBuilder.setContentTitle(title);
        // Both branches put desc in the expanded style; only the collapsed line differs. A
        // data-only message with a title but no description leaves both strings empty, so the
        // notification shows just its title.
        if (!TextUtils.isEmpty(subtitle)) {
            notificationBuilder.setContentText(subtitle);
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(desc));
        } else {
            notificationBuilder.setContentText(desc);
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(desc));
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(UiUtils.getID() /* ID of notification */, notificationBuilder.build());

    }

    private void handleMessageTv(RemoteMessage remoteMessage) {
        RecommendationFactory factory = new RecommendationFactory(this);
        factory.handleMessage(remoteMessage);
    }
}
