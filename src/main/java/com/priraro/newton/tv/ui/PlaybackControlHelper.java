/*
 * Bridges the leanback playback controls row to the activity's MediaController transport controls
 * and to PlaybackControlFragment, which supplies position, duration and buffered progress. The row
 * and its presenter are built in createControlsRowAndPresenter, and every action click goes
 * through handleAction: fast-forward and rewind go straight to the transport controls, subtitle
 * actions open a track dialog, and the rest fall back to the glue's own handling. Progress is
 * driven by one Runnable on a main-thread Handler that reposts itself until the position reaches
 * the total time. Playing state and speed id are tracked locally, updated on each command sent
 * rather than read back from the session. Subtitle buttons appear only after setVideoPlayer and
 * then updateSupportButtons have run.
 */
package com.priraro.newton.tv.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.os.Handler;
import android.support.v17.leanback.app.PlaybackControlGlue;
import android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ControlButtonPresenterSelector;
import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.support.v17.leanback.widget.PlaybackControlsRowPresenter;
import android.support.v17.leanback.widget.SparseArrayObjectAdapter;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.priraro.newton.R;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.player.ExoVideoPlayer;
import com.priraro.newton.common.player.MediaControllerUpdate;
import com.priraro.newton.common.player.TrackSelectionHelper;
import com.priraro.newton.common.utils.PlayerUtil;
import com.priraro.newton.common.utils.TypefaceFactory;
import com.priraro.newton.tv.ui.fragment.PlaybackControlFragment;
import com.priraro.newton.tv.ui.presenter.action.CustomAction;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.HashMap;
import java.util.Map;

/**
 * Controls play, pause, seek and skip through the session's transport controls rather than calling
 * the player directly.
 */
@SuppressLint("NewApi")
public class PlaybackControlHelper extends PlaybackControlGlue implements MediaControllerUpdate {

    private Episode episode;
    private PlaybackControlFragment fragment;

    //player settings
    private static final int[] playbackSpeeds = new int[]{2};
    private boolean showNextPrevButtons;
    /**
     * Created with the object, so it posts to the looper of the thread that constructs this
     * helper; the progress Runnable therefore touches the row on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Created lazily by updateProgress and set back to null by stopProgressUpdating, so a fresh
     * loop can start after playback ends.
     */
    private Runnable progressRunnable;

    /**
     * Cached from the primary actions adapter so that handleAction can recognise these two buttons
     * by identity.
     */
    private PlaybackControlsRow.FastForwardAction fastForwardAction;
    private PlaybackControlsRow.RewindAction rewindAction;

    private boolean isPlaying;
    private int currentSpeedId;

    @SuppressWarnings("WeakerAccess")
    Drawable mediaArt;

    private MediaController.TransportControls transportControls;

    //track selection
    private TrackSelectionHelper trackSelectionHelper;
    private CustomAction subtitlesAction;
    private ExoVideoPlayer videoPlayer;
    private Activity activity;
    /**
     * Maps an action name to the renderer index it controls; it is rebuilt each time
     * updateSupportButtons finds mapped track info.
     */
    private Map<String, Integer> trackIndexByName;

    public PlaybackControlHelper(Activity context, PlaybackControlFragment fragment, Episode episode, boolean showButtons) {
        super(context, fragment, playbackSpeeds);
        this.activity = context;
        this.fragment = fragment;
        this.episode = episode;
        this.transportControls = fragment.getActivity().getMediaController().getTransportControls();
        // Starts in the playing state at speed id 1, matching what skipToNext and skipToPrevious
        // restore.
        this.isPlaying = true;
        this.currentSpeedId = 1;
        this.showNextPrevButtons = showButtons;
    }

    @Override
    public PlaybackControlsRowPresenter createControlsRowAndPresenter() {
        // Passing this glue as the row item is what gives the description presenter below a
        // PlaybackControlGlue to cast itemData to.
        PlaybackControlsRow controlsRow = new PlaybackControlsRow(this);
        setControlsRow(controlsRow);
        AbstractDetailsDescriptionPresenter descriptionPresenter =
                new AbstractDetailsDescriptionPresenter() {
                    @Override
                    protected void onBindDescription(AbstractDetailsDescriptionPresenter.ViewHolder viewHolder,
                                                     Object itemData) {
                        PlaybackControlGlue mediaPlaybackGlue = (PlaybackControlGlue) itemData;
                        // With no episode the title and subtitle are blanked, which keeps text
                        // from a previously bound episode from lingering.
                        if (mediaPlaybackGlue.hasValidMedia()) {
                            viewHolder.getTitle().setTypeface(TypefaceFactory.getEcoSansLight(viewHolder.view.getContext()));
                            viewHolder.getTitle().setText(mediaPlaybackGlue.getMediaTitle());
                            viewHolder.getSubtitle().setText(mediaPlaybackGlue.getMediaSubtitle());
                            viewHolder.getSubtitle().setTypeface(TypefaceFactory.getEcoSansReg(viewHolder.view.getContext()));
                        } else {
                            viewHolder.getTitle().setText("");
                            viewHolder.getSubtitle().setText("");
                        }
                    }
                };
        PlaybackControlsRowPresenter rowPresenter = new PlaybackControlsRowPresenter(descriptionPresenter);
        ArrayObjectAdapter secondaryActionsAdapter = new ArrayObjectAdapter(new ControlButtonPresenterSelector());
        getControlsRow().setSecondaryActionsAdapter(secondaryActionsAdapter);
        // Both lookups use the glue's action ids as keys, so they only find actions that
        // getSupportedActions enabled; here both are always enabled.
        fastForwardAction = (PlaybackControlsRow.FastForwardAction) getPrimaryActions().lookup(PlaybackControlGlue.ACTION_FAST_FORWARD);
        rewindAction = (PlaybackControlsRow.RewindAction) getPrimaryActions().lookup(PlaybackControlGlue.ACTION_REWIND);

        rowPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            @Override
            public void onActionClicked(Action action) {
                handleAction(action);
            }
        });

        return rowPresenter;
    }

    @Override
    public void enableProgressUpdating(boolean enabled) {
        // Removing any pending post first keeps a second loop from running alongside the first
        // when this is called repeatedly.
        handler.removeCallbacks(progressRunnable);
        if (enabled) {
            handler.post(progressRunnable);
        }
    }

    @Override
    public int getUpdatePeriod() {
        View view = fragment.getView();
        int totalTime = getControlsRow().getTotalTime();
        // Falls back to a 500 ms tick until the view is laid out and a positive duration is known.
        if (view == null || totalTime <= 0 || view.getWidth() == 0) {
            return 500;
        }
        // Aims for one tick per pixel of the progress bar. For example, a 1,920,000 ms episode in
        // a 1920 px view gives 1000 ms, while a 10,000 ms clip gives 5 ms, which is raised to the
        // 16 ms floor.
        return Math.max(16, totalTime / view.getWidth());
    }

    @Override
    public void updateProgress() {
        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    int totalTime = getControlsRow().getTotalTime();
                    int currentTime = getCurrentPosition();
                    getControlsRow().setCurrentTime(currentTime);
                    // The fragment's buffered progress is truncated from its long value to the int
                    // the row takes.
                    int buffered = (int) fragment.getBufferedProgress();
                    getControlsRow().setBufferedProgress(buffered);
                    // Once a known total has been reached, the loop ends instead of reposting;
                    // otherwise it schedules the next tick through updateProgress.
                    if (totalTime > 0 && totalTime <= currentTime) {
                        stopProgressUpdating();
                    } else {
                        updateProgress();
                    }
                }
            };
        }
        // Each call schedules exactly one future run; the Runnable keeps the loop going by calling
        // back into this method.
        handler.postDelayed(progressRunnable, getUpdatePeriod());
    }

    @Override
    public boolean hasValidMedia() {
        return episode != null;
    }

    @Override
    public boolean isMediaPlaying() {
        return isPlaying;
    }

    @Override
    public CharSequence getMediaTitle() {
        return episode.getTitle();
    }

    @Override
    public CharSequence getMediaSubtitle() {
        return episode.getSubtitle();
    }

    @Override
    public int getMediaDuration() {
        return (int) fragment.getDuration();
    }

    @Override
    public Drawable getMediaArt() {
        return mediaArt;
    }

    @Override
    public long getSupportedActions() {
        long actions = PlaybackControlGlue.ACTION_PLAY_PAUSE
                | PlaybackControlGlue.ACTION_FAST_FORWARD
                | PlaybackControlGlue.ACTION_REWIND;
        if (showNextPrevButtons) {
            actions |= PlaybackControlGlue.ACTION_SKIP_TO_NEXT;
            actions |= PlaybackControlGlue.ACTION_SKIP_TO_PREVIOUS;
        }
        return actions;
    }

    @Override
    public int getCurrentSpeedId() {
        return currentSpeedId;
    }

    @Override
    public int getCurrentPosition() {
        return (int) fragment.getCurrentPosition();
    }

    @Override
    protected void startPlayback(int speed) {
        // Play is sent only when the requested speed id differs from the current one, so a
        // repeated request at the same speed sends nothing.
        if (currentSpeedId != speed) {
            currentSpeedId = speed;
            isPlaying = true;
            transportControls.play();
        }
    }

    @Override
    protected void pausePlayback() {
        // Speed id 0 marks the paused state, which lets the next startPlayback call see a change
        // and resume.
        currentSpeedId = 0;
        isPlaying = false;
        transportControls.pause();
    }

    @Override
    protected void skipToNext() {
        currentSpeedId = 1;
        isPlaying = true;
        transportControls.skipToNext();
    }

    @Override
    protected void skipToPrevious() {
        currentSpeedId = 1;
        isPlaying = true;
        transportControls.skipToPrevious();
    }

    @Override
    protected void onRowChanged(PlaybackControlsRow row) {
        // not used
    }

    @Override
    public void onMetadataChanged() {
        MediaMetadata metadata = fragment.getActivity().getMediaController().getMetadata();
        if (metadata != null) {
            // The duration in the session metadata is a long in milliseconds and is narrowed to
            // the int total time of the row.
            int duration = (int) metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
            getControlsRow().setTotalTime(duration);

        }
        super.onMetadataChanged();
    }

    @Override
    public void updateSupportButtons(DefaultTrackSelector defaultTrackSelector, TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = defaultTrackSelector.getCurrentMappedTrackInfo();
        // Does nothing until the selector has mapped tracks and setVideoPlayer has supplied the
        // player whose renderer types are checked.
        if (mappedTrackInfo != null && videoPlayer != null) {
            trackSelectionHelper = new TrackSelectionHelper(activity, defaultTrackSelector, adaptiveVideoTrackSelectionFactory);
            trackSelectionHelper.setFocusLock(fragment);
            trackIndexByName = new HashMap<>();
            // Walks the renderer indexes, treating only those with non-empty track groups that
            // pass PlayerUtil.validateTrack as candidates.
            for (int i = 0; i < mappedTrackInfo.length; i++) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                if (trackGroups.length != 0 && PlayerUtil.validateTrack(trackGroups)) {
                    int rendererType = videoPlayer.getPlayer().getRendererType(i);
                    switch (rendererType) {
                        case C.TRACK_TYPE_TEXT:
                            // Only text renderers produce an action. If several qualify, the later
                            // index replaces both the button stored at key 4132 and the map entry
                            // for Subtitles.
                            subtitlesAction = new CustomAction(4132L,
                                    "Subtitles",
                                    ContextCompat.getDrawable(activity, com.priraro.newton.R.drawable.ic_subtitles_white_24dp));
                            getPrimaryActions().set(4132, subtitlesAction);
                            trackIndexByName.put("Subtitles", i);
                            break;
                    }
                }
            }
        }
    }

    public void handleAction(Action action) {
        // Uses identity checks against the actions cached in createControlsRowAndPresenter, so
        // those checks only match after that method has run.
        if (action == fastForwardAction) {
            transportControls.fastForward();
        } else if (action == rewindAction) {
            transportControls.rewind();
        } else if (action instanceof CustomAction) {
            showTrackSelectionDialog((CustomAction) action);
        } else {
            super.onActionClicked(action);
        }
    }

    private void showTrackSelectionDialog(CustomAction action) {
        // The action's name is the key into trackIndexByName, so it must match the name used when
        // the action was created ("Subtitles").
        trackSelectionHelper.createTrackSelectionDialog(action.getName(), trackIndexByName.get(action.getName()));
    }

    public void setVideoPlayer(ExoVideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public void setEpisode(Episode episode) {
        this.episode = episode;
    }

    private void stopProgressUpdating() {
        // Clears both the pending post and the Runnable reference, so a later updateProgress
        // builds a new loop.
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
    }

    private SparseArrayObjectAdapter getPrimaryActions() {
        // The cast relies on the glue keeping its primary actions in a SparseArrayObjectAdapter
        // keyed by action id.
        return (SparseArrayObjectAdapter) getControlsRow().getPrimaryActionsAdapter();
    }
}
