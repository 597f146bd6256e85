package com.priraro.newton.mobile.app;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Clears the download progress notification (id 500) once more after the download service has
 * stopped, so that no stale progress entry stays behind.
 */
public class ClearNotificationService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, ClearNotificationService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(500);
        stopSelf();
        // After a kill the service is not restarted, since its one cancel is all it does.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
