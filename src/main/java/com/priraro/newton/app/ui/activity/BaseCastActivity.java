package com.priraro.newton.app.ui.activity;

import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.priraro.newton.R;
import com.priraro.newton.app.AppSession;
import com.priraro.newton.app.ui.b.CastHintController;
import com.priraro.newton.common.a.AnalyticsTracker;
import com.priraro.newton.common.a.EventTracker;
import com.priraro.newton.common.f.Logger;
import com.priraro.newton.common.ui.BaseActivityAppCompat;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.a.c;
import com.google.android.libraries.cast.companionlibrary.cast.a.d;
import com.google.android.libraries.cast.companionlibrary.cast.e;

public abstract class BaseCastActivity extends BaseActivityAppCompat {

    protected e castManager;
    protected MenuItem mediaRouteMenuItem;
    protected CastHintController castButton;
    protected c castListener;
    protected boolean castAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static call must run before e.z() so that the shared cast manager it returns exists.
        e.a(this);
        castManager = e.z();

        // Only the callbacks overridden here do anything, and only while the listener is
        // registered between onResume and onPause.
        castListener = new d() {

            @Override
            public void b(int resId, int errorCode) {
                String error = "Not Available";
                // A resId of zero or less means no message resource, so the log keeps "Not
                // Available".
                if (resId > 0) {
                    error = getString(resId);
                }
                Logger.log("BaseCastActivity", "Action failed, reason:  " + error + ", status code: " + errorCode);
            }

            @Override
            public void a() {
                invalidateOptionsMenu();
            }

            @Override
            public void b() {
            }

            @Override
            public void a(boolean available) {
                onCastAvailabilityChanged(available);
            }

            @Override
            public void a(ApplicationMetadata applicationMetadata, String sessionId, boolean wasLaunched) {
                invalidateOptionsMenu();
                EventTracker.getInstance(BaseCastActivity.this).trackCastConnected("mobile", AppSession.getInstance().getCastSessionId(), sessionId);
                AnalyticsTracker.getInstance(BaseCastActivity.this).trackCastConnected("mobile", sessionId);
                // The previous cast session id is read for tracking before it is cleared and
                // replaced, so this order must stay.
                AppSession.getInstance().clearCastSession();
                AppSession.getInstance().setCastSessionId(sessionId);
            }

            @Override
            public void a(MediaRouter.RouteInfo info) {
                super.a(info);
                AnalyticsTracker.getInstance(BaseCastActivity.this).trackCastDeviceDetected(info.getDescription());
            }

            @Override
            public void a(int i) {
                Logger.log("BaseCastActivity", "onConnectionSuspended() was called with cause: " + i);
            }
        };
    }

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
        // The cast manager gets the key first, with a step of 0.05, and the activity handles it
        // only if that call returns false.
        return castManager.a(event, 0.05) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_cast_button, menu);
        castButton = new CastHintController(R.drawable.hint_bg, this);
        // mediaRouteMenuItem and castButton stay null until the menu is created, so code that
        // reads them must not run earlier.
        mediaRouteMenuItem = castManager.a(menu, R.id.media_route_menu_item);
        onCastAvailabilityChanged(mediaRouteMenuItem.isVisible());
        return true;
    }

    public abstract void onCastAvailabilityChanged(boolean available);

    @Override
    protected void onResume() {
        // The manager is fetched again on every resume rather than reusing the one cached in
        // onCreate.
        castManager = e.z();
        castManager.a(castListener);
        castManager.b();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The listener is unregistered before super.onPause, mirroring the register order in
        // onResume.
        castManager.c();
        castManager.b(castListener);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // This assumes onCreateOptionsMenu has already run, because castButton is null before
        // then.
        if (castButton.isShowing()) {
            castButton.dismiss();
        }
        super.onBackPressed();
    }

    public void showCastHint() {
        // The null check on castButton covers mediaRouteMenuItem too, since both are set in
        // onCreateOptionsMenu.
        if (castButton != null && mediaRouteMenuItem.isVisible() && !castButton.hasBeenShown()) {
            castButton.show(true);
        }
    }
}
