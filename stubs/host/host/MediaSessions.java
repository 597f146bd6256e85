// Stand-in for Android's media-session service, which Robolectric leaves out (its MediaController reaches no
// session): a controller's transport controls reach the callback of the MediaSession whose token it holds, on
// that callback's handler, and the controller reports the metadata and playback state last set on that session.
package host;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class MediaSessions {

    /** Per session token: its callback, the callback's handler, the metadata and the playback state. */
    private static final Map<MediaSession.Token, Object[]> SESSIONS = Collections.synchronizedMap(new IdentityHashMap<>());

    private static Object[] of(MediaSession.Token token) {
        return SESSIONS.computeIfAbsent(token, t -> new Object[4]);
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession session;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            Object[] state = of(session.getSessionToken());
            state[0] = callback;
            state[1] = handler != null ? handler : new Handler();
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            of(session.getSessionToken())[2] = metadata;
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            of(session.getSessionToken())[3] = state;
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            return (MediaMetadata) of(controller.getSessionToken())[2];
        }

        @Implementation
        @Override
        protected PlaybackState getPlaybackState() {
            return (PlaybackState) of(controller.getSessionToken())[3];
        }
    }

    /**
     * Only these seven transport calls are carried to the session's callback; on Android the
     * others, such as stop, setRating and sendCustomAction, reach it as well.
     */
    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        private MediaController.TransportControls controls;

        private void send(Consumer<MediaSession.Callback> call) {
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            Object[] state = of(controller.getSessionToken());
            if (state[0] != null) {
                ((Handler) state[1]).post(() -> call.accept((MediaSession.Callback) state[0]));
            }
        }

        @Implementation
        protected void play() {
            send(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            send(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void seekTo(long position) {
            send(callback -> callback.onSeekTo(position));
        }

        @Implementation
        protected void fastForward() {
            send(MediaSession.Callback::onFastForward);
        }

        @Implementation
        protected void rewind() {
            send(MediaSession.Callback::onRewind);
        }

        @Implementation
        protected void skipToNext() {
            send(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            send(MediaSession.Callback::onSkipToPrevious);
        }
    }
}
