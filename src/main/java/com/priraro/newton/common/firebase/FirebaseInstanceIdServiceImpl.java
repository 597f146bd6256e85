/*
 * When the Firebase registration token is refreshed, requests the current token without keeping it
 * and subscribes this install to the topic named by the app's topic string resource.
 */
package com.priraro.newton.common.firebase;

import com.priraro.newton.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceIdServiceImpl extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseIdService";

    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
        FirebaseMessaging.getInstance().subscribeToTopic(getResources().getString(R.string.topic));
    }
}
