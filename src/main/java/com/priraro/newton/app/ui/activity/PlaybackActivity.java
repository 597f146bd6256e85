package com.priraro.newton.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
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
import com.priraro.newton.common.analytics.firebase.FirebaseProvider;
import com.priraro.newton.common.analytics.omnitures.OmnitureProvider;
import com.priraro.newton.common.event.HideNavigationEvent;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.player.ExoVideoPlayer;
import com.priraro.newton.common.utils.LogUtils;
import com.priraro.newton.common.utils.UiUtils;
import com.priraro.newton.common.utils.systemui.SystemUiHelper;
import com.priraro.newton.mobile.app.ChromecastOmnituresManager;
import com.priraro.newton.mobile.googlecast.MediaDataProvider;
import com.priraro.newton.mobile.ui.MediaController;
import com.priraro.newton.mobile.ui.activity.BaseCastActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * The player activity, shows a video player. If multiple episodes are specified, it fires a
 * playlist. Resumes playback position and play state when the activity is paused and resumed.
 */
public class PlaybackActivity extends BaseCastActivity implements SurfaceHolder.Callback,
    ExoVideoPlayer.Listener, ExoVideoPlayer.OmnituresCallback {

  /**
   * Tag passed to every log call made by this activity.
   */
  private static final String logTag = "PlaybackActivity";

  @BindView(R.id.root) protected RelativeLayout root;
  @BindView(R.id.toolbar) protected Toolbar toolbar;
  @BindView(R.id.bottom_overview) protected View bottomOverview;

  private MediaInfo currentEpisode;
  private List<MediaInfo> playlist;
  private int playlistIndex;
  private ProgressWheel progressWheel;

  /**
   * Last known playback position. It is captured in onPause, kept across recreation by
   * onSaveInstanceState, reset to 0 when the playlist moves to another entry and used as the seek
   * target whenever the player is prepared.
   */
  private long resumePosition;
  private MediaController mediaController;
  private SurfaceView surfaceView;
  private AspectRatioFrameLayout aspectRatioLayout;
  private ExoVideoPlayer player;
  private String currentUrl;
  private String senderName;
  /**
   * True if playback was running at the last pause. onResume restarts the existing player only
   * when this is set.
   */
  private boolean wasPlaying;
  private PowerManager.WakeLock wakeLock;

  private final Handler castCallback = new Handler();

  /**
   * Both flags, and resumePosition, are reset whenever playNext or playPrevious actually moves to
   * another playlist entry.
   */
  private boolean episodeStarted = false; // event has been sent to tracker
  private boolean episodeFinished = false; // event has been sent to tracker

  // delays the report of the episode start
  private Handler delayHandler = new Handler();

  /**
   * Builds the intent used to fire one video from the main episode list
   */
  public static Intent createVideoIntent(final Context context, final Bundle mediaInfo) {
    // Despite its key, this extra carries a MediaInfo bundle, not a URL. onCreate takes its
    // presence to mean single-video mode.
    Intent intent = new Intent(context, PlaybackActivity.class);
    intent.putExtra("extra_url", mediaInfo);
    return intent;
  }

  /**
   * Builds the intent used to fire a playlist
   */
  public static Intent createPlaylistIntent(final Context context,
      ArrayList<Integer> episodeIds) {
    // Without "extra_url", onCreate builds a playlist from these ids and starts at index 0.
    Intent intent = new Intent(context, PlaybackActivity.class);
    intent.putIntegerArrayListExtra("extra_playlist", episodeIds);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    LogUtils.LOGD(logTag, "On create");

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_playback);
    ButterKnife.bind(this);

    setupToolbar(toolbar, true);

    // A navigation bar taller than it is wide sits along the bottom edge, so the controls are
    // lifted above it. Otherwise the bar is on the side and the toolbar is shifted clear of it.
    RelativeLayout.LayoutParams rootLayoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
    RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomOverview.getLayoutParams();
    progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
    progressWheel.setVisibility(View.VISIBLE);

    // move the controls to avoid nav bar overlapping
    if (isWideScreen()) {
      // The bottom overview is sized to the bar height, and the root gets the same bottom margin
      // so the two line up.
      bottomLayoutParams.height = UiUtils.getNavigationBarHeight(getResources());
      bottomOverview.setLayoutParams(bottomLayoutParams);
      rootLayoutParams.setMargins(0, 0, 0, UiUtils.getNavigationBarHeight(getResources()));
      root.setLayoutParams(rootLayoutParams);
    } else {
      RelativeLayout.LayoutParams toolbarParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
      toolbarParams.setMargins(0, 0, UiUtils.getNavigationBarWidth(getResources()), 0);
      toolbar.setLayoutParams(toolbarParams);
    }

    aspectRatioLayout = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
    surfaceView = (SurfaceView) findViewById(R.id.surface_view);
    // The surface is handed to the player in surfaceCreated and taken back in surfaceDestroyed.
    surfaceView.getHolder().addCallback(this);
    surfaceView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleControls();
      }
    });

    // The controls start hidden; onResume shows them for 5000 ms once the layout has run.
    mediaController = new MediaController(this);
    mediaController.hide();
    mediaController.addButtonListener(new MediaController.MediaControllerButtonListener() {
      @Override
      public void onPlayPause() {
        // no-op
      }

      @Override
      public void onSkipNext() {
        playNext();
      }

      @Override
      public void onSkipPrevious() {
        playPrevious();
      }

      @Override
      public void onRewind(long position) {
        // no-op
      }

      @Override
      public void onFastForward(long position) {
        // no-op
      }
    });

    senderName = getIntent().getStringExtra("extra_sender");

    if (getIntent().hasExtra("extra_url")) {
      LogUtils.LOGD(logTag, "Building single video instance of Playback activity");
      currentEpisode = Utils.bundleToMediaInfo(getIntent().getBundleExtra("extra_url"));
    } else {
      LogUtils.LOGD(logTag, "Building playlist instance of Playback activity");
      List<Integer> episodeIds = getIntent().getIntegerArrayListExtra("extra_playlist");

      // The loaded playlist must hold at least one episode, because entry 0 is read
      // unconditionally below.
      playlist = new ArrayList<>();
      for (Integer episodeId : episodeIds) {
        playlist.add(MediaDataProvider.toMediaInfo((Episode) FeedManager.get().getEpisodeById(episodeId)));
      }

      // Next and previous only make sense with two or more episodes.
      if (playlist.size() > 1) {
        mediaController.showNavigationButtons();
      } else {
        mediaController.hideNavigationButtons();
      }

      playlistIndex = 0;

      currentEpisode = playlist.get(playlistIndex);
    }

    // These keys match those written in onSaveInstanceState, so a recreated activity resumes at
    // the saved position.
    if (savedInstanceState != null) {
      // de-persist activity

      resumePosition = savedInstanceState.getLong("extra_progress");
      wasPlaying = savedInstanceState.getBoolean("extra_playing");
    } else {
      // we are starting from a fresh
      // setup state

      resumePosition = 0;
    }

    initCastListener();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    // Any touch on the cast button dismisses it. Returning false leaves the touch unconsumed, so
    // normal click handling still runs.
    autoHideHelper.setTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        autoHideHelper.dismiss();
        return false;
      }
    });

    // Syncs the cast state with the menu item as soon as the menu exists.
    onCastAvailableChanged(castMenuItem.isVisible());

    return true;
  }

  /**
   * Remembers whether cast is available and shows the cast hint if it is
   */
  @Override
  public void onCastAvailableChanged(boolean castPresent) {
    if (castPresent) {
      castEnabled = true;
      updateCastButton();
    } else {
      castEnabled = false;
    }
  }

  /**
   * Activates immersive mode where the navigation bars disappear
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Reapplied on every focus change, gained or lost, so the bars are hidden again after dialogs
    // or other windows take focus.
    SystemUiHelper uiHelper = new SystemUiHelper(
        this,
        3,
        5894);
    uiHelper.hide();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.d(logTag, "onDestroy");
    // The delayed start report reads the player, so its callbacks are dropped here as well.
    releasePlayer();
    delayHandler.removeCallbacksAndMessages(null);
  }

  @Override
  protected void onResume() {
    super.onResume();

    acquireWakeLock();

    LogUtils.LOGD(logTag, "On resume");
    ChromecastOmnituresManager.getInstance().setPlaybackActive(true);

    // The player outlives onPause. Only the first resume creates it, and later resumes restart it
    // only if it was playing when paused.
    if (player == null) {
      preparePlayer(true);
    } else {
      if (wasPlaying) {
        player.start();
      }
    }

    // Queued on the root view so it runs after the current resume work, with the views attached.
    root.post(new Runnable() {
      @Override
      public void run() {
        bottomOverview.setVisibility(View.VISIBLE);
        mediaController.show(5000);
      }
    });

    // Paired with the unregister in onPause, so bus events reach this activity only while it is
    // resumed.
    EventBus.getDefault().register(this);
  }

  /**
   * We override the back button to kill the activity immediately.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    bundle.putLong("extra_progress", resumePosition);
    bundle.putBoolean("extra_playing", wasPlaying);

    LogUtils.LOGD(logTag, "On save");
  }

  @Override
  public void onRestoreInstanceState(Bundle bundle) {
    super.onRestoreInstanceState(bundle);
    // Restores the same two values as onCreate, in case they changed after onCreate read them.
    resumePosition = bundle.getLong("extra_progress");
    wasPlaying = bundle.getBoolean("extra_playing");

    LogUtils.LOGD(logTag, "On restore");
  }

  @Override
  protected void onPause() {
    super.onPause();

    LogUtils.LOGD(logTag, "On pause");
    ChromecastOmnituresManager.getInstance().setPlaybackActive(false);

    if (player != null) {
      // The position and play state must be read before pausing, or wasPlaying would always be
      // false.
      resumePosition = player.getCurrentPosition();
      wasPlaying = player.isPlaying();
      if (wasPlaying) {
        player.pause();
      }
    }

    mediaController.hide();
    mediaController.release();
    EventBus.getDefault().unregister(this);

    // The screen may sleep whenever the activity is not in the foreground.
    releaseWakeLock();
  }

  @Override
  protected void onStop() {
    super.onStop();
    LogUtils.LOGD(logTag, "On stop");
  }

  /**
   * Prepares the exo player instance. A new instance is created and given the surface once;
   * every call then hands the player the current episode's URL to prepare and play from
   * resumePosition.
   */
  private void preparePlayer(boolean playWhenReady) {
    // The episode's content id is used directly as the stream URI.
    currentUrl = currentEpisode.getContentId();

    if (player == null) {
      player = new ExoVideoPlayer(this);
      player.preparePlayer(surfaceView);
      player.addListener(this);
      player.setOmnituresCallback(this);
      mediaController.attachPlayer(player, this);
    }
    player.playMedia(playWhenReady, currentUrl, resumePosition);

    mediaController.setTitle(currentEpisode.getMetadata().getString(MediaMetadata.KEY_TITLE));
  }

  /**
   * Releases the player if it existed and nulls the variable
   */
  private void releasePlayer() {
    if (player != null) {
      // The surface is detached before the player is released, and the field is nulled so later
      // calls see no player.
      player.setVideoSurface(null);
      player.releasePlayer();
      player = null;
    }
  }

  /**
   * Toggles the controls on screen. Shown controls fade out after 5000 milliseconds.
   */
  private void toggleControls() {
    if (mediaController.isShowing()) {
      mediaController.hide();
      bottomOverview.setVisibility(View.INVISIBLE);
      toolbar.setVisibility(View.GONE);

      if (castMenuItem.isVisible()) {
        autoHideHelper.dismiss();
      }
    } else {
      bottomOverview.setVisibility(View.VISIBLE);
      mediaController.show(5000);
      toolbar.setVisibility(View.VISIBLE);
      updateCastButton();
    }
  }

  // -------------------------------------------------------------------------------------------
  // Player listener
  // -------------------------------------------------------------------------------------------

  /**
   * Implements {@link ExoVideoPlayer.Listener}: logs the playback state and shows the spinning
   * wheel during loading/buffering. Only READY and BUFFERING change the wheel; other states leave
   * it as it is.
   */
  @Override
  public void onStateChanged(boolean playWhenReady, int playbackState) {
    Log.d(logTag, "Playback state: " + playbackState);
    if (playbackState == ExoPlayer.STATE_READY) {
      progressWheel.setVisibility(View.INVISIBLE);
      updateCastButton();
    }
    else if (playbackState == ExoPlayer.STATE_BUFFERING) {
      progressWheel.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Implements {@link ExoVideoPlayer.Listener}
   */
  @Override
  public void onError(Exception e) {
    // no-op
  }

  /**
   * Implements {@link ExoVideoPlayer.Listener}
   */
  @Override
  public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
      float pixelWidthHeightRatio) {
    // Example: 1920x1080 with a pixel ratio of 1.0 gives about 1.78. A height of 0 falls back to 1
    // to avoid division by zero.
    aspectRatioLayout.setAspectRatio(
        height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);

    mediaController.show(5000);
  }

  // -------------------------------------------------------------------------------------------
  // Playback progress listener
  // -------------------------------------------------------------------------------------------

  @Override
  public void sendPlayEvent() {
    // The wake lock is taken on every start, not only the first one of an episode.
    acquireWakeLock();
    // episodeStarted is set only inside the delayed check. A start that stops within the second is
    // therefore not reported, and a later start tries again.
    if (!episodeStarted) {

      // the start is reported only if playback is still running a second later
      delayHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (player.isPlaying()) {
            episodeStarted = true;
            String episodeTitle = currentEpisode.getMetadata().getString(MediaMetadata.KEY_TITLE);
            // These defaults of -1 and null are sent if custom data lacks a key. Fields read
            // before a JSONException keep their values; the rest stay at the defaults.
            int episodeId = -1;
            int serieId = -1;
            String serieTitle = null;
            try {
              episodeId = currentEpisode.getCustomData().getInt("episode_id");
              serieId = currentEpisode.getCustomData().getInt("serie_id");
              serieTitle = currentEpisode.getCustomData().getString("serie_title");
            } catch (JSONException e) {
              e.printStackTrace();
            }
            OmnitureProvider.get().eventTrackPlay("mobile",
                senderName, episodeTitle, episodeId, serieTitle, serieId, "exoplayer", "na");
            FirebaseProvider.get().eventTrackPlay("mobile", serieTitle, serieId,
                episodeTitle, episodeId, "na");
          }
        }
      }, 1000);
    }
  }

  @Override
  public void sendStopEvent() {
    // Unlike start and finish, a pause is reported on every call, with no once-per-episode flag.
    releaseWakeLock();
    String episodeTitle = currentEpisode.getMetadata().getString(MediaMetadata.KEY_TITLE);
    int episodeId = -1;
    int serieId = -1;
    String serieTitle = null;
    try {
      episodeId = currentEpisode.getCustomData().getInt("episode_id");
      serieId = currentEpisode.getCustomData().getInt("serie_id");
      serieTitle = currentEpisode.getCustomData().getString("serie_title");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    OmnitureProvider.get().eventTrackStop("mobile", senderName,
        episodeTitle, episodeId, serieTitle, serieId, "exoplayer" , "na");
    FirebaseProvider.get().eventTrackStop("mobile", serieTitle, serieId,
        episodeTitle, episodeId, "na");
  }

  @Override
  public void sendCompletionEvent() {
    // Finish is reported and acted on once per episode. The flag is cleared only when the playlist
    // moves to another entry.
    if (!episodeFinished) {
      episodeFinished = true;
      String episodeTitle = currentEpisode.getMetadata().getString(MediaMetadata.KEY_TITLE);
      int episodeId = -1;
      int serieId = -1;
      String serieTitle = null;
      try {
        episodeId = currentEpisode.getCustomData().getInt("episode_id");
        serieId = currentEpisode.getCustomData().getInt("serie_id");
        serieTitle = currentEpisode.getCustomData().getString("serie_title");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      OmnitureProvider.get().eventTrackComplete("mobile", senderName,
          episodeTitle, episodeId, serieTitle, serieId, "exoplayer", "na");
      FirebaseProvider.get().eventTrackComplete("mobile", serieTitle, serieId,
          episodeTitle, episodeId, "na");

      // playNext wraps to 0 after the last entry, so index 0 here means the playlist has ended. A
      // one-episode playlist or a single video also closes.
      if (playlist != null) {
        playNext();
        if (playlistIndex == 0) {
          finish();
        }
      } else {
        finish();
      }
    }
  }

  // -------------------------------------------------------------------------------------------
  // Cast functionality
  // -------------------------------------------------------------------------------------------

  /**
   * Inits the cast listener that hands playback over to the cast device once connected
   */
  private void initCastListener() {
    castConsumer = new VideoCastConsumerImpl() {
      @Override
      public void onFailed(int resourceId, int statusCode) {
        String reason = "Not Available";
        // A resource id of 0 or less means there is no message string to look up.
        if (resourceId > 0) {
          reason = getString(resourceId);
        }
        LogUtils.LOGE(logTag, "Action failed, reason:  " + reason + ", status code: " + statusCode);
      }

      @Override
      public void onApplicationConnected(final ApplicationMetadata appMetadata, final String sessionId,
          final boolean wasLaunched) {

        LogUtils.LOGD(logTag, "onApplicationConnected");
        ChromecastOmnituresManager.getInstance().resetPlaybackFlags();

        // Local playback is paused before playback is handed to the cast device and the activity
        // closes.
        if (player != null && player.isPlaying()) {
          player.pause();
        }

        OmnitureProvider.get().eventTrackChromecastConnected("mobile",
            currentEpisode.getMetadata().getString(MediaMetadata.KEY_TITLE), sessionId);
        FirebaseProvider.get().eventTrackChromecastConnected("mobile", sessionId);

        ChromecastOmnituresManager.getInstance().setSessionId(sessionId);

        finishWithResult();
      }

      @Override
      public void onCastAvailabilityChanged(boolean showCastWidget) {
        // Cast availability changes are applied only while the controls are on screen.
        if (mediaController.isShowing()) {
          onCastAvailableChanged(showCastWidget);
        }
      }
    };
  }

  /**
   * Set surface holder for player
   */
  @Override
  public void surfaceCreated(SurfaceHolder surfaceHolder) {
    // Does nothing if no player exists yet; preparePlayer does not attach a surface itself.
    if (player != null) {
      player.setVideoSurface(surfaceHolder.getSurface());
    }
  }

  /**
   * Noop
   */
  @Override
  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
  }

  /**
   * Clear surface
   */
  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    if (player != null) {
      player.setVideoSurface(null);
    }
  }

  /**
   * Passes the current episode and position on to the cast manager and closes this activity
   */
  private void finishWithResult() {
    // The position is narrowed to int, and is 0 when no player exists.
    final int progress = player != null ? player.getCurrentPosition() : 0;
    castManager.startVideoCastControllerActivity(this, currentEpisode, progress, true);
    finish();
  }

  /**
   * Fires the next episode in the playlist, if any
   */
  private void playNext() {
    // Advancing from the last entry wraps to 0. With one entry the index stays 0 and the same
    // episode is prepared again.
    int oldPosition = playlistIndex;
    if (playlistIndex < playlist.size() - 1) {
      playlistIndex += 1;
    } else if (playlistIndex == playlist.size() - 1) {
      playlistIndex = 0;
    }
    currentEpisode = playlist.get(playlistIndex);
    // Tracking state and the resume position are reset only when the index actually changed.
    if (oldPosition != playlistIndex) {
      episodeStarted = false;
      episodeFinished = false;
      resumePosition = 0;
      sendPlayEvent();
    }
    preparePlayer(true);
  }

  /**
   * Fires the previous episode in the playlist, if any
   */
  private void playPrevious() {
    // Going back from entry 0 wraps to the last entry.
    int oldPosition = playlistIndex;
    if (playlistIndex > 0) {
      playlistIndex -= 1;
    } else if (playlistIndex == 0) {
      playlistIndex = playlist.size() - 1;
    }
    currentEpisode = playlist.get(playlistIndex);
    if (oldPosition != playlistIndex) {
      episodeStarted = false;
      episodeFinished = false;
      resumePosition = 0;
      sendPlayEvent();
    }
    preparePlayer(true);
  }

  /**
   * Are we running on a viewport of wide screen type
   */
  private boolean isWideScreen() {
    // The bar's longer dimension shows which edge it occupies.
    return UiUtils.getNavigationBarHeight(getResources()) > UiUtils.getNavigationBarWidth(getResources());
  }

  /**
   * Hide navigation bar when autohide happens
   * @param hideEvent event
   */
  @Subscribe
  public void onHideNavigationEvent(HideNavigationEvent hideEvent) {
    // The controls post this event when they show as well; only a hide hides the bars.
    if (hideEvent.isShow()) {
      return;
    }
    bottomOverview.setVisibility(View.INVISIBLE);
    toolbar.setVisibility(View.GONE);
    autoHideHelper.hide();
  }

  /**
   * Acquire wake lock so that the device doesn't sleep during playback
   */
  private void acquireWakeLock() {
    // Created once and not reference counted, so a single release undoes any number of acquires.
    // The isHeld checks keep acquire and release idempotent.
    if (wakeLock == null) {
      PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
      wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wake_lock_tag");
      wakeLock.setReferenceCounted(false);
    }
    if (!wakeLock.isHeld()) {
      wakeLock.acquire();
    }
  }

  /**
   * Releases the wake lock held by the app
   */
  private void releaseWakeLock() {
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
  }
}
