// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: topic subscriptions are kept in memory and logged; see README.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        // Any name is kept; Firebase throws IllegalArgumentException for an invalid topic name.
        topics.add(topic);
        Log.d(TAG, "subscribeToTopic " + topic + ", topics " + topics);
    }
}
