/*
 * Wraps an ExoPlayer 2 SimpleExoPlayer. The constructor builds the bandwidth meter, data sources
 * and track selector, preparePlayer creates the player, and playMedia picks an HLS or extractor
 * source from the URL's file extension. Player and source events go through the two inner listener
 * classes to every registered Listener, to the progress tracker, to the OmnituresCallback and to
 * the MediaControllerUpdate. preparePlayer must run before playMedia, the surface setters or any
 * control or query method, because mPlayer is null until then and again after releasePlayer.
 */
package com.priraro.newton.common.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.priraro.newton.common.analytics.ProgressEventWatcher;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoVideoPlayer implements SimpleExoPlayer.VideoListener {

    public static final long PLAYER_BUFFER_TIMEOUT = 30000;
    public static final long PLAYER_IDLE_TIMEOUT = 20000;

    private static final String TAG = ExoVideoPlayer.class.getSimpleName();
    /**
     * One static meter feeds both adaptive track selection and the data sources, so measured
     * download speed shapes which video track is chosen.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private DefaultTrackSelector mTrackSelector;
    /**
     * A copy-on-write list lets a listener add or remove itself during a callback loop without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private DataSource.Factory mDataSourceFactory;

    private PlayerStatusListener mListener;
    private Handler mMainHandler;
    private SourceListener mSourceListener;
    private TrackSelection.Factory mTrackFactory;
    private LoadControl mLoadControl;
    private Context mContext;
    private SubtitleView mSubtitleView;
    private MediaSource mCurrentMediaSource;
    private MediaControllerUpdate mediaControllerUpdate;

    /**
     * Null until preparePlayer and again after releasePlayer; most methods below use it without
     * checking.
     */
    private SimpleExoPlayer mPlayer;
    private OmnituresCallback callback;


    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be built on a
     * thread with a Looper, and source events are delivered on that thread.
     */
    public ExoVideoPlayer(Context context) {
        mContext = context;
        mMainHandler = new Handler();
        mDataSourceFactory = buildDataSourceFactory(true);
        mTrackFactory = new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);
        mTrackSelector = new DefaultTrackSelector(mTrackFactory);
        mLoadControl = new DefaultLoadControl();

        mListener = new PlayerStatusListener();
        mSourceListener = new SourceListener();
    }

    public void preparePlayer(SurfaceView surfaceView) {
        preparePlayer();
        mPlayer.setVideoSurfaceHolder(surfaceView.getHolder());
        setVideoSurfaceHolder(surfaceView.getHolder());
    }

    /**
     * Builds a new player from the shared selector and load control and replaces any player
     * reference held before.
     */
    public void preparePlayer() {
        mPlayer = ExoPlayerFactory.newSimpleInstance(mContext, mTrackSelector, mLoadControl);
        mPlayer.addListener(mListener);
        mPlayer.setVideoListener(this);
        // A subtitle view set before this call is attached here; one set later is attached
        // directly by setSubtitleView.
        if (mSubtitleView != null) mPlayer.setTextOutput(mSubtitleView);
    }

    /**
     * streams the url
     *
     * @param shouldAutoPlay - true to play automatically
     * @param uri            - stream location (hls/mp4)
     */
    public void playMedia(boolean shouldAutoPlay, String uri) {
        playMedia(shouldAutoPlay, uri, 0);
    }

    /**
     * The source is prepared first, then the play flag is set, then the player seeks to position
     * in milliseconds; the two-argument overload passes 0. Tracker callbacks are removed here, and
     * watching starts again once the state becomes ready while the play flag is set.
     */
    public void playMedia(boolean shouldAutoPlay, String uri, long position) {
        mCurrentMediaSource = buildMediaSource(uri);
        mPlayer.prepare(mCurrentMediaSource);
        mPlayer.setPlayWhenReady(shouldAutoPlay);
        mPlayer.seekTo(position);

        if (callback != null) callback.sendPlayEvent();
        ProgressEventWatcher.getTracker().removeCallbacks();
    }

    /**
     * Chooses the source from the last path segment: "/v/clip.mp4" gives ".mp4" and an extractor
     * source, while "/v/index.m3u8" gives HLS. A null uri is treated as the empty string.
     */
    private MediaSource buildMediaSource(String uri) {
        MediaSource source;
        if (uri == null) uri = "";
        try {
            Uri url = Uri.parse(uri);

            String lastSeg = url.getLastPathSegment();
            // Takes the text from the last dot, for example "clip.mp4" gives ".mp4". A segment
            // without a dot makes substring throw an out-of-range exception, which falls back to
            // HLS below.
            String ext = lastSeg.substring(lastSeg.lastIndexOf("."));
            int type = getType(ext);

            switch (type) {
                case C.TYPE_HLS:
                    source = new HlsMediaSource(url, mDataSourceFactory, mMainHandler, mSourceListener);
                    break;
                // getType only returns TYPE_HLS or TYPE_OTHER, so the default branch is shared
                // with the mp4 case.
                case C.TYPE_OTHER: // mp4
                default:
                    source = new ExtractorMediaSource(url, mDataSourceFactory, new DefaultExtractorsFactory(), mMainHandler, mSourceListener);
                    break;
            }
        } catch (NullPointerException | StringIndexOutOfBoundsException err) {
            err.printStackTrace();
            source = new HlsMediaSource(Uri.parse(uri), mDataSourceFactory, mMainHandler, mSourceListener);
        }
        return source;
    }


    // TYPE_OTHER for mp4 files, TYPE_HLS for everything else
    private int getType(String extension) {
        int type;
        // The match is case-sensitive, so ".MP4" is treated as HLS.
        if (extension.equals(".mp4")) type = C.TYPE_OTHER;
        else type = C.TYPE_HLS;

        return type;
    }

    /**
     * Safe to call twice: the stop event is sent only when a player existed, so a second call does
     * nothing.
     */
    public void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            if (callback != null) callback.sendStopEvent();
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setOmnituresCallback(OmnituresCallback callback) {
        this.callback = callback;
    }

    public void start() {
        mPlayer.setPlayWhenReady(true);
    }

    public void stop() {
        mPlayer.stop();
    }

    /**
     * Unlike setPlayWhenReady(false), this leaves the progress tracker's callbacks in place.
     */
    public void pause() {
        mPlayer.setPlayWhenReady(false);
    }

    /**
     * scrubbing for the video
     *
     * @param to - position
     */
    public void seekTo(int to) {
        // Negative positions are ignored. Otherwise the tracker restarts from the position and
        // duration read right after the seek.
        if (to >= 0) {
            mPlayer.seekTo(to);
            ProgressEventWatcher.getTracker().removeCallbacks();
            ProgressEventWatcher.getTracker().startWatch(getCurrentPosition(), getDuration());
        }
    }

    /**
     * play/pause
     *
     * @param playWhenReady - true to play false to pause
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayer.setPlayWhenReady(playWhenReady);
        if (!playWhenReady) {
            ProgressEventWatcher.getTracker().removeCallbacks();
        }
    }

    /**
     * Milliseconds are narrowed from long to int, which holds values up to about 24.8 days.
     */
    public int getCurrentPosition() {
        return (int) mPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return (int) mPlayer.getDuration();
    }

    public int getBufferedPosition() {
        return (int) mPlayer.getBufferedPosition();
    }

    public int getBufferedPercentage() {
        return mPlayer.getBufferedPercentage();
    }

    /**
     * Reports the play-when-ready flag, so it is true while buffering or after the end as long as
     * play was requested.
     */
    public boolean isPlaying() {
        return mPlayer.getPlayWhenReady();
    }

    public SimpleExoPlayer getPlayer() {
        return mPlayer;
    }

    public void setSubtitleView(SubtitleView mSubtitleView) {
        this.mSubtitleView = mSubtitleView;
        if (mPlayer != null) mPlayer.setTextOutput(this.mSubtitleView);
    }

    public void setMediaControllerUpdate(MediaControllerUpdate mediaControllerUpdate) {
        this.mediaControllerUpdate = mediaControllerUpdate;
    }

    /**
     * Returns the selector the player uses, so overrides made through it apply to this player's
     * tracks.
     */
    public MappingTrackSelector getTrackSelector() {
        return mTrackSelector;
    }

    /**
     * Throws IllegalStateException until preparePlayer has created the player.
     */
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (mPlayer == null) {
            throw new IllegalStateException("You have to call preparePlayer() first");
        }
        mPlayer.setVideoSurfaceHolder(surfaceHolder);
    }

    public void setVideoSurface(Surface surface) {
        if (mPlayer == null) {
            throw new IllegalStateException("You have to call preparePlayer() first");
        }
        mPlayer.setVideoSurface(surface);
    }

    /**
     * Passing true hands the shared meter to the data sources, so their transfers update the
     * bandwidth estimate.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory serves file, asset and content URIs itself and hands http and
        // https URIs to the HTTP factory built below.
        return new DefaultDataSourceFactory(mContext, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Util.getUserAgent combines the given name with the app's version and the device's
        // Android version.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(mContext, "TEST_APP"), bandwidthMeter);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        // Relays each video size change, including rotation and pixel aspect ratio, to every
        // registered listener.
        for (Listener tmp : listeners) {
            tmp.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    @Override
    public void onRenderedFirstFrame() {

    }

    /**
     * Errors arrive from player failures and from extractor-source load failures; state changes
     * carry the raw ExoPlayer state constant.
     */
    public interface Listener {
        void onError(Exception e);

        void onStateChanged(boolean playWhenReady, int playbackState);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Only state changes and player errors reach the registered listeners; the other events are
     * just logged.
     */
    private class PlayerStatusListener implements ExoPlayer.EventListener {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            Log.d(TAG, "onTimelineChanged: " + timeline + " Object: " + manifest);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.d(TAG, "onTracksChanged: " + trackGroups + " Selection: " + trackSelections);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.d(TAG, "Is loading: " + isLoading);
        }

        /**
         * Ended removes tracker callbacks and sends the completion event, ready starts watching
         * only when the play flag is set, buffering removes callbacks, and idle leaves the tracker
         * alone. Listeners and the controller update are then notified for every state, idle
         * included.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            String stateString = "idle";
            switch (playbackState) {
                case ExoPlayer.STATE_ENDED:
                    stateString = "ended";
                    ProgressEventWatcher.getTracker().removeCallbacks();
                    if (callback != null) callback.sendCompletionEvent();
                    break;
                case ExoPlayer.STATE_READY:
                    stateString = "ready";

                    if (isPlaying()) {
                        ProgressEventWatcher.getTracker().startWatch(getCurrentPosition(), getDuration());
                    }
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    stateString = "buffering";
                    ProgressEventWatcher.getTracker().removeCallbacks();
                    break;
                case ExoPlayer.STATE_IDLE:
                default:
                    break;
            }
            Log.d(TAG, "onPlayerStateChanged: " + stateString);

            for (Listener tmp : listeners) {
                tmp.onStateChanged(playWhenReady, playbackState);
            }
            if (mediaControllerUpdate != null) {
                // The controller receives the player's own selector and factory, so the track
                // buttons it builds act on this player.
                mediaControllerUpdate.updateSupportButtons(mTrackSelector, mTrackFactory);
            }

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.d(TAG, "onPlayerError: " + error.getMessage());
            for (Listener tmp : listeners) {
                tmp.onError(error);
            }
        }

        @Override
        public void onPositionDiscontinuity() {
            Log.d(TAG, "onPositionDiscontinuity: ...");
        }
    }

    /**
     * Serves both HLS sources through the adaptive interface and extractor sources through the
     * single-error interface.
     */
    private class SourceListener implements AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener {
        @Override
        public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
        }

        @Override
        public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        }

        @Override
        public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        }

        /**
         * The adaptive-source error is only logged; listeners hear of a failed stream through the
         * player error.
         */
        @Override
        public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCancelled) {
            logError();
        }

        @Override
        public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
        }

        @Override
        public void onLoadError(IOException error) {
            logError();
            for (Listener tmp : listeners) {
                tmp.onError(error);
            }
        }

        private void logError() {
            Log.d(TAG, "SourceListener > onError: ");
        }
    }

    /**
     * sendPlayEvent fires on each playMedia call, sendStopEvent when releasePlayer frees an
     * existing player, and sendCompletionEvent when playback reaches the ended state.
     */
    public interface OmnituresCallback {
        void sendPlayEvent();

        void sendStopEvent();

        void sendCompletionEvent();
    }
}
