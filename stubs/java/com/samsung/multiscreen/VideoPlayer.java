// Stand-in for Samsung's multiscreen SDK: a TV video player that shows nothing but reports as a TV does; see README.
package com.samsung.multiscreen;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class VideoPlayer extends Player {
    /** Duration reported when the content's HLS playlist cannot be read. */
    static final int FALLBACK_DURATION_MS = 600000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnVideoPlayerListener> listeners = new ArrayList<>();
    private final Runnable tick = this::tick;
    private final Service service;
    private boolean debug, connected, playing, held;
    private Uri content;
    private int duration, position, generation;
    private long startedAt;

    VideoPlayer(Service service) {
        this.service = service;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void addOnMessageListener(OnVideoPlayerListener listener) {
        listeners.add(listener);
    }

    /** Connects if needed, then buffers (reading the duration off the main thread) and plays. */
    public void playContent(final Uri uri, String title, Uri thumbnail, final Result<Boolean> result) {
        // The title is only logged and the thumbnail is ignored, unlike the SDK, which sends both
        // to the TV.
        log("playContent " + uri + " (" + title + ")");
        if (!connected && !service.isOnNetwork()) {
            main.post(() -> result.onError(new Error(service.getName() + " is not on the network")));
            return;
        }
        final int gen = ++generation;
        halt(0);
        held = false;
        content = uri;
        boolean init = !connected;
        connected = true;
        main.post(() -> result.onSuccess(true));
        if (init) fire(OnVideoPlayerListener::onPlayerInitialized);
        fire(OnVideoPlayerListener::onBufferingStart);
        Thread loader = new Thread(() -> {
            final int d = readDuration(uri);
            main.post(() -> {
                if (gen != generation) return;
                duration = d;
                each(OnVideoPlayerListener::onBufferingComplete);
                each(l -> l.onStreamingStarted(d));
                if (!held) resume();
            });
        });
        loader.setDaemon(true);
        loader.start();
    }

    public void play() {
        log("play");
        held = false;
        if (content != null && !playing && duration > 0) {
            if (position >= duration) position = 0;
            resume();
        }
        fire(OnVideoPlayerListener::onPlay);
    }

    public void pause() {
        log("pause");
        halt(now());
        held = true;
        fire(OnVideoPlayerListener::onPause);
    }

    public void stop() {
        log("stop");
        halt(0);
        held = true;
        fire(OnVideoPlayerListener::onStop);
    }

    /**
     * Only fires onClearList, since this stub keeps no playlist, unlike the SDK, where the TV
     * empties its queue.
     */
    public void clearList() {
        log("clearList");
        fire(OnVideoPlayerListener::onClearList);
    }

    /**
     * Ignores stopMedia, unlike the SDK, which uses it to decide whether media on the TV stops;
     * here playback always halts and the content is dropped.
     */
    public void disconnect(boolean stopMedia, final Result<Client> result) {
        log("disconnect");
        generation++;
        halt(0);
        content = null;
        connected = false;
        main.post(() -> result.onSuccess(new Client()));
    }

    private int now() {
        return playing ? (int) Math.min(duration, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    private void resume() {
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        main.postDelayed(tick, 1000);
    }

    private void halt(int at) {
        position = at;
        playing = false;
        main.removeCallbacks(tick);
    }

    private void tick() {
        final int at = now();
        each(l -> l.onCurrentPlayTime(at));
        if (at < duration) {
            main.postDelayed(tick, 1000);
        } else {
            halt(at);
            each(OnVideoPlayerListener::onStreamCompleted);
        }
    }

    private void fire(final Call call) {
        if (connected) main.post(() -> each(call));
    }

    private void each(Call call) {
        for (OnVideoPlayerListener l : new ArrayList<>(listeners)) call.on(l);
    }

    private void log(String msg) {
        if (debug) Log.d("VideoPlayer", service.getName() + ": " + msg);
    }

    /** Sums the #EXTINF seconds of the playlist at uri, or of the first media playlist a master lists. */
    static int readDuration(Uri uri) {
        try {
            URL url = new URL(uri.toString());
            String text = read(url);
            if (!text.contains("#EXTINF")) {
                for (String line : text.split("\n")) {
                    if (!(line = line.trim()).isEmpty() && !line.startsWith("#")) {
                        text = read(new URL(url, line));
                        break;
                    }
                }
            }
            double seconds = 0;
            for (String line : text.split("\n")) {
                if (line.startsWith("#EXTINF:")) seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
            }
            if (seconds > 0) return (int) (seconds * 1000);
        } catch (Exception e) {
            Log.w("VideoPlayer", "no duration from " + uri + ": " + e);
        }
        return FALLBACK_DURATION_MS;
    }

    private static String read(URL url) throws java.io.IOException {
        URLConnection c = url.openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    private interface Call {
        void on(OnVideoPlayerListener listener);
    }

    public interface OnVideoPlayerListener {
        void onBufferingStart();

        void onBufferingComplete();

        void onBufferingProgress(int progress);

        void onCurrentPlayTime(int progress);

        void onStreamingStarted(int duration);

        void onStreamCompleted();

        void onPlayerInitialized();

        void onPlayerChange(String playerType);

        void onPlay();

        void onPause();

        void onStop();

        void onForward();

        void onRewind();

        void onMute();

        void onUnMute();

        void onNext();

        void onPrevious();

        void onControlStatus(int volume, Boolean mute, RepeatMode mode);

        void onVolumeChange(int volume);

        void onAddToList(JSONObject data);

        void onRemoveFromList(JSONObject data);

        void onClearList();

        void onGetList(JSONArray data);

        void onRepeat(RepeatMode mode);

        void onCurrentPlaying(JSONObject data, String playerType);

        void onApplicationResume();

        void onApplicationSuspend();

        void onError(Error error);
    }
}
