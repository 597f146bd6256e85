// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * A player that renders nothing. {@code prepare} loads the media's description (buffering), then
 * the player is ready; the position advances with SystemClock while ready and playWhenReady, and
 * the player ends at the media's duration. Renderers: 0 video, 1 audio, 2 text. Listeners are
 * called on the main looper.
 */
public class SimpleExoPlayer implements ExoPlayer {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    /**
     * Only three renderers exist here, so getRendererType throws for any index past text.
     * ExoPlayer's SimpleExoPlayer also builds a metadata renderer, which gives it more renderer
     * indices.
     */
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private final TrackSelector trackSelector;
    private final LoadControl loadControl;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable endCheck = this::checkEnded;
    private VideoListener videoListener;
    private TextRenderer.Output textOutput;
    private MediaSource mediaSource;
    private TrackGroupArray trackGroups;
    private Format videoFormat;
    private boolean playWhenReady;
    private boolean hasSurface;
    private int state = STATE_IDLE;
    private long durationMs = C.TIME_UNSET;
    /** The position at {@link #clockMs}. */
    private long positionMs;
    private long clockMs;

    SimpleExoPlayer(TrackSelector trackSelector, LoadControl loadControl) {
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        trackSelector.init(this::selectTracks);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setTextOutput(TextRenderer.Output output) {
        textOutput = output;
    }

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        hasSurface = surfaceHolder != null;
        renderFirstFrame();
    }

    public void setVideoSurface(Surface surface) {
        hasSurface = surface != null;
        renderFirstFrame();
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void prepare(MediaSource source) {
        releaseSource();
        mediaSource = source;
        trackGroups = null;
        videoFormat = null;
        durationMs = C.TIME_UNSET;
        positionMs = 0;
        post(l -> l.onLoadingChanged(true));
        setState(STATE_BUFFERING);
        source.prepareSource(this, true, new MediaSource.Listener() {
            @Override
            public void onSourceInfoRefreshed(Timeline timeline, Object manifest) {
                durationMs = timeline.getDurationMs();
                positionMs = Math.min(positionMs, durationMs);
                post(l -> l.onTimelineChanged(timeline, manifest));
                trackGroups = mediaSource.getTrackGroups();
                selectTracks();
                post(l -> l.onLoadingChanged(false));
                setState(STATE_READY);
                renderFirstFrame();
            }

            @Override
            public void onSourceError(IOException error) {
                ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
                post(l -> l.onPlayerError(exception));
                releaseSource();
                post(l -> l.onLoadingChanged(false));
                setState(STATE_IDLE);
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        rebase();
        this.playWhenReady = playWhenReady;
        scheduleEndCheck();
        int playbackState = state;
        post(l -> l.onPlayerStateChanged(playWhenReady, playbackState));
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Clamps to [0, duration]; seeking back from the end makes the player ready again. */
    @Override
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
        clockMs = SystemClock.elapsedRealtime();
        // A seek here keeps a ready player ready, with no buffering state in between. In
        // ExoPlayer, a seek moves a prepared player to buffering until enough media has loaded
        // again.
        if (state == STATE_ENDED && this.positionMs < durationMs) {
            setState(STATE_READY);
        } else {
            scheduleEndCheck();
        }
        post(EventListener::onPositionDiscontinuity);
    }

    @Override
    public void stop() {
        releaseSource();
        if (state != STATE_IDLE) setState(STATE_IDLE);
    }

    @Override
    public void release() {
        rebase();
        releaseSource();
        trackGroups = null;
        state = STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    /** Also ends playback when the position has reached the duration. */
    @Override
    public long getCurrentPosition() {
        long position = position();
        // Reading the position can move the player to the ended state here; ExoPlayer's
        // getCurrentPosition changes no state.
        if (durationMs != C.TIME_UNSET && position >= durationMs) checkEnded();
        return position;
    }

    /** What the load control would keep buffered ahead of the position, in steps of one second. */
    @Override
    public long getBufferedPosition() {
        long position = getCurrentPosition();
        if (durationMs == C.TIME_UNSET || state == STATE_IDLE) return position;
        long buffered = position;
        while (buffered < durationMs && loadControl.shouldContinueLoading((buffered - position) * 1000)) {
            buffered += 1000;
        }
        return Math.min(buffered, durationMs);
    }

    @Override
    public int getBufferedPercentage() {
        if (durationMs == C.TIME_UNSET) return 0;
        return durationMs == 0 ? 100 : (int) (getBufferedPosition() * 100 / durationMs);
    }

    private boolean advancing() {
        return playWhenReady && state == STATE_READY;
    }

    private long position() {
        long position = positionMs + (advancing() ? SystemClock.elapsedRealtime() - clockMs : 0);
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** Fixes the position at the current time, before the clock starts or stops advancing it. */
    private void rebase() {
        positionMs = position();
        clockMs = SystemClock.elapsedRealtime();
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (advancing() && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endCheck, Math.max(0, durationMs - position()));
        }
    }

    private void checkEnded() {
        if (advancing() && durationMs != C.TIME_UNSET && position() >= durationMs) {
            setState(STATE_ENDED);
        } else {
            scheduleEndCheck();
        }
    }

    private void setState(int playbackState) {
        rebase();
        state = playbackState;
        scheduleEndCheck();
        boolean playWhenReady = this.playWhenReady;
        post(l -> l.onPlayerStateChanged(playWhenReady, playbackState));
    }

    /** Selects tracks for the known groups, and reports the selection and the video size. */
    private void selectTracks() {
        if (trackGroups == null) return;
        TrackGroupArray groups = trackGroups;
        TrackSelectionArray selections = trackSelector.selectTracks(RENDERER_TYPES, groups);
        post(l -> l.onTracksChanged(groups, selections));
        TrackSelection video = selections.get(0);
        Format format = video == null ? null : video.getSelectedFormat();
        VideoListener listener = videoListener;
        if (format != null && format != videoFormat && format.width > 0 && listener != null) {
            // The size comes from the selected format, with a rotation of 0. ExoPlayer reports the
            // size and rotation of the video that is actually decoded.
            handler.post(() -> listener.onVideoSizeChanged(format.width, format.height, 0,
                    format.pixelWidthHeightRatio));
        }
        videoFormat = format;
        TextRenderer.Output output = textOutput;
        // No subtitles are decoded: whatever text track is selected shows no cues.
        if (output != null) handler.post(() -> output.onCues(Collections.emptyList()));
    }

    private void renderFirstFrame() {
        VideoListener listener = videoListener;
        if (hasSurface && listener != null && trackGroups != null && state != STATE_IDLE) {
            // The first frame counts as rendered as soon as a surface is set and the media is
            // prepared. ExoPlayer reports it only after a decoded frame reaches the surface.
            handler.post(listener::onRenderedFirstFrame);
        }
    }

    private void releaseSource() {
        if (mediaSource != null) mediaSource.releaseSource();
        mediaSource = null;
    }

    private void post(Consumer<EventListener> event) {
        handler.post(() -> {
            for (EventListener listener : listeners) event.accept(listener);
        });
    }
}
