/*
 * Turns Chromecast playback into analytics events sent to both Omniture and Firebase, tagged with
 * the current screen name and session id. The single instance, built when the class is first used,
 * registers a cast consumer and a progress watcher with VideoCastManager. Queue updates set the
 * current episode and reset its play flags, progress reports send play and complete events, and
 * disconnection sends a disconnect event and clears the session. Each queue update also starts a
 * one-second polling task that starts segment progress tracking when playback begins and stops it
 * on other status changes.
 */
package com.priraro.newton.mobile.app;

import android.text.TextUtils;

import com.priraro.newton.common.analytics.ProgressEventWatcher;
import com.priraro.newton.common.analytics.firebase.FirebaseProvider;
import com.priraro.newton.common.analytics.omnitures.OmnitureProvider;
import com.priraro.newton.common.event.CastStartEvent;
import com.priraro.newton.common.utils.Prefs;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.MediaQueue;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.widgets.ProgressWatcher;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class ChromecastOmnituresManager {

    private VideoCastConsumer castConsumer;
    private ProgressWatcher progressWatcher;
    /**
     * Last reported position in milliseconds, written by the progress watcher and read on
     * disconnect.
     */
    private int playbackPosition;
    private static ChromecastOmnituresManager instance = new ChromecastOmnituresManager();
    /**
     * Chooses the disconnect event's link: the episode title while true, the screen name
     * otherwise; cleared on disconnect.
     */
    private boolean playbackActive = false;

    public void setPlaybackActive(boolean playbackActive) {
        this.playbackActive = playbackActive;
    }

    private ChromecastOmnituresManager() {
        // The watcher must exist first, because setupCastConsumer registers progressWatcher with
        // the cast manager.
        setupProgressWatcher();
        setupCastConsumer();
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String actualSessionID) {
        this.sessionId = actualSessionID;
    }

    public static ChromecastOmnituresManager getInstance() {
        return instance;
    }

    /**
     * Identify the episode last seen in a queue update; the -1 and empty-title start values mean
     * none yet, and the series fields are sent with every event.
     */
    private int episodeId = -1;
    private String episodeTitle = "";
    private int seriesId = -1;
    private String seriesTitle = null;

    /**
     * Per-episode flags, cleared by resetPlaybackFlags when a queue update brings a different
     * episode, so play and complete can be sent again for it.
     */
    private boolean playStarted = false;
    private boolean completeSent = false;
    private boolean playing = false;

    // session unique id sent with the analytics events
    private String sessionId = "na";

    /**
     * Holds the current polling task; replaced on every queue update and cancelled on disconnect.
     */
    private Timer stateTimer;
    /**
     * Set once CastStartEvent is posted and tracking starts; written both by the polling task on
     * the timer's own thread and by the cast callbacks.
     */
    private boolean castStartSent = false;
    private String screenName = "home";

    private void setupCastConsumer() {
        castConsumer = new VideoCastConsumerImpl() {
            @Override
            public void onDisconnected() {
                super.onDisconnected();
                final MediaQueue mediaQueue = VideoCastManager.getInstance().getMediaQueue();

                // Only sessions that played past 30 seconds are saved for replay; for example, a
                // disconnect at 45000 ms stores the item's title and 45000 as replay_duration.
                if (playbackPosition > 30000 && mediaQueue != null && mediaQueue.getCurrentItem() != null) {
                    String title = mediaQueue.getCurrentItem().getMedia().getMetadata().getString(MediaMetadata.KEY_TITLE);
                    Prefs.setString("replay_title", title);
                    Prefs.setLong("replay_duration", playbackPosition);
                }
                String link;
                if (playbackActive)
                    link = episodeTitle;
                else
                    link = screenName;

                OmnitureProvider.get().eventTrackChromecastDisconnected("mobile", link, sessionId);
                FirebaseProvider.get().eventTrackChromecastDisconnected("mobile", sessionId);

                // Back to the "na" start value until setSessionId is called for the next session.
                sessionId = "na";
                playbackActive = false;

                if (stateTimer != null)
                    stateTimer.cancel();

                // Progress tracking ends with the session, and the next session starts it afresh.
                ProgressEventWatcher.getTracker().removeCallbacks();
                ProgressEventWatcher.getTracker().removeProgressEvent();
                castStartSent = false;
            }

            @Override
            public void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item, int repeatMode, boolean shuffle) {
                if (item != null) {

                    int itemEpisodeId = -1;

                    // Without custom data the item's episode id stays -1 and the series fields
                    // keep their previous values; if a key is missing, fields read before it keep
                    // their new values and later ones stay as they were.
                    if (item.getMedia().getCustomData() != null)
                        try {
                            itemEpisodeId = item.getMedia().getCustomData().getInt("episode_id");
                            seriesId = item.getMedia().getCustomData().getInt("serie_id");
                            seriesTitle = item.getMedia().getCustomData().getString("serie_title");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    String title = item.getMedia().getMetadata().getString(MediaMetadata.KEY_TITLE);

                    // The same id and title mean an update for the current episode, and a stop
                    // event is sent only if play was already reported and the remote player is
                    // paused. Any other pair is a new episode, whose flags are reset.
                    if (episodeId == itemEpisodeId && TextUtils.equals(episodeTitle, title)) {

                        // check if it is paused and if play was already sent
                        int playerState = VideoCastManager.getInstance().getRemoteMediaPlayer().getMediaStatus().getPlayerState();
                        if (playStarted && playerState == MediaStatus.PLAYER_STATE_PAUSED) {
                            OmnitureProvider.get().eventTrackStop("mobile", screenName, episodeTitle, episodeId, seriesTitle, seriesId, "chromecast", sessionId);
                            FirebaseProvider.get().eventTrackStop("mobile", seriesTitle, seriesId, episodeTitle, episodeId, sessionId);
                        }
                    } else {
                        //totally new episode
                        episodeId = itemEpisodeId;
                        episodeTitle = title;

                        resetPlaybackFlags();
                    }
                }

                // A cancelled java.util.Timer cannot schedule again, so the old one is cancelled,
                // purged and replaced; this also covers the timer cancelled on disconnect, which
                // stays non-null.
                if (stateTimer == null)
                    stateTimer = new Timer();
                else {
                    stateTimer.cancel();
                    stateTimer.purge();
                    stateTimer = new Timer();
                }

                // Cleared so the fresh task, whose last state starts at 0, posts the start event
                // again when it sees playing.
                castStartSent = false;
                // First poll after 100 ms, then once a second.
                stateTimer.schedule(new VideoCastManagerStateUpdate(), 100, 1000);

                super.onMediaQueueUpdated(queueItems, item, repeatMode, shuffle);
            }
        };
        VideoCastManager.getInstance().addVideoCastConsumer(castConsumer);
        VideoCastManager.getInstance().addProgressWatcher(progressWatcher);
    }

    private void setupProgressWatcher() {
        progressWatcher = new ProgressWatcher() {
            @Override
            public void setProgress(int currentPosition, int duration) {
                playbackPosition = currentPosition;

                int playerState = VideoCastManager.getInstance().getRemoteMediaPlayer().getMediaStatus().getPlayerState();

                //send event after 1 second to skip the buffering (at 0 seconds)
                if (currentPosition > 1000 && !playStarted && MediaStatus.PLAYER_STATE_PLAYING == playerState) {
                    OmnitureProvider.get().eventTrackPlay("mobile", screenName, episodeTitle, episodeId, seriesTitle, seriesId, "chromecast", sessionId);
                    FirebaseProvider.get().eventTrackPlay("mobile", seriesTitle, seriesId, episodeTitle, episodeId, sessionId);
                    playStarted = true;
                }

                // Complete is sent once the remaining time drops below 1.5 seconds; for example,
                // duration 600000 and position 598600 leave 1400 ms.
                if (duration - currentPosition < 1500 && !completeSent) {
                    OmnitureProvider.get().eventTrackComplete("mobile", screenName, episodeTitle, episodeId, seriesTitle, seriesId, "chromecast", sessionId);
                    FirebaseProvider.get().eventTrackComplete("mobile", seriesTitle, seriesId, episodeTitle, episodeId, sessionId);
                    completeSent = true;
                }

                if (!playing && MediaStatus.PLAYER_STATE_PLAYING == playerState) {
                    playing = true;
                }
            }
        };
    }

    public void resetPlaybackFlags() {
        playStarted = false;
        completeSent = false;
        playing = false;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String actualScreen) {
        this.screenName = actualScreen;
    }

    /**
     * This reads the casting media once, at construction; if the connection fails, mediaInfo stays
     * null and segment events are silently skipped, as they are for media without custom data.
     */
    private class CastingMediaData implements ProgressEventWatcher.ProgressEvent {

        private MediaInfo mediaInfo;

        public CastingMediaData() {
            VideoCastManager castManager = VideoCastManager.getInstance();
            try {
                this.mediaInfo = castManager.getRemoteMediaInformation();
            } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void sendSegmentEvent(String seg) {
            if (mediaInfo != null && mediaInfo.getCustomData() != null) {
                String seriesTitle;
                int seriesId;
                String episodeTitle;
                int episodeId;

                // These locals hide the outer fields, so a segment reports the media read at
                // construction, not the episode set by later queue updates; a missing key stops
                // both events for this segment.
                try {
                    seriesTitle = mediaInfo.getCustomData().getString("serie_title");
                    seriesId = mediaInfo.getCustomData().getInt("serie_id");
                    episodeTitle = mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE);
                    episodeId = mediaInfo.getCustomData().getInt("episode_id");

                    OmnitureProvider.get().eventTrackSegment("mobile", screenName, episodeTitle, episodeId, seriesTitle, seriesId, "chromecast", sessionId, seg);
                    FirebaseProvider.get().eventTrackSegment("mobile", seriesTitle, seriesId, episodeTitle, episodeId, sessionId, seg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class VideoCastManagerStateUpdate extends TimerTask {
        /**
         * Starts at 0, so the first poll acts on any status other than 0.
         */
        private int lastState;

        public VideoCastManagerStateUpdate() {
            ProgressEventWatcher.getTracker();
        }

        @Override
        public void run() {
            // Nothing happens until the playback status changes between polls, so a steady status
            // costs only this comparison.
            if (lastState != VideoCastManager.getInstance().getPlaybackStatus()) {
                lastState = VideoCastManager.getInstance().getPlaybackStatus();

                // On a change to playing before the start was sent, this posts CastStartEvent,
                // starts the watch at the current position and duration, and attaches a
                // CastingMediaData for segment events. If the connection fails, castStartSent
                // stays false, so a later change to playing tries again.
                if (lastState == MediaStatus.PLAYER_STATE_PLAYING && !castStartSent) {
                    try {
                        EventBus.getDefault().post(new CastStartEvent(VideoCastManager.getInstance().getRemoteMediaInformation()));
                        ProgressEventWatcher.getTracker().startWatch(VideoCastManager.getInstance().getCurrentMediaPosition(),
                                VideoCastManager.getInstance().getMediaDuration());
                        ProgressEventWatcher.getTracker().setProgressEvent(new CastingMediaData());
                        castStartSent = true;
                    } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other change, such as pause or buffering, stops tracking and clears
                    // castStartSent, so playing, buffering, then playing again restarts the watch
                    // from the new position.
                    ProgressEventWatcher.getTracker().removeCallbacks();
                    ProgressEventWatcher.getTracker().removeProgressEvent();
                    castStartSent = false;
                }
            }
        }
    }
}
