package com.priraro.newton.app.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.priraro.newton.R;
import com.priraro.newton.common.analytics.AnalyticsTracker;
import com.priraro.newton.common.api.FeedLoadListener;
import com.priraro.newton.common.content.ContentRepository;
import com.priraro.newton.common.model.Feed;
import com.priraro.newton.common.ui.SplashScreenActivity;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Issues the initial load of the feed, redirects to
 * the main app activity
 */
public class SplashScreenActivityMobile extends SplashScreenActivity implements
    FeedLoadListener {

  private final static String logTag = SplashScreenActivityMobile.class.getSimpleName();


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The load runs on its own thread, so onCreate continues straight on to device-type tracking.
    startFeedLoad();
    final boolean isTablet = getResources().getBoolean(R.bool.isTablet);
    AnalyticsTracker.getInstance(this).trackDeviceType(isTablet ? "android_tablet"
        : "android_mobile");
  }

  /**
   * Starts the loading of the feed using Retrofit on a separate worker thread
   */
  private void startFeedLoad() {

    new Thread(new Runnable() {
      @Override
      public void run() {
        requestFeed();
      }
    }
    ).start();
  }

  /**
   * Requests the feed and redirects to {@link MainActivity}
   */
  private void requestFeed() {
    ContentRepository repo = ContentRepository.getInstance(this);
    repo.fetchFeed(new Callback<Feed>() {
      @Override
      public void onResponse(Call<Feed> call, Response<Feed> response) {
        // A completed call with a non-success status is treated the same as a network failure.
        if (response.isSuccessful()) {
          // Ids arrive as strings in the launch intent and are forwarded as Integer extras. A
          // missing id is simply not forwarded.
          String serieId = getIntent().getStringExtra("serie_id");
          String episodeId = getIntent().getStringExtra("episode_id");
          Log.d(logTag, "serieId: " + serieId + " episodeId: " + episodeId);

          Intent i = new Intent(SplashScreenActivityMobile.this, MainActivity.class);
          // Clears any existing activities above MainActivity in the task so the app opens on a
          // single main screen.
          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          if (serieId != null) {
            i.putExtra("serie_id", Integer.valueOf(serieId));
          }
          if (episodeId != null) {
            i.putExtra("episode_id", Integer.valueOf(episodeId));
          }
          startActivity(i);
          finish();
        }
        else {
          showErrorDialog();
        }
      }

      @Override
      public void onFailure(Call<Feed> call, Throwable t) {
        showErrorDialog();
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

  public void showErrorDialog() {
    progressView.setVisibility(View.INVISIBLE);
    AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivityMobile.this);
    builder.setMessage(R.string.dialog_feed_error_message);
    builder.setPositiveButton(R.string.dialog_feed_error_try, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        // Retry starts a fresh load and shows the progress view again.
        startFeedLoad();
        progressView.setVisibility(View.VISIBLE);
      }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
          finish();
      }
    });
    final AlertDialog alertDialog = builder.create();
    // The dialog can only be closed through retry or cancel; cancel closes the splash screen.
    alertDialog.setCancelable(false);
    alertDialog.show();
  }
}
