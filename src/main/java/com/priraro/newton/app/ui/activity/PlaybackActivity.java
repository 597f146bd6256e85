package com.priraro.newton.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.priraro.newton.R;
import com.priraro.newton.app.AppSession;
import com.priraro.newton.app.data.EpisodeLoader;
import com.priraro.newton.app.ui.PlaybackControls;
import com.priraro.newton.common.analytics.AnalyticsTracker;
import com.priraro.newton.common.analytics.EventTracker;
import com.priraro.newton.common.event.HideNavigationEvent;
import com.priraro.newton.common.event.PlayerStateEvent;
import com.priraro.newton.common.player.PlayerWrapper;
import com.priraro.newton.common.player.UriMediaSource;
import com.priraro.newton.common.util.Logger;
import com.priraro.newton.common.util.ScreenUtils;
import com.priraro.newton.common.util.ui.SystemUiHelper;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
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
    PlayerWrapper.PlayerListener, PlayerWrapper.PlaybackProgressListener {

  /**
   * Tag passed to every log call made by this activity.
   */
  private static final String logTag = "PlaybackActivity";

  @Bind(R.id.root) protected RelativeLayout root;
  @Bind(R.id.toolbar) protected Toolbar toolbar;
  @Bind(R.id.bottom_overview) protected View bottomOverview;

  private MediaInfo currentEpisode;
  private List<MediaInfo> playlist;
  private int playlistIndex;
  private ProgressWheel progressWheel;

  /**
   * Last known playback position. It is captured in onPause, kept across recreation by
   * onSaveInstanceState and used as the seek target whenever the player is prepared.
   */
  private long resumePosition;
  private PlaybackControls mediaController;
  private SurfaceView surfaceView;
  private AspectRatioFrameLayout aspectRatioLayout;
  private PlayerWrapper player;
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
   * Both flags are reset whenever playNext or playPrevious actually moves to another playlist
   * entry.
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
    Logger.info(logTag, "On create");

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
      bottomLayoutParams.height = ScreenUtils.navigationBarHeight(getResources());
      bottomOverview.setLayoutParams(bottomLayoutParams);
      rootLayoutParams.setMargins(0, 0, 0, ScreenUtils.navigationBarHeight(getResources()));
      root.setLayoutParams(rootLayoutParams);
    } else {
      RelativeLayout.LayoutParams toolbarParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
      toolbarParams.setMargins(0, 0, ScreenUtils.navigationBarWidth(getResources()), 0);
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
    mediaController = new PlaybackControls(findViewById(R.id.mediaController));
    mediaController.hide();
    mediaController.setListener(new PlaybackControls.PlaybackControlsListener() {
      @Override
      public void onPlay() {
        // no-op
      }

      @Override
      public void onNext() {
        playNext();
      }

      @Override
      public void onPrevious() {
        playPrevious();
      }

      @Override
      public void onRewind() {
        // no-op
      }

      @Override
      public void onFastForward() {
        // no-op
      }
    });

    senderName = getIntent().getStringExtra("extra_sender");

    if (getIntent().hasExtra("extra_url")) {
      Logger.info(logTag, "Building single video instance of Playback activity");
      currentEpisode = Utils.bundleToMediaInfo(getIntent().getBundleExtra("extra_url"));
    } else {
      Logger.info(logTag, "Building playlist instance of Playback activity");
      List<Integer> episodeIds = getIntent().getIntegerArrayListExtra("extra_playlist");

      // The loaded playlist must hold at least one episode, because entry 0 is read
      // unconditionally below.
      playlist = EpisodeLoader.loadEpisodes(episodeIds);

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
    castButton.setTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        castButton.dismiss();
        return false;
      }
    });

    // Syncs the cast state with the menu item as soon as the menu exists.
    onCastAvailabilityChanged(mediaRouteMenuItem.isVisible());

    return true;
  }

  /**
   * Remembers whether cast is available and shows the cast hint if it is
   */
  @Override
  public void onCastAvailabilityChanged(boolean castPresent) {
    if (castPresent) {
      castAvailable = true;
      showCastHint();
    } else {
      castAvailable = false;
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
    uiHelper.apply();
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

    Logger.info(logTag, "On resume");
    AppSession.getInstance().setForeground(true);

    // The player outlives onPause. Only the first resume creates it, and later resumes restart it
    // only if it was playing when paused.
    if (player == null) {
      preparePlayer(true);
    } else {
      if (wasPlaying) {
        player.getExoPlayer().start();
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

    Logger.info(logTag, "On save");
  }

  @Override
  public void onRestoreInstanceState(Bundle bundle) {
    super.onRestoreInstanceState(bundle);
    // Restores the same two values as onCreate, in case they changed after onCreate read them.
    resumePosition = bundle.getLong("extra_progress");
    wasPlaying = bundle.getBoolean("extra_playing");

    Logger.info(logTag, "On restore");
  }

  @Override
  protected void onPause() {
    super.onPause();

    Logger.info(logTag, "On pause");
    AppSession.getInstance().setForeground(false);

    if (player != null) {
      // The position and play state must be read before pausing, or wasPlaying would always be
      // false.
      resumePosition = player.getPosition();
      wasPlaying = player.getExoPlayer().isPlaying();
      if (wasPlaying) {
        player.getExoPlayer().pause();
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
    Logger.info(logTag, "On stop");
  }

  /**
   * Prepares the exo player instance. If it's a new instance then we send it
   * a media source and ask it to prepare, otherwise the underlying player is
   * reset and some cleanup is done to prepare it for a new media source
   */
  private void preparePlayer(boolean playWhenReady) {
    // The episode's content id is used directly as the stream URI.
    currentUrl = currentEpisode.getContentId();

    // A new player seeks before preparing, so playback begins at resumePosition. A reused player
    // is reset, seeked to resumePosition and given the new source.
    if (player == null) {
      player = new PlayerWrapper(createMediaSource(currentUrl), this);
      player.setListener(this);
      mediaController.setPlayer(player.getExoPlayer());
      player.seekTo(resumePosition);
      player.prepare();
      player.getExoPlayer().start();
    } else {
      player.reset();
      player.seekTo(resumePosition);
      player.setMediaSource(createMediaSource(currentUrl));
      player.prepare();
    }
    player.setPlayWhenReady(playWhenReady);

    mediaController.setTitle(currentEpisode.getMetadata().getString(MediaMetadata.KEY_TITLE));
  }

  /**
   * Releases the player if it existed and nulls the variable
   */
  private void releasePlayer() {
    if (player != null) {
      // The surface is detached before the player is released, and the field is nulled so later
      // calls see no player.
      player.clearSurface();
      player.release();
      player = null;
    }
  }

  /**
   * Creates a media source for an URI object.
   */
  private PlayerWrapper.MediaSource createMediaSource(String url) {
    final String userAgent = Util.getUserAgent(this, "NewtonVideoPlayer");
    Uri contentUri = Uri.parse(url);
    return new UriMediaSource(this, userAgent, contentUri);
  }

  /**
   * Toggles the controls on screen. Shown controls fade out after 5000 milliseconds.
   */
  private void toggleControls() {
    if (mediaController.isShowing()) {
      mediaController.hide();
      bottomOverview.setVisibility(View.INVISIBLE);
      toolbar.setVisibility(View.GONE);

      if (mediaRouteMenuItem.isVisible()) {
        castButton.dismiss();
      }
    } else {
      bottomOverview.setVisibility(View.VISIBLE);
      mediaController.show(5000);
      toolbar.setVisibility(View.VISIBLE);
      showCastHint();
    }
  }

  // -------------------------------------------------------------------------------------------
  // Player listener
  // -------------------------------------------------------------------------------------------

  /**
   * Implements {@link PlayerWrapper.PlayerListener} and logs the playback state
   */
  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    Log.d(logTag, "Playback state: " + playbackState);
  }

  /**
   * Implements {@link PlayerWrapper.PlayerListener}
   */
  @Override
  public void onError(Exception e) {
    // no-op
  }

  /**
   * Implements {@link PlayerWrapper.PlayerListener}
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
  public void onEpisodeStarted() {
    // The wake lock is taken on every start, not only the first one of an episode.
    acquireWakeLock();
    // episodeStarted is set only inside the delayed check. A start that stops within the second is
    // therefore not reported, and a later start tries again.
    if (!episodeStarted) {

      // the start is reported only if playback is still running a second later
      delayHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (player.getExoPlayer().isPlaying()) {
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
            EventTracker.getInstance(PlaybackActivity.this).trackStart("mobile",
                senderName, episodeTitle, "exoplayer", "na");
            AnalyticsTracker.getInstance(PlaybackActivity.this).trackPlay("mobile", serieTitle, serieId,
                episodeTitle, episodeId, "na");
          }
        }
      }, 1000);
    }
  }

  @Override
  public void onEpisodePaused() {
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
    EventTracker.getInstance(this).trackPause("mobile", senderName,
        episodeTitle, "exoplayer" , "na");
    AnalyticsTracker.getInstance(this).trackPause("mobile", serieTitle, serieId,
        episodeTitle, episodeId, "na");
  }

  @Override
  public void onEpisodeFinished() {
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
      EventTracker.getInstance(this).trackFinish("mobile", senderName,
          episodeTitle, "exoplayer", "na");
      AnalyticsTracker.getInstance(this).trackEnd("mobile", serieTitle, serieId,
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
    castListener = new com.google.android.libraries.cast.companionlibrary.cast.a.d() {
      @Override
      public void b(int resourceId, int statusCode) {
        String reason = "Not Available";
        // A resource id of 0 or less means there is no message string to look up.
        if (resourceId > 0) {
          reason = getString(resourceId);
        }
        Logger.error(logTag, "Action failed, reason:  " + reason + ", status code: " + statusCode);
      }

      @Override
      public void a(final ApplicationMetadata appMetadata, final String sessionId,
          final boolean wasLaunched) {

        Logger.info(logTag, "onApplicationConnected");
        AppSession.getInstance().onCastConnected();

        // Local playback is paused before playback is handed to the cast device and the activity
        // closes.
        if (player != null && player.getExoPlayer().isPlaying()) {
          player.getExoPlayer().pause();
        }

        EventTracker.getInstance(PlaybackActivity.this).trackCastConnected("mobile",
            currentEpisode.getMetadata().getString(MediaMetadata.KEY_TITLE), sessionId);
        AnalyticsTracker.getInstance(PlaybackActivity.this).trackCastSession("mobile", sessionId);

        AppSession.getInstance().setCastSessionId(sessionId);

        finishWithResult();
      }

      @Override
      public void a(boolean showCastWidget) {
        // Cast availability changes are applied only while the controls are on screen.
        if (mediaController.isShowing()) {
          onCastAvailabilityChanged(showCastWidget);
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
      player.setSurface(surfaceHolder.getSurface());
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
      player.clearSurface();
    }
  }

  /**
   * Passes the current episode and position on to the cast manager and closes this activity
   */
  private void finishWithResult() {
    // The position is narrowed to int, and is 0 when no player exists.
    final int progress = player != null ? (int) player.getPosition() : 0;
    castManager.a(this, currentEpisode, progress, true);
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
    // Tracking state is reset only when the index actually changed.
    if (oldPosition != playlistIndex) {
      episodeStarted = false;
      episodeFinished = false;
      onEpisodeStarted();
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
      onEpisodeStarted();
    }
    preparePlayer(true);
  }

  /**
   * Are we running on a viewport of wide screen type
   */
  private boolean isWideScreen() {
    // The bar's longer dimension shows which edge it occupies.
    return ScreenUtils.navigationBarHeight(getResources()) > ScreenUtils.navigationBarWidth(getResources());
  }

  /**
   * Show spinning wheel during loading/buffering
   * @param stateEvent Player state change event
   */
  @Subscribe
  public void onPlayerStateChange(PlayerStateEvent stateEvent) {
    // Only READY, BUFFERING and PREPARING change the wheel; other states leave it as it is.
    if (stateEvent.getState() == ExoPlayer.STATE_READY) {
      progressWheel.setVisibility(View.INVISIBLE);
      showCastHint();
    }
    else if (stateEvent.getState() == ExoPlayer.STATE_BUFFERING
       || stateEvent.getState() == ExoPlayer.STATE_PREPARING) {
      progressWheel.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Hide navigation bar when autohide happens
   * @param hideEvent event
   */
  @Subscribe
  public void onHideNavigationEvent(HideNavigationEvent hideEvent) {
    bottomOverview.setVisibility(View.INVISIBLE);
    toolbar.setVisibility(View.GONE);
    castButton.hide();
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
