/*
 * Shows the splash screen while the feed is fetched, then opens the main activity or offers a
 * retry. onCreate starts the fetch and reports the device type to Firebase. When the fetch reports
 * success, the callback forwards any series and episode ids from the launching intent to
 * MainActivity and closes the splash. When it reports failure, a dialog lets the user fetch again
 * or leave.
 */
package com.priraro.newton.app.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.priraro.newton.R;
import com.priraro.newton.common.analytics.firebase.FirebaseProvider;
import com.priraro.newton.common.api.AlertCallback;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.ui.SplashScreenActivity;
import com.priraro.newton.mobile.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Issues the initial load of the feed, redirects to
 * the main app activity
 */
public class SplashScreenActivityMobile extends SplashScreenActivity implements
    AlertCallback {

  private final static String logTag = SplashScreenActivityMobile.class.getSimpleName();


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The load answers later, so onCreate continues straight on to device-type tracking.
    startFeedLoad();
    // The isTablet resource value picks which device label is sent to the tracker.
    final boolean isTablet = getResources().getBoolean(R.bool.isTablet);
    FirebaseProvider.get().trackSplashScreen(isTablet ? "android_tablet"
        : "android_mobile");
  }

  /**
   * Starts the loading of the feed; the feed manager fetches it in the background
   */
  private void startFeedLoad() {
    requestFeed();
  }

  /**
   * Requests the feed and redirects to {@link MainActivity}
   */
  private void requestFeed() {
    // The callback's success flag picks the branch: true opens MainActivity, false shows the error
    // dialog.
    FeedManager.get().fetchFeed(new FeedManager.DataCallback() {
      @Override
      public void notify(boolean success) {
        if (success) {
          String serieId = getIntent().getStringExtra("serie_id");
          String episodeId = getIntent().getStringExtra("episode_id");
          Log.d(logTag, "serieId: " + serieId + " episodeId: " + episodeId);

          Intent i = new Intent(SplashScreenActivityMobile.this, MainActivity.class);
          // If MainActivity is already in the task, the activities above it are cleared rather
          // than a second copy being stacked.
          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          if (serieId != null) {
            // The ids arrive as string extras and are passed on as Integer values, so they must
            // hold decimal integers. An absent extra is simply not forwarded.
            i.putExtra("serie_id", Integer.valueOf(serieId));
          }
          if (episodeId != null) {
            i.putExtra("episode_id", Integer.valueOf(episodeId));
          }
          startActivity(i);
          // Finishing removes the splash from the back stack, so back never returns to it.
          finish();
        }
        else {
          showAlertDialog();
        }
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void showAlertDialog() {
    progressWheel.setVisibility(View.INVISIBLE);
    AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivityMobile.this);
    builder.setMessage(R.string.dialog_feed_error_message);
    builder.setPositiveButton(R.string.dialog_feed_error_try, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        // A retry runs the whole fetch again, and a further failure builds a fresh dialog.
        startFeedLoad();
        progressWheel.setVisibility(View.VISIBLE);
      }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
          finish();
      }
    });
    final AlertDialog alertDialog = builder.create();
    // Back presses and outside taps cannot dismiss the dialog, so only its two buttons close it.
    alertDialog.setCancelable(false);
    alertDialog.show();
  }
}
