// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service; the push host calls onMessageReceived; see README.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
