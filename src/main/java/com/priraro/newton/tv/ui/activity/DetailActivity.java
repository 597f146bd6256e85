/*
 * Shows the detail screen for a MediaObject passed in the extra "arg_selected_media", which start
 * builds. While resumed it listens on the default EventBus for media selections and replaces
 * itself with a new detail screen for the chosen media. Each lifecycle hook reports its timing to
 * Firebase Performance's AppStartTrace before calling the superclass.
 */
package com.priraro.newton.tv.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.priraro.newton.R;
import com.priraro.newton.common.event.MediaSelectEvent;
import com.priraro.newton.common.model.MediaObject;
import com.google.firebase.perf.metrics.AppStartTrace;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DetailActivity extends Activity {
    private static final String TAG = DetailActivity.class.getSimpleName();

    public static void start(Context context, MediaObject mediaObject) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("arg_selected_media", mediaObject);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(DetailActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_activity_detail);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(DetailActivity.class.getName());
        super.onResume();
        // Registration in onResume is paired with unregistration in onPause, so events arrive only
        // while this screen is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onMediaSelectEvent(MediaSelectEvent mediaSelectEvent) {
        // Events flagged as analytics-only are ignored here and do not change the displayed media.
        if(!mediaSelectEvent.isAnalyticsEvent()){
            DetailActivity.start(this, mediaSelectEvent.getMediaObject());
            // Finishing after starting the new detail screen replaces this one rather than
            // stacking detail screens on the back stack.
            finish();
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(DetailActivity.class.getName());
        super.onStart();
    }
}
