/*
 * The activity's intent drives playback. onCreate builds the surface and the media session, then
 * updateFromIntent builds fresh controls and calls play. play creates the ExoVideoPlayer on first
 * use and reuses it for later items. Transport commands arrive through the session callback. The
 * player reports back through the listener methods, which republish state to the session and the
 * control helper, while the analytics callbacks send play, stop, segment and completion events
 * guarded by per-item flags. onStop releases the player and keeps its position so onStart can
 * rebuild it and resume; onDestroy releases the session.
 */
package com.priraro.newton.tv.ui.fragment;

import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.app.PlaybackOverlayFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.priraro.newton.common.analytics.ProgressEventWatcher;
import com.priraro.newton.common.analytics.firebase.FirebaseProvider;
import com.priraro.newton.common.analytics.omnitures.OmnitureProvider;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.player.ExoVideoPlayer;
import com.priraro.newton.common.utils.Prefs;
import com.priraro.newton.tv.ui.PlaybackControlHelper;
import com.priraro.newton.tv.ui.activity.PlaybackOverlayActivity;

import java.util.ArrayList;

/**
 * Plays the intent's episode (from arg_duration ms) or its series (arg_series episode ids, from
 * arg_position, each next one at the end) on a video surface behind the controls. Owns the media
 * session the activity's media controller talks to; the player lives from start to stop.
 */
public class PlaybackControlFragment extends PlaybackOverlayFragment implements
        LeanbackTrackSelection.FocusLock, ExoVideoPlayer.Listener, ExoVideoPlayer.OmnituresCallback,
        ProgressEventWatcher.ProgressEvent {

    private static final String TAG = PlaybackControlFragment.class.getSimpleName();
    /**
     * Step size in ms for fast forward and rewind, and also the position below which
     * skip-to-previous moves to the prior item instead of restarting.
     */
    private static final int SKIP_MS = 15000;

    /**
     * Created on the thread that builds the fragment, so delayed play checks run there; onDestroy
     * clears any still pending.
     */
    private final Handler handler = new Handler();
    private MediaSession session;
    private SurfaceView surfaceView;
    private ExoVideoPlayer player;
    private PlaybackControlHelper helper;
    private Episode episode;
    /**
     * Episode ids in play order, or null when a single episode plays; index is the current
     * position in it.
     */
    private ArrayList<Integer> series;
    private int index;
    private String senderId;
    /**
     * Position in ms saved in onStop; used to resume in onStart and reported by getCurrentPosition
     * while no player exists.
     */
    private long resumePosition;
    /**
     * The event guards are reset only when play() switches to a different episode object.
     */
    private boolean playEventSent;
    private boolean completionSent;
    /**
     * Set by a stop or completion event and cleared by every play() call; isPlaybackStopped also
     * treats a missing player as stopped.
     */
    private boolean stopped;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The surface must exist before any view does, because play() runs from updateFromIntent
        // during onCreate and hands it to the player before onCreateView adds it.
        surfaceView = new SurfaceView(getActivity());
        surfaceView.setKeepScreenOn(true);
        session = new MediaSession(getActivity(), TAG);
        session.setCallback(new SessionCallback());
        session.setActive(true);
        // Giving the activity a controller on this session's token routes its transport commands
        // to SessionCallback.
        getActivity().setMediaController(new MediaController(getActivity(), session.getSessionToken()));
        // Runs last because it needs the session and surface created above.
        updateFromIntent(getActivity().getIntent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // Index 0 puts the video below the overlay's controls.
        root.addView(surfaceView, 0);
        return root;
    }

    /** Replaces the controls and plays what the intent asks for. */
    public void updateFromIntent(Intent intent) {
        senderId = intent.getStringExtra("extra_sender");
        series = intent.getIntegerArrayListExtra("arg_series");
        Episode single = intent.getParcelableExtra("arg_episode");
        if (helper != null) {
            // The old helper's progress updates are stopped before it is replaced, so the
            // discarded helper doesn't keep updating.
            helper.enableProgressUpdating(false);
        }
        // The last argument is true only for a series of two or more ids.
        helper = new PlaybackControlHelper(getActivity(), this, single, series != null && series.size() > 1);
        ArrayObjectAdapter rows = new ArrayObjectAdapter(new ClassPresenterSelector()
                .addClassPresenter(PlaybackControlsRow.class, helper.createControlsRowAndPresenter()));
        rows.add(helper.getControlsRow());
        setAdapter(rows);
        if (series != null) {
            // A series wins when both extras are present; arg_position defaults to 0, the first
            // id.
            playSeriesItem(intent.getIntExtra("arg_position", 0));
        } else {
            play(single, intent.getLongExtra("arg_duration", 0));
        }
    }

    /** Episodes missing from the loaded feed are fetched first. */
    private void playSeriesItem(int i) {
        index = i;
        int id = series.get(i);
        // getEpisodeById returns null when the loaded feed lacks the id, which leads to the fetch
        // below.
        Episode e = (Episode) FeedManager.get().getEpisodeById(id);
        if (e != null) {
            play(e, 0);
        } else {
            FeedManager.get().fetchEpisodeAsync(id, fetched -> {
                // The fetch completes later; if the fragment is no longer resumed by then, the
                // fetched episode is dropped.
                if (isResumed()) {
                    play(fetched, 0);
                }
            });
        }
    }

    private void play(Episode e, long position) {
        // Compared by reference: replaying the same object, as onStart does, keeps the flags, so
        // play and completion events aren't repeated for one item.
        if (e != episode) {
            playEventSent = false;
            completionSent = false;
        }
        episode = e;
        stopped = false;
        helper.setEpisode(e);
        // Reused across items; after onStop has released it, a new one is built here.
        if (player == null) {
            player = new ExoVideoPlayer(getActivity());
            player.preparePlayer(surfaceView);
            player.addListener(this);
            player.setOmnituresCallback(this);
        }
        player.setMediaControllerUpdate(helper);
        helper.setVideoPlayer(player);
        player.playMedia(true, e.getVideoUrl(), position);
    }

    private void skip(int step) {
        if (series != null) {
            // Adding series.size() before the modulo keeps the index non-negative: at index 0 of 4
            // ids, a step of -1 gives (0 - 1 + 4) % 4 = 3, and from 3 a step of 1 wraps to 0.
            playSeriesItem((index + step + series.size()) % series.size());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ProgressEventWatcher.getTracker().setProgressEvent(this);
        // Only true after onStop released the player; on the first start, play() already ran from
        // onCreate, so the player exists.
        if (player == null && episode != null) {
            play(episode, resumePosition);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            // Saved before release so the getters and a later onStart can still use it.
            resumePosition = player.getCurrentPosition();
            // Leaving with Back stores the point the details' Resume starts from, as the phone player does.
            if (((PlaybackOverlayActivity) getActivity()).isBackPressed() && resumePosition > 30000) {
                Prefs.setString("replay_title", episode.getTitle());
                Prefs.setLong("replay_duration", resumePosition);
            }
            player.releasePlayer();
            // With the field null, the getters fall back to resumePosition and 0, and the
            // transport commands are ignored.
            player = null;
        }
        // The watcher is registered again in the next onStart.
        ProgressEventWatcher.getTracker().destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending play checks so none run against a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        helper.enableProgressUpdating(false);
        session.release();
    }

    public boolean isPlaybackPaused() {
        return player != null && !player.isPlaying();
    }

    public boolean isPlaybackStopped() {
        return stopped || player == null;
    }

    public long getDuration() {
        // Clamped to 0 because ExoPlayer reports an unknown duration as a negative value.
        return player == null ? 0 : Math.max(0, player.getPlayer().getDuration());
    }

    public long getCurrentPosition() {
        return player == null ? resumePosition : player.getCurrentPosition();
    }

    public long getBufferedProgress() {
        return player == null ? 0 : player.getBufferedPosition();
    }

    /** Unlocked while a track dialog is shown: the controls then take no focus. */
    @Override
    public void setLocked(boolean locked) {
        if (getView() != null) {
            ((ViewGroup) getView()).setDescendantFocusability(
                    locked ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    /** Publishes the play state and metadata (title, duration) to the session and the controls. */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // The position is captured now with speed 1, so session clients can extrapolate it from
        // the update time.
        session.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_FAST_FORWARD
                        | PlaybackState.ACTION_REWIND | PlaybackState.ACTION_SKIP_TO_NEXT
                        | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SEEK_TO)
                .setState(playWhenReady ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
                        getCurrentPosition(), 1f)
                .build());
        session.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, episode.getTitle())
                .putLong(MediaMetadata.METADATA_KEY_DURATION, getDuration())
                .build());
        helper.onMetadataChanged();
        helper.onStateChanged();
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    /** Sent once per item, 1 s after start, if it is still playing then. */
    @Override
    public void sendPlayEvent() {
        handler.postDelayed(() -> {
            // If the check fails, the flag stays false, so a later sendPlayEvent for the same item
            // can still send it.
            if (!playEventSent && player != null && player.isPlaying()) {
                playEventSent = true;
                OmnitureProvider.get().eventTrackPlay("tv", senderId, episode, "exoplayer", "na");
                FirebaseProvider.get().eventTrackPlay("tv", episode, "na");
            }
        }, 1000);
    }

    /** Once per start of an item; none after its completion. */
    @Override
    public void sendStopEvent() {
        if (!stopped) {
            // Set before sending, so repeated calls for the same start do nothing until play()
            // clears it.
            stopped = true;
            OmnitureProvider.get().eventTrackStop("tv", senderId, episode, "exoplayer", "na");
            FirebaseProvider.get().eventTrackStop("tv", episode, "na");
        }
    }

    /** Plays the series' next episode, or closes after the last one (or a single episode). */
    @Override
    public void sendCompletionEvent() {
        if (!completionSent) {
            completionSent = true;
            stopped = true;
            OmnitureProvider.get().eventTrackComplete("tv", senderId, episode, "exoplayer", "na");
            FirebaseProvider.get().eventTrackComplete("tv", episode, "na");
            // No wrap here, unlike skip(): with 3 ids, completing index 1 plays index 2, while
            // completing index 2 finishes the activity.
            if (series != null && index < series.size() - 1) {
                playSeriesItem(index + 1);
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void sendSegmentEvent(String segment) {
        // Segment events are dropped while paused or when no player exists.
        if (player != null && player.isPlaying()) {
            OmnitureProvider.get().eventTrackSegment("tv", senderId, episode, "exoplayer", "na", segment);
            FirebaseProvider.get().eventTrackSegment("tv", episode, "na", segment);
        }
    }

    /** Transport controls drive the player; skips move through the series. */
    private class SessionCallback extends MediaSession.Callback {
        @Override
        public void onPlay() {
            // Commands that arrive while no player exists, after onStop, are ignored.
            if (player != null) player.setPlayWhenReady(true);
        }

        @Override
        public void onPause() {
            if (player != null) player.setPlayWhenReady(false);
        }

        @Override
        public void onSeekTo(long position) {
            // Negative targets clamp to 0: rewinding at 10000 ms asks for -5000 and seeks to 0.
            if (player != null) player.seekTo((int) Math.max(0, position));
        }

        @Override
        public void onFastForward() {
            onSeekTo(getCurrentPosition() + SKIP_MS);
        }

        @Override
        public void onRewind() {
            onSeekTo(getCurrentPosition() - SKIP_MS);
        }

        @Override
        public void onSkipToNext() {
            // With a single episode, skip() does nothing because series is null.
            skip(1);
        }

        /** After 15 s into an item, restarts it instead. */
        @Override
        public void onSkipToPrevious() {
            // At 20000 ms this seeks to 0; at 10000 ms it moves to the previous item, wrapping
            // from the first to the last.
            if (getCurrentPosition() > SKIP_MS) {
                onSeekTo(0);
            } else {
                skip(-1);
            }
        }
    }
}
