/*
 * Shows download progress in the notification shade while downloads run. A client binds, gets the
 * service object through the binder, and its download callbacks update the counts and percent.
 * These are written into a custom notification view and reposted under the fixed id 500 while a
 * download is active. On finish the progress notification is removed and a completion notification
 * with sound is posted; on cancel it is removed as well, and either way the service stops itself.
 * Both notifications and the manager are created in onCreate, and the callbacks rely on them.
 */
package com.priraro.newton.mobile.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.priraro.newton.R;
import com.priraro.newton.common.api.download.OnDownloadUpdate;
import com.priraro.newton.common.utils.UiUtils;
import com.priraro.newton.mobile.ui.activity.DetailPagerRestActivity;
import com.priraro.newton.mobile.ui.activity.MainActivity;

public final class DownloadNotification extends Service implements OnDownloadUpdate {

    private static final String tag = DownloadNotification.class.getSimpleName();

    /**
     * Shown as the formatted count pair and "(percent%)"; reset to 0 on cancel and finish.
     */
    private int finishedCount, totalCount, percent;
    private RemoteViews notificationViews;

    /**
     * Gates updateNotification; set by onStartCommand or onDownloadStart and cleared on cancel and
     * finish.
     */
    private boolean downloading;
    private Context context;
    private NotificationManager notificationManager;
    private Notification downloadNotification, completionNotification;

    @Override
    public void onTotalCountChange(int totalCount) {

        this.totalCount = totalCount;
        updateNotification();
    }

    @Override
    public void onFinishedCountChange(int finished) {

        this.finishedCount = finished;
        updateNotification();
    }

    @Override
    public void onPercentChange(int percent) {

        this.percent = percent;
        updateNotification();
    }

    @Override
    public void onDownloadStart() {

        // When onStartCommand already set downloading, this posts nothing.
        if (!downloading){
            notificationManager.notify(500, downloadNotification);
            downloading = true;
        }
    }

    @Override
    public void onDownloadCancel() {

        notificationManager.cancel(500);

        // Reset variables
        downloading = false;
        totalCount = percent = finishedCount = 0;

        ClearNotificationService.start(this);
        stopSelf();
    }

    @Override
    public void onDownloadFinished() {

        // Remove download notification
        notificationManager.cancel(500);

        // Reset variables
        downloading = false;
        totalCount = percent = finishedCount = 0;

        // Notify that download finish
        notificationManager.notify(UiUtils.getID(), completionNotification);

        stopSelf();
    }

    @Override
    public void onDownloadIntentChange(Intent newIntent) {

        // Changes only the stored Notification object; the shown one changes when
        // updateNotification next posts it under 500.
        downloadNotification.contentIntent = createDetailIntent(newIntent);
    }

    @Override
    public void onCompletionIntentChange(Intent newIntent) {

        completionNotification.contentIntent = createDetailIntent(newIntent);
    }

    private void updateNotification() {

        if (downloading) {
            // Example: 3 finished of 10 at 45 percent fills the count format with 3 and 10 and the
            // percent view with "(45%)". Notifying with the same id 500 replaces the shown
            // notification rather than adding one.
            String count = String.format(context.getString(R.string.notification_count), finishedCount, totalCount);
            String percentText = "(" + percent + "%)";
            notificationViews.setTextViewText(R.id.tw_notification_count, count);
            notificationViews.setTextViewText(R.id.tw_notification_percent, percentText);
            notificationManager.notify(500, downloadNotification);
        }
    }

    //==============================================================================================
    // SETUP
    //==============================================================================================

    private Notification buildDownloadNotification() {

        // Minimum priority, ongoing and not auto-cancelled, so it stays until cancel(500) removes
        // it.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon_app))
                        .setContentTitle("Download")
                        .setPriority(Notification.PRIORITY_MIN)
                        .setAutoCancel(false)
                        .setOngoing(true);

        // The custom view starts with the count format filled with 0 and 0 and with "(0%)" before
        // any callback.
        notificationViews = new RemoteViews(context.getPackageName(), R.layout.notification_layout);

        String count = String.format(context.getString(R.string.notification_count), 0, 0);
        String percent = "(0%)";

        notificationViews.setTextViewText(R.id.tw_notification_count, count);
        notificationViews.setTextViewText(R.id.tw_notification_percent, percent);

        notificationBuilder.setContent(notificationViews);

        notificationBuilder.setContentIntent(createMainIntent());

        return notificationBuilder.build();
    }

    private Notification buildCompletionNotification() {

        // The completion notice plays the default notification sound and disappears once tapped.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        PendingIntent mIntent = createMainIntent();

        return new NotificationCompat.Builder(context).setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon_app))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Download complete")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setSound(sound)
                .setContentIntent(mIntent)
                .build();
    }

    private PendingIntent createMainIntent() {

        Intent intent = new Intent(context, MainActivity.class);

        // Request code 0 with FLAG_UPDATE_CURRENT and the same MainActivity intent, so both built
        // notifications share one PendingIntent until a detail intent replaces one.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createDetailIntent(Intent intent) {

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The "OPEN" action is set on the caller's intent object itself; the parent stack lets
        // Back from the detail screen lead to its parent. Each gets its own request code, so a
        // later download cannot change where an earlier notification leads.
        intent.setAction("OPEN");

        stackBuilder.addParentStack(DetailPagerRestActivity.class);
        stackBuilder.addNextIntent(intent);

        return stackBuilder.getPendingIntent(UiUtils.getID(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    //==============================================================================================
    // SERVICE
    //==============================================================================================

    public class NotService extends Binder {

        /**
         * Hands a client bound in the same process this service object itself, not a proxy.
         */
        public DownloadNotification getService() {

            return DownloadNotification.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return new NotService();
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Must precede the two builders, which read resources and the package name through
        // context.
        context = this;
        downloadNotification = buildDownloadNotification();
        completionNotification = buildCompletionNotification();

        notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Shown as soon as the service is created; downloading is still false, so progress updates
        // are ignored until onStartCommand or onDownloadStart.
        notificationManager.notify(500, downloadNotification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Starting the service enables progress updates; with START_NOT_STICKY the system does not
        // restart it after killing its process unless start requests are pending.
        downloading = true;

        return START_NOT_STICKY;
    }
}
