/*
 * Base activity that connects the shared video cast manager to each screen's lifecycle and toolbar
 * menu. onCreate builds one cast listener. onResume registers it, raises the manager's UI counter
 * and attaches the second cast manager, and onPause undoes those steps. onCreateOptionsMenu
 * inflates the cast menu, creates the hint helper, adds the route button and reports the button's
 * visibility through the abstract onCastAvailableChanged. The listener also forwards availability
 * changes to that method, and its connection callbacks rebuild the menu and send tracking events.
 */
package com.priraro.newton.mobile.ui.activity;

import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.priraro.newton.R;
import com.priraro.newton.common.analytics.firebase.FirebaseProvider;
import com.priraro.newton.common.analytics.omnitures.OmnitureProvider;
import com.priraro.newton.common.ui.BaseActivityAppCompat;
import com.priraro.newton.common.utils.LogUtils;
import com.priraro.newton.mobile.app.ChromecastOmnituresManager;
import com.priraro.newton.mobile.samsungcast.CastManager;
import com.priraro.newton.mobile.ui.guidestep.GuideStep;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

public abstract class BaseCastActivity extends BaseActivityAppCompat {

    /**
     * Set in onCreate and read again from the shared instance in each onResume, so pause and
     * resume always act on the current instance.
     */
    protected VideoCastManager castManager;
    protected MenuItem castMenuItem;
    protected GuideStep autoHideHelper;
    protected VideoCastConsumer castConsumer;
    /**
     * This class never reads it; subclasses such as MainActivity write it to record cast
     * availability when no hint can be shown.
     */
    protected boolean castEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static call must run before getInstance() so that the shared cast manager it returns exists.
        VideoCastManager.checkGooglePlayServices(this);
        castManager = VideoCastManager.getInstance();

        castConsumer = new VideoCastConsumerImpl() {

            @Override
            public void onFailed(int resId, int errorCode) {
                // Used when resId is not positive, so a failure reported with resId 0 logs "Not
                // Available" instead of a resource lookup.
                String error = "Not Available";
                if (resId > 0) {
                    error = getString(resId);
                }
                LogUtils.LOGD("BaseCastActivity", "Action failed, reason:  " + error + ", status code: " + errorCode);
            }

            @Override
            public void onDisconnected() {
                // Rebuilding the menu reruns onCreateOptionsMenu, which replaces the hint helper
                // and reports the route button's current visibility again.
                invalidateOptionsMenu();
            }

            @Override
            public void onConnectivityRecovered() {
            }

            @Override
            public void onCastAvailabilityChanged(boolean available) {
                onCastAvailableChanged(available);
            }

            @Override
            public void onApplicationConnected(ApplicationMetadata applicationMetadata, String sessionId, boolean wasLaunched) {
                invalidateOptionsMenu();
                OmnitureProvider.get().eventTrackChromecastConnected("mobile", ChromecastOmnituresManager.getInstance().getSessionId(), sessionId);
                FirebaseProvider.get().eventTrackChromecastConnected("mobile", sessionId);
                // The previous cast session id is read for tracking before it is replaced, so
                // this order must stay.
                ChromecastOmnituresManager.getInstance().setSessionId(sessionId);
            }

            @Override
            public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
                // The superclass call comes first, and then the route's description is reported to
                // analytics.
                super.onCastDeviceDetected(info);
                FirebaseProvider.get().eventTrackCastDeviceDetected(info.getDescription());
            }

            @Override
            public void onConnectionSuspended(int i) {
                LogUtils.LOGD("BaseCastActivity", "onConnectionSuspended() was called with cause: " + i);
            }
        };
    }

    /**
     * The navigation click goes through onBackPressed, so an open cast hint is dismissed before
     * the activity goes back; canShowBack controls both the up arrow and the home icon.
     */
    public void setupToolbar(Toolbar toolbar, boolean canShowBack) {
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(canShowBack);
            getSupportActionBar().setDisplayShowHomeEnabled(canShowBack);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys go to the cast manager first, which uses a 0.05 step; only events it does
        // not consume reach normal dispatch.
        return castManager.onDispatchVolumeKeyEvent(event, 0.05) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_cast_button, menu);
        // A new hint helper is built on each menu creation, replacing any earlier one.
        autoHideHelper = new GuideStep(R.drawable.hint_bg, this);
        // castMenuItem and autoHideHelper stay null until the menu is created, so code that
        // reads them must not run earlier.
        castMenuItem = castManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
        // Reporting the button's visibility right away lets subclasses show the hint without
        // waiting for an availability callback.
        onCastAvailableChanged(castMenuItem.isVisible());
        CastManager.getInstance().bindMenuItem(menu, R.id.samsung_cast_menu_item);
        return true;
    }

    /**
     * Called from onCreateOptionsMenu and from the cast listener, so implementations must handle
     * castMenuItem and autoHideHelper being null.
     */
    public abstract void onCastAvailableChanged(boolean available);

    @Override
    protected void onResume() {
        castManager = VideoCastManager.getInstance();
        // The listener gets callbacks only between onResume and onPause, which keeps paused
        // activities from reacting to cast events.
        castManager.addVideoCastConsumer(castConsumer);
        castManager.incrementUiCounter();
        CastManager.attach(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Mirrors onResume so the manager's UI counter stays balanced across each resume and
        // pause.
        castManager.decrementUiCounter();
        castManager.removeVideoCastConsumer(castConsumer);
        CastManager.detach();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // autoHideHelper is null until onCreateOptionsMenu has run, and then no hint is shown.
        if (autoHideHelper != null && autoHideHelper.isShown()) {
            autoHideHelper.dismiss();
        }
        super.onBackPressed();
    }

    public void updateCastButton() {
        // The null check on autoHideHelper covers castMenuItem too, since both are set in
        // onCreateOptionsMenu.
        if (autoHideHelper != null && castMenuItem.isVisible() && !autoHideHelper.isGuideComplete()) {
            // The hint is updated only while the cast button is visible and the guide has not been
            // finished.
            autoHideHelper.updateForCast(true);
        }
    }
}
