/*
 * Hosts the TV home screen layout and routes media selections posted on the default EventBus to
 * DetailActivity while the screen is in the foreground. It also handles the result of request code
 * 1: a cancel closes the screen, and an OK restarts the app flow through SplashScreenActivityTV.
 * Lifecycle hooks report their timing to Firebase Performance's AppStartTrace.
 */
package com.priraro.newton.tv.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.priraro.newton.R;
import com.priraro.newton.common.event.MediaSelectEvent;
import com.priraro.newton.common.ui.BaseActivity;
import com.google.firebase.perf.metrics.AppStartTrace;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(MainActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_activity_main);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(MainActivity.class.getName());
        super.onResume();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is acted on; other request codes, and result codes other than
        // CANCELED or OK, leave the screen open.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else if (resultCode == RESULT_OK) {
                // On OK the splash screen is launched before this activity finishes, so the app
                // restarts its startup flow instead of closing.
                SplashScreenActivityTV.start(this);
                finish();
            }

        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onMediaSelectEvent(MediaSelectEvent mediaSelectEvent) {
        // Unlike DetailActivity, this opens the detail screen for every selection event without
        // checking the analytics flag.
        DetailActivity.start(this, mediaSelectEvent.getMediaObject());
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(MainActivity.class.getName());
        super.onStart();
    }
}
