/*
 * Plays one video, or a series as a looping playlist, in a local ExoVideoPlayer drawn onto a
 * SurfaceView with an overlay MediaController, and hands playback to a cast device when one
 * connects. onCreate resolves the MediaInfo from the intent, onResume builds the player through
 * startPlayback, and onPause records the position and play state and then releases it, so the
 * player and controller exist only between those two calls. Player callbacks drive the loading
 * wheel, a delayed stream-error dialog and the play, stop, segment and completion analytics sent
 * to two providers, and completion advances the playlist. A screen wake lock is taken on resume
 * and on play events and dropped on stop events and pause.
 */
package com.priraro.newton.mobile.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priraro.newton.R;
import com.priraro.newton.common.analytics.ProgressEventWatcher;
import com.priraro.newton.common.analytics.firebase.FirebaseProvider;
import com.priraro.newton.common.analytics.omnitures.OmnitureProvider;
import com.priraro.newton.common.event.HideNavigationEvent;
import com.priraro.newton.common.event.MessageEvent;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.Series;
import com.priraro.newton.common.player.ExoVideoPlayer;
import com.priraro.newton.common.utils.DialogUtil;
import com.priraro.newton.common.utils.LogUtils;
import com.priraro.newton.common.utils.Prefs;
import com.priraro.newton.common.utils.UiUtils;
import com.priraro.newton.common.utils.systemui.SystemUiHelper;
import com.priraro.newton.mobile.app.ChromecastOmnituresManager;
import com.priraro.newton.mobile.googlecast.MediaDataProvider;
import com.priraro.newton.mobile.ui.MediaController;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * ExoPlayer video player activity.
 */
public class PlaybackActivity extends BaseCastActivity implements
    SurfaceHolder.Callback, ProgressEventWatcher.ProgressEvent,
    ExoVideoPlayer.Listener, ExoVideoPlayer.OmnituresCallback {

  private static final String TAG = "PlaybackActivity";
  // ExoPlayer playback states
  private static final int STATE_IDLE = 1;
  private static final int STATE_BUFFERING = 2;
  private static final int STATE_READY = 3;
  private static final int STATE_ENDED = 4;
  @BindView(R.id.surface_subtitles)
  protected SubtitleView subtitleView;
  @BindView(R.id.surface_view)
  protected SurfaceView surfaceView;
  @BindView(R.id.toolbar)
  protected Toolbar toolbar;
  @BindView(R.id.root)
  protected RelativeLayout root;
  @BindView(R.id.bottom_overview)
  protected View bottomOverview;
  /**
   * Shown from creation and while the player is idle or buffering; hidden once onStateChanged
   * reports STATE_READY.
   */
  private ProgressWheel progressWheel;
  private AspectRatioFrameLayout aspectRatioLayout;
  /**
   * Read from the "extra_sender" intent extra and passed unchanged to every Omniture event; null
   * when the extra is absent.
   */
  private String senderId;
  /**
   * Replaced on each startPlayback; onStateChanged posts it with a 20 or 30 second delay, and it
   * shows the stream error dialog if the player is still not ready by then.
   */
  private Runnable streamErrorRunnable;
  private PowerManager.WakeLock wakeLock;
  private ExoVideoPlayer player;
  private MediaInfo mediaInfo;
  private MediaController mediaController;
  private final Handler uiHandler = new Handler();
  /**
   * Playback position in milliseconds to resume from, where 0 means nothing to resume;
   * startPlayback consumes it and resets it to 0.
   */
  private long savedPosition;
  /**
   * Whether playback should resume playing rather than paused; set by startPlayback and onPause
   * and kept across instance-state saves.
   */
  private boolean wasPlaying;
  //video history data
  private boolean playEventSent = false;
  private boolean completionSent = false;
  /**
   * Runs the delayed play-event check and the stream-error check; onDestroy clears everything
   * still pending on it.
   */
  private Handler delayedHandler = new Handler();
  //playlist
  private List<MediaInfo> playlist;
  /**
   * Position of mediaInfo in playlist; meaningful only when playlist is non-null.
   */
  private int playlistIndex;

  /**
   * URL intent extra key
   */
  private static final String EXTRA_URL = "extra_url";
  private static final String EXTRA_PLAYLIST = "extra_playlist";
  private static final String EXTRA_PROGRESS = "extra_progress";
  private static final String EXTRA_PLAYING = "extra_playing";

  /**
   * The bundle must be a MediaInfo bundle, since onCreate decodes it with Utils.bundleToMediaInfo.
   */
  public static Intent createMediaIntent(Context context, Bundle bundle) {
    Intent intent = new Intent(context, PlaybackActivity.class);
    intent.putExtra(EXTRA_URL, bundle);
    return intent;
  }

  /**
   * onCreate accepts only a positive series id; any other value shows a message and finishes.
   */
  public static Intent createPlaylistIntent(Context context, int seriesId) {
    Intent intent = new Intent(context, PlaybackActivity.class);
    intent.putExtra(EXTRA_PLAYLIST, seriesId);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppStartTrace.setLauncherActivityOnCreateTime(getClass().getCanonicalName());
    LogUtils.LOGD(TAG, "On create");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_playback);
    ButterKnife.bind(this);
    setupToolbar(toolbar, true);

    RelativeLayout.LayoutParams rootParams =
        (RelativeLayout.LayoutParams) root.getLayoutParams();
    RelativeLayout.LayoutParams bottomViewParams =
        (RelativeLayout.LayoutParams) bottomOverview.getLayoutParams();

    progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
    progressWheel.setVisibility(View.VISIBLE);

    // A bottom bar is given a spacer of its height and a matching bottom margin on the content;
    // otherwise the bar is taken to be at the side and the toolbar gets a right margin of the
    // bar's width.
    if (hasBottomNavigationBar()) {
      bottomViewParams.height = UiUtils.getNavigationBarHeight(getResources());
      bottomOverview.setLayoutParams(bottomViewParams);
      rootParams.setMargins(0, 0, 0, UiUtils.getNavigationBarHeight(getResources()));
      root.setLayoutParams(rootParams);
    } else {
      RelativeLayout.LayoutParams toolParams =
          (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
      toolParams.setMargins(0, 0, UiUtils.getNavigationBarWidth(getResources()), 0);
      toolbar.setLayoutParams(toolParams);
    }

    aspectRatioLayout = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
    surfaceView.getHolder().addCallback(this);
    surfaceView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleControls();
      }
    });

    // An extra with EXTRA_URL takes priority; without it the activity is built as a playlist.
    this.senderId = getIntent().getStringExtra("extra_sender");

    if (getIntent().hasExtra(EXTRA_URL)) {
      //single instance
      LogUtils.LOGD(TAG, "Building single video instance of Playback activity");
      mediaInfo = Utils.bundleToMediaInfo(getIntent().getBundleExtra(EXTRA_URL));
    } else {
      //playlist
      LogUtils.LOGD(TAG, "Building playlist instance of Playback activity");
      int seriesId = getIntent().getIntExtra(EXTRA_PLAYLIST, 0);
      if (seriesId > 0) {
        Series series = FeedManager.get().getSeriesById(seriesId);
        // If the playlist is empty the activity finishes and returns at once, so the cast consumer
        // and saved state are never set up.
        playlist = MediaDataProvider.toPlaylist(series, series.isDownloaded());

        //empty playlist -> finish
        if (playlist.size() == 0) {
          finish();
          return;
        }

        playlistIndex = 0;
        mediaInfo = playlist.get(playlistIndex);
      } else {
        //invalid seriesId, finish the activity
        EventBus.getDefault().post(new MessageEvent(getString(R.string.action_not_available),
            Snackbar.LENGTH_LONG));
        finish();
        return;
      }
    }

    // Restores the resume point after recreation; without saved state the item starts from 0 or
    // from the intent's replay extra in startPlayback.
    if (savedInstanceState != null) {
      savedPosition = savedInstanceState.getLong(EXTRA_PROGRESS);
      wasPlaying = savedInstanceState.getBoolean(EXTRA_PLAYING);
    } else {
      savedPosition = 0;
    }

    createCastConsumer();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // Any touch dismisses the cast hint; returning false leaves the touch unconsumed so other
    // handling still sees it.
    autoHideHelper.setTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        autoHideHelper.dismiss();
        return false;
      }
    });
    // Syncs castEnabled with the cast item's visibility once the menu exists.
    onCastAvailableChanged(castMenuItem.isVisible());
    return true;
  }

  @Override
  public void onCastAvailableChanged(boolean castAvailable) {
    if (castAvailable) {
      castEnabled = true;
      updateCastButton();
    } else {
      castEnabled = false;
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    SystemUiHelper uiHelper =
        new SystemUiHelper(this, 3, 5894);
    // Runs on every focus change, gained or lost, so system bars are hidden again whenever they
    // reappear.
    uiHelper.hide();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.d(TAG, "onDestroy");
    // Does nothing if onPause already released the player, since releasePlayer checks for null.
    releasePlayer();
    delayedHandler.removeCallbacksAndMessages(null);
  }

  @Override
  protected void onResume() {
    AppStartTrace.setLauncherActivityOnResumeTime(getClass().getCanonicalName());
    super.onResume();
    acquireWakeLock();
    LogUtils.LOGD(TAG, "On resume");
    ChromecastOmnituresManager.getInstance().setPlaybackActive(true);
    //if we took to background, re-start playback
    if (savedPosition != 0) {
      startPlayback(wasPlaying);
    } else if (player == null) {
      //start playing if it is a fresh start
      startPlayback(true);
    }
    // Posting to root defers showing the controls until the view has been laid out; they then hide
    // after 5000 ms.
    root.post(new Runnable() {
      @Override
      public void run() {
        bottomOverview.setVisibility(View.VISIBLE);
        mediaController.show(5000);
      }
    });
    ProgressEventWatcher.getTracker().setProgressEvent(this);
    // Registration here pairs with unregister in onPause, so bus events reach the activity only
    // while it is resumed.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onBackPressed() {
    //store the playback position for later resumption
    if (player.getCurrentPosition() > 30000) {
      Prefs.setString("replay_title",
          mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE));
      Prefs.setLong("replay_duration",
          player.getCurrentPosition());
    }
    super.onBackPressed();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putLong(EXTRA_PROGRESS, savedPosition);
    savedInstanceState.putBoolean(EXTRA_PLAYING, wasPlaying);
    LogUtils.LOGD(TAG, "On save");
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    savedPosition = savedInstanceState.getLong(EXTRA_PROGRESS);
    wasPlaying = savedInstanceState.getBoolean(EXTRA_PLAYING);
    LogUtils.LOGD(TAG, "On restore");
  }

  @Override
  protected void onPause() {
    super.onPause();
    LogUtils.LOGD(TAG, "On pause");
    ChromecastOmnituresManager.getInstance().setPlaybackActive(false);
    // Captured before releasePlayer so onResume can rebuild the player at the same point and in
    // the same play state.
    savedPosition = player.getCurrentPosition();
    wasPlaying = player.isPlaying();
    releasePlayer();
    EventBus.getDefault().unregister(this);
    ProgressEventWatcher.getTracker().removeProgressEvent();
    releaseWakeLock();
  }

  @Override
  protected void onStop() {
    super.onStop();
    LogUtils.LOGD(TAG, "On stop");
    // Stops a pending stream-error check from showing a dialog after the activity leaves the
    // screen.
    delayedHandler.removeCallbacks(streamErrorRunnable);
  }

  private void startPlayback(boolean autoPlay) {
    // A non-empty "local_content" entry in the custom data wins over the content id; a
    // JSONException, such as a missing key, leaves it null so the content id is used.
    String localContentUrl = null;
    try {
      localContentUrl = mediaInfo.getCustomData().getString("local_content");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String contentUrl = mediaInfo.getContentId();

    String url = !TextUtils.isEmpty(localContentUrl) ? localContentUrl : contentUrl;

    // The player and controller are built only once per resume; later calls, such as playlist
    // steps, reuse them and just load a new url.
    if (player == null) {
      setUpMediaController();
      player = new ExoVideoPlayer(this);
      player.setSubtitleView(subtitleView);
      player.preparePlayer(surfaceView);
      player.addListener(this);
      player.setOmnituresCallback(this);
      mediaController.attachPlayer(player, this);
    }
    // Recorded so that a pause before the player reports its state still restores the intended
    // autoplay choice.
    wasPlaying = autoPlay;
    mediaController.setTitle(mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE));
    mediaController.setSubtitle(mediaInfo.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
    // A saved position beats the intent's "replay_duration" extra, which only sets where a fresh
    // start begins. The cast to int overflows for positions above about 24.8 days of milliseconds.
    player.playMedia(autoPlay, url, (int) (savedPosition != 0 ? savedPosition : getIntent()
        .getLongExtra("replay_duration", 0)));
    // Cleared so that a following playlist step starts its item from the intent value instead of
    // this item's position.
    savedPosition = 0;

    // A new runnable is created on every start, so the old one is removed first; onStateChanged
    // and onStop remove only the current one.
    delayedHandler.removeCallbacks(streamErrorRunnable);
    streamErrorRunnable = new Runnable() {
      @Override
      public void run() {
        if (player != null && player.getPlayer().getPlaybackState() != STATE_READY) {
          DialogUtil.getStreamErrorDialog(PlaybackActivity.this).show();
        }
      }
    };
  }

  private void setUpMediaController() {
    mediaController = new MediaController(this);
    // Controls start hidden; onResume shows them once layout is done.
    mediaController.hide();
    mediaController.addButtonListener(new MediaController.MediaControllerButtonListener() {
      @Override
      public void onPlayPause() {

      }

      @Override
      public void onSkipNext() {
        playNextItem();
      }

      @Override
      public void onSkipPrevious() {
        playPreviousItem();
      }

      @Override
      public void onFastForward(long milliseconds) {

      }

      @Override
      public void onRewind(long milliseconds) {

      }
    });
    // Skip buttons appear only for playlists of two or more items, since with one item both
    // directions return to the same index.
    if (playlist != null && playlist.size() > 1) {
      mediaController.showNavigationButtons();
    } else {
      mediaController.hideNavigationButtons();
    }
  }

  /**
   * Safe to call twice because player is nulled; the controller and progress tracker are torn down
   * with it, so both need a new startPlayback.
   */
  private void releasePlayer() {
    if (player != null) {
      player.releasePlayer();
      player = null;
      mediaController.hide();
      mediaController.release();
      mediaController = null;
      ProgressEventWatcher.getTracker().destroy();
    }
  }

  private void toggleControls() {
    // The controller is null between onPause and the next startPlayback, so taps in that window do
    // nothing.
    if (mediaController == null) {
      return;
    }
    if (mediaController.isShowing()) {
      mediaController.hide();
      // When the cast button is visible, hiding the controls also dismisses the cast hint.
      if (castMenuItem.isVisible()) {
        autoHideHelper.dismiss();
      }
    } else {
      mediaController.show(5000);
    }
  }

  @Override
  public void sendPlayEvent() {
    // The wake lock is not reference counted, so repeated acquires here and one release in
    // sendStopEvent or onPause are enough to drop it.
    acquireWakeLock();
    if (!playEventSent) {
      // The event is sent only if playback is still going one second later, which skips very brief
      // starts.
      delayedHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          //the player may have been released in the meantime
          if (player != null && player.isPlaying()) {
            playEventSent = true;
            String episodeTitle =
                mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE);
            // -1 and null remain as defaults when the custom data lacks a key; because the fields
            // are read in order, a missing "serie_id" also leaves the series title null.
            int episodeId = -1;
            int seriesId = -1;
            String seriesTitle = null;
            try {
              episodeId = mediaInfo.getCustomData().getInt("episode_id");
              seriesId = mediaInfo.getCustomData().getInt(
                  "serie_id");
              seriesTitle = mediaInfo.getCustomData().getString(
                  "serie_title");
            } catch (JSONException e) {
              e.printStackTrace();
            }

            String playerName = "exoplayer";
            String playerVersion = "na";

            OmnitureProvider.get().eventTrackPlay(
                "mobile", senderId, episodeTitle, episodeId, seriesTitle,
                seriesId, playerName, playerVersion);
            FirebaseProvider.get().eventTrackPlay(
                "mobile", seriesTitle, seriesId, episodeTitle, episodeId, "na");
          }
        }
      }, 1000);
    }
  }

  @Override
  public void sendStopEvent() {
    releaseWakeLock();
    String episodeTitle = mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE);
    int episodeId = -1;
    int seriesId = -1;
    String seriesTitle = null;
    try {
      episodeId = mediaInfo.getCustomData().getInt("episode_id");
      seriesId = mediaInfo.getCustomData().getInt("serie_id");
      seriesTitle = mediaInfo.getCustomData().getString("serie_title");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String playerName = "exoplayer";
    String playerVersion = "na";
    OmnitureProvider.get().eventTrackStop("mobile", senderId,
        episodeTitle, episodeId, seriesTitle, seriesId, playerName, playerVersion);
    FirebaseProvider.get().eventTrackStop("mobile", seriesTitle,
        seriesId, episodeTitle, episodeId, "na");
  }

  @Override
  public void sendCompletionEvent() {
    //reset the resumption duration value
    Prefs.setLong("replay_duration", 0);
    if (!completionSent) {
      completionSent = true;
      String episodeTitle = mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE);
      int episodeId = -1;
      int seriesId = -1;
      String seriesTitle = null;
      try {
        episodeId = mediaInfo.getCustomData().getInt("episode_id");
        seriesId = mediaInfo.getCustomData().getInt("serie_id");
        seriesTitle = mediaInfo.getCustomData().getString("serie_title");
      } catch (JSONException e) {
        e.printStackTrace();
      }

      String playerName = "exoplayer";
      String playerVersion = "na";

      OmnitureProvider.get().eventTrackComplete(
          "mobile", senderId, episodeTitle, episodeId, seriesTitle,
          seriesId, playerName, playerVersion);
      FirebaseProvider.get().eventTrackComplete(
          "mobile", seriesTitle, seriesId, episodeTitle, episodeId, "na");

      // if there is a playlist, iterate through it, otherwise finish the activity
      if (playlist != null) {
        playNextItem();
        //finish once the playlist has wrapped around to its first item
        if (playlistIndex == 0) {
          finish();
        }
      } else {
        finish();
      }
    }
  }

  /*
   * Surface callbacks
   */
  @Override
  public void surfaceCreated(SurfaceHolder surfaceHolder) {
    if (player != null) {
      // The surface can be created before or after the player, so this attaches it only when a
      // player exists; startPlayback passes surfaceView to preparePlayer for the other order.
      player.setVideoSurface(surfaceHolder.getSurface());
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    if (player != null) {
      // Detaches the surface before it is destroyed so the player does not render to a dead
      // surface.
      player.setVideoSurface(null);
    }
  }

  private void createCastConsumer() {
    castConsumer = new VideoCastConsumerImpl() {

      @Override
      public void onFailed(int stringId, int errorCode) {
        String message = "Not Available";
        // A non-positive string id leaves the fixed fallback message.
        if (stringId > 0) {
          message = PlaybackActivity.this.getString(stringId);
        }
        LogUtils.LOGE(TAG, "Action failed, reason:  " + message + ", status code: " + errorCode);
      }

      @Override
      public void onApplicationConnected(ApplicationMetadata appMetadata,
          String sessionId, boolean wasLaunched) {
        LogUtils.LOGD(TAG, "onApplicationConnected");

        // Local playback is stopped before the cast session takes over, so the video does not play
        // on both devices at once.
        ChromecastOmnituresManager.getInstance().resetPlaybackFlags();
        // force player to stop before handing playback over to the cast device
        if (player != null) {
          player.stop();
        }

        OmnitureProvider.get().eventTrackChromecastConnected(
            "mobile",
            mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE),
            sessionId);
        FirebaseProvider.get().eventTrackChromecastConnected("mobile", sessionId);
        ChromecastOmnituresManager.getInstance().setSessionId(sessionId);
        startCasting();
      }

      @Override
      public void onCastAvailabilityChanged(boolean visible) {
        //only update the cast button while the media controls are showing
        if (mediaController.isShowing()) {
          onCastAvailableChanged(visible);
        }
      }
    };
  }

  private void startCasting() {
    int position = 0;
    if (player != null) {
      // Casting resumes from the local position, or from 0 when no player exists.
      position = player.getCurrentPosition();
    }
    try {
      castManager.onTargetActivityInvoked(this);
      castManager.loadMedia(mediaInfo, true, position);
    } catch (TransientNetworkDisconnectionException
        | NoConnectionException e) {
      e.printStackTrace();
    }
    // Finishes whether or not the media load succeeded, leaving playback to the cast side.
    finish();
  }

  private void playNextItem() {
    int old = playlistIndex;
    // Steps forward and wraps from the last item to the first; the index is compared with the old
    // one so the event guards are reset only when the item really changes.
    if (playlistIndex < playlist.size() - 1) {
      playlistIndex += 1;
    } else if (playlistIndex == playlist.size() - 1) {
      playlistIndex = 0;
    }
    mediaInfo = playlist.get(playlistIndex);
    if (old != playlistIndex) {
      playEventSent = false;
      completionSent = false;
    }
    startPlayback(true);
  }

  private void playPreviousItem() {
    // Past 15 seconds, "previous" restarts the current item; otherwise it moves back one, e.g.
    // from index 0 of three items it wraps to index 2.
    if (player.getCurrentPosition() > 15000) {
      player.seekTo(0);
    } else {
      int old = playlistIndex;
      if (playlistIndex > 0) {
        playlistIndex -= 1;
      } else if (playlistIndex == 0) {
        playlistIndex = playlist.size() - 1;
      }
      mediaInfo = playlist.get(playlistIndex);
      if (old != playlistIndex) {
        playEventSent = false;
        completionSent = false;
      }
      startPlayback(true);
    }
  }

  /**
   * Compares the height and width reported for the navigation bar to decide whether it sits along
   * the bottom.
   */
  private boolean hasBottomNavigationBar() {
    return
        (UiUtils.getNavigationBarHeight(getResources()) >
            UiUtils.getNavigationBarWidth(getResources()));
  }

  @Subscribe
  public void onHideNavigationEvent(HideNavigationEvent event) {
    // A hide event hides the cast hint; a show event marks cast as available and refreshes the
    // cast button.
    if (!event.isShow()) {
      autoHideHelper.hide();
    } else {
      onCastAvailableChanged(true);
    }
  }

  @Subscribe
  public void onMessageEvent(MessageEvent event) {
    // Shows any posted message over the video layout while the activity is registered on the bus.
    Snackbar.make(root, event.getMessage(), event.duration).show();
  }

  private void acquireWakeLock() {
    if (wakeLock == null) {
      PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
      // The tag is a label only; SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness.
      wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wake_lock_tag");
      wakeLock.setReferenceCounted(false);
    }
    if (!wakeLock.isHeld()) {
      wakeLock.acquire();
    }
  }

  private void releaseWakeLock() {
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
  }

  @Override
  public void onStateChanged(boolean playWhenReady, int state) {
    // Any state change cancels the pending error check first; only idle (20 s) and buffering (30
    // s) re-arm it, so reaching ready or ended before the delay prevents the dialog.
    delayedHandler.removeCallbacks(streamErrorRunnable);
    LogUtils.LOGD(TAG, "onStateChanged(): removing callback");
    if (state == STATE_IDLE) {
      delayedHandler.postDelayed(streamErrorRunnable, 20000);
      LogUtils.LOGD(TAG, "onStateChanged(): addingStreamError callback");
    } else if (state == STATE_BUFFERING) {
      delayedHandler.postDelayed(streamErrorRunnable, 30000);
      LogUtils.LOGD(TAG, "onStateChanged(): addingStreamError callback");
    }

    if (state == STATE_READY) {
      progressWheel.setVisibility(View.INVISIBLE);
      updateCastButton();
    } else if (state == STATE_BUFFERING || state == STATE_IDLE) {
      progressWheel.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onError(Exception e) {

  }

  @Override
  public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
      float pixelWidthHeightRatio) {
    float aspectRatio = pixelWidthHeightRatio;
    // Guards against division by zero when the height is unknown. Example: 1920 by 1080 with a
    // pixel ratio of 1.0 gives about 1.78.
    if (height == 0) {
      aspectRatio = 1;
    } else {
      aspectRatio = (width * pixelWidthHeightRatio) / height;
    }

    aspectRatioLayout.setAspectRatio(aspectRatio);
  }

  @Override
  public void sendSegmentEvent(String type) {
    // Segments are reported only during active playback; if any metadata key is missing, the
    // JSONException skips both providers' events.
    if (player.isPlaying()) {
      try {
        String seriesTitle = mediaInfo.getCustomData().getString("serie_title");
        int seriesId = mediaInfo.getCustomData().getInt("serie_id");
        String episodeTitle = mediaInfo.getMetadata()
            .getString(MediaMetadata.KEY_TITLE);
        int episodeId = mediaInfo.getCustomData().getInt("episode_id");

        String playerName = "exoplayer";
        String playerVersion = "na";

        OmnitureProvider.get()
            .eventTrackSegment("mobile", this.senderId, episodeTitle,
                episodeId, seriesTitle, seriesId, playerName, playerVersion, type);
        FirebaseProvider.get()
            .eventTrackSegment("mobile", seriesTitle, seriesId, episodeTitle, episodeId, "na",
                type);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onStart() {
    AppStartTrace.setLauncherActivityOnStartTime(getClass().getCanonicalName());
    super.onStart();
  }
}
