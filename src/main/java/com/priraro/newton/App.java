/*
 * Initialises process-wide services once in onCreate and keeps the application context and two
 * Realm configurations in static fields, so other code can read them through the static getters
 * without a Context. The getters return null until onCreate has run, and isTelevision throws
 * NullPointerException before then because it reads the stored context. Feed data and local data
 * live in two separate Realm files.
 */
package com.priraro.newton;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.priraro.newton.common.analytics.firebase.FirebaseProvider;
import com.priraro.newton.common.analytics.omnitures.OmnitureProvider;
import com.priraro.newton.common.api.download.ImageDownloadService;
import com.priraro.newton.common.api.rest.ApiServices;
import com.priraro.newton.common.utils.LogUtils;
import com.priraro.newton.mobile.samsungcast.CastManager;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application: sets up the feed client, analytics, cast managers and Realm before any screen runs.
 */
public class App extends Application {

    private static final String TAG = App.class.getSimpleName();

    private static Context appContext;
    private static RealmConfiguration feedRealmConfiguration;
    private static RealmConfiguration localRealmConfiguration;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so anything called below that reads getAppContext finds it already set.
        appContext = getApplicationContext();

        // Realm.init must come before any RealmConfiguration.Builder is created; building one
        // first throws IllegalStateException.
        Realm.init(this);
        feedRealmConfiguration = new RealmConfiguration.Builder().name("feed.realm").build();
        localRealmConfiguration = new RealmConfiguration.Builder().name("local.realm").build();

        ApiServices.get().initialize(getString(R.string.feed_base_url), this);
        FirebaseProvider.init(this);
        OmnitureProvider.init(this);
        VideoCastManager.initialize(this, new CastConfiguration.Builder(getString(R.string.cast_app_id)).build());
        CastManager.init(this);
        startService(new Intent(this, ImageDownloadService.class));
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static RealmConfiguration getFeedRealmConfiguration() {
        return feedRealmConfiguration;
    }

    public static RealmConfiguration getLocalRealmConfiguration() {
        return localRealmConfiguration;
    }

    public static boolean isTelevision() {
        return appContext.getResources().getBoolean(R.bool.isTelevision);
    }

    /**
     * Loads the queue on the connected Chromecast, starting at the given item.
     */
    public static void playMediaQueue(MediaQueueItem[] queue, int start) {
        try {
            // start is the index in queue where playback begins; repeat is off, so playback stops
            // after the last item, and no custom data is sent.
            VideoCastManager.getInstance().queueLoad(queue, start, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
        } catch (Exception e) {
            // Failures are only logged, so the caller gets no sign that the queue was not loaded.
            LogUtils.LOGE(TAG, "Failed to load the queue: " + e.getMessage());
        }
    }
}
