// Stand-in for the Cast Companion Library 2.8-2.9 VideoCastManager: Chromecasts named by the cast.devices property, a clock-driven remote player; see README.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.widgets.ProgressWatcher;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class VideoCastManager {
    private static final String TAG = "VideoCastManager";
    private static VideoCastManager instance;

    private final CastConfiguration configuration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<VideoCastConsumer> consumers = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ProgressWatcher> progressWatchers = new CopyOnWriteArrayList<>();
    private final List<MediaRouter.RouteInfo> routes = new ArrayList<>();
    private final Runnable progressTask = this::updateProgress;
    private final RemoteMediaPlayer remoteMediaPlayer = new RemoteMediaPlayer() {
        @Override
        public MediaStatus getMediaStatus() {
            return currentItem == null ? null
                    : new MediaStatus(currentItem.getMedia(), state, idleReason);
        }
    };
    private MenuItem routeMenuItem;
    private MediaRouter.RouteInfo selectedRoute;
    private int uiCounter;
    private double volume = 1;
    private MediaQueueItem[] queue = new MediaQueueItem[0];
    private MediaQueueItem currentItem;
    private int currentIndex;
    private int repeatMode;
    private int state = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason;
    private long startPosition;
    private long startTime;
    private long duration;
    private int loadCount;

    private VideoCastManager(CastConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * The context is ignored here, unlike the library, which keeps it for its own use.
     */
    public static synchronized VideoCastManager initialize(Context context, CastConfiguration configuration) {
        if (instance == null) {
            instance = new VideoCastManager(configuration);
        }
        return instance;
    }

    public static VideoCastManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("No VideoCastManager instance was found, did you forget to initialize it?");
        }
        return instance;
    }

    /** Play services count as present here. */
    public static boolean checkGooglePlayServices(Activity activity) {
        return true;
    }

    public void addVideoCastConsumer(VideoCastConsumer consumer) {
        consumers.addIfAbsent(consumer);
    }

    public void removeVideoCastConsumer(VideoCastConsumer consumer) {
        consumers.remove(consumer);
    }

    public void addProgressWatcher(ProgressWatcher watcher) {
        progressWatchers.addIfAbsent(watcher);
    }

    /** A UI became visible: the first one starts discovery (consumers hear of each device found). */
    public void incrementUiCounter() {
        if (uiCounter++ == 0) {
            discoverDevices();
        }
    }

    /** The last UI went away: discovery stops and, unless connected, the devices found are forgotten. */
    public void decrementUiCounter() {
        if (uiCounter > 0 && --uiCounter == 0 && !isConnected()) {
            routes.clear();
        }
    }

    /**
     * Sets up the route item of the menu: visible only while a device is on the network; a click connects to the
     * first device, or disconnects when connected.
     */
    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        discoverDevices();
        MenuItem item = menu.findItem(menuResourceId);
        item.setVisible(!routes.isEmpty());
        item.setOnMenuItemClickListener(clicked -> {
            if (isConnected()) {
                disconnect();
            } else if (!routes.isEmpty()) {
                selectDevice(routes.get(0));
            }
            return true;
        });
        routeMenuItem = item;
        return item;
    }

    /** Connects to the device, as picking it in the route chooser does; null disconnects. */
    public void selectDevice(MediaRouter.RouteInfo route) {
        if (route == selectedRoute) {
            return;
        }
        disconnect();
        if (route == null) {
            return;
        }
        selectedRoute = route;
        // No device is contacted, unlike the library, whose session comes from the receiver it
        // launches: the session id is a random UUID, and the configured application id serves as
        // both the id and the name of the metadata.
        final String sessionId = UUID.randomUUID().toString();
        final ApplicationMetadata metadata =
                new ApplicationMetadata(configuration.getApplicationId(), configuration.getApplicationId());
        post(consumer -> consumer.onApplicationConnected(metadata, sessionId, false));
    }

    public boolean isConnected() {
        return selectedRoute != null;
    }

    /** Ends the session: consumers get onDisconnected, then the remote queue is cleared. */
    public void disconnect() {
        if (selectedRoute == null) {
            return;
        }
        selectedRoute = null;
        final int load = ++loadCount;
        handler.removeCallbacks(progressTask);
        state = MediaStatus.PLAYER_STATE_IDLE;
        handler.post(() -> {
            notifyConsumers(VideoCastConsumer::onDisconnected);
            if (load == loadCount) {
                queue = new MediaQueueItem[0];
                currentItem = null;
            }
        });
    }

    /**
     * Never throws TransientNetworkDisconnectionException here, because the connection ends only
     * through disconnect; the library also throws it while a connection is suspended.
     */
    public void checkConnectivity() throws TransientNetworkDisconnectionException, NoConnectionException {
        if (!isConnected()) {
            throw new NoConnectionException();
        }
    }

    /**
     * Only checks the connection, unlike the library, which also opens its controller activity for
     * the remote media here.
     */
    public void onTargetActivityInvoked(Context context)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    /** Starts no controller activity: with shouldStart, loads the media on the device. */
    public void startVideoCastControllerActivity(Context context, MediaInfo mediaInfo, int position,
            boolean shouldStart) {
        if (shouldStart) {
            try {
                loadMedia(mediaInfo, true, position);
            } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                Log.e(TAG, "startVideoCastControllerActivity(): not connected");
            }
        }
    }

    public void loadMedia(MediaInfo media, boolean autoPlay, int position)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        queue = new MediaQueueItem[]{new MediaQueueItem.Builder(media).setAutoplay(autoPlay).build()};
        repeatMode = MediaStatus.REPEAT_MODE_REPEAT_OFF;
        play(0, position);
    }

    /**
     * customData is ignored and nothing reaches a device; the queue only drives the clock-based
     * playback in play.
     */
    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        if (items == null || startIndex < 0 || startIndex >= items.length) {
            throw new IllegalArgumentException("No queue item at " + startIndex);
        }
        queue = items.clone();
        this.repeatMode = repeatMode;
        play(startIndex, 0);
    }

    public MediaQueue getMediaQueue() {
        return new MediaQueue(new ArrayList<>(Arrays.asList(queue)), currentItem);
    }

    public RemoteMediaPlayer getRemoteMediaPlayer() {
        return remoteMediaPlayer;
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return currentItem == null ? null : currentItem.getMedia();
    }

    /** Duration in ms of the current item; 0 until known. */
    public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return duration;
    }

    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return position();
    }

    /** MediaStatus.PLAYER_STATE_*. */
    public int getPlaybackStatus() {
        return state;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public double getVolume() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return volume;
    }

    /** While connected, the volume keys set the device volume (0..1) by volumeDelta. */
    public boolean onDispatchVolumeKeyEvent(KeyEvent event, double volumeDelta) {
        int code = event.getKeyCode();
        if (!isConnected() || (code != KeyEvent.KEYCODE_VOLUME_UP && code != KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The volume is kept only in this field, which getVolume reads back; no device
            // receives it, unlike the library.
            volume += code == KeyEvent.KEYCODE_VOLUME_UP ? volumeDelta : -volumeDelta;
            volume = Math.max(0, Math.min(1, volume));
        }
        return true;
    }

    /** The devices on the network are the comma-separated names of the cast.devices system property. */
    private void discoverDevices() {
        boolean wasAvailable = !routes.isEmpty();
        List<MediaRouter.RouteInfo> found = new ArrayList<>();
        for (String name : System.getProperty("cast.devices", "").split(",")) {
            name = name.trim();
            MediaRouter.RouteInfo route = null;
            for (MediaRouter.RouteInfo known : routes) {
                if (known.getName().equals(name)) {
                    route = known;
                }
            }
            if (route == null && !name.isEmpty()) {
                final MediaRouter.RouteInfo detected = new MediaRouter.RouteInfo("cast:" + name, name, "Chromecast");
                post(consumer -> consumer.onCastDeviceDetected(detected));
                route = detected;
            }
            if (route != null) {
                found.add(route);
            }
        }
        routes.clear();
        routes.addAll(found);
        if (selectedRoute != null && !routes.contains(selectedRoute)) {
            disconnect();
        }
        final boolean available = !routes.isEmpty();
        if (available != wasAvailable) {
            if (routeMenuItem != null) {
                routeMenuItem.setVisible(available);
            }
            post(consumer -> consumer.onCastAvailabilityChanged(available));
        }
    }

    /** Makes queue[index] the current item at position; its duration comes from the media or its playlist. */
    private void play(int index, long position) {
        // Nothing is loaded on a device, unlike the library. Each load or disconnect bumps
        // loadCount, so a duration fetch or a pending queue clear from an earlier load sees a
        // different count and is dropped.
        final int load = ++loadCount;
        handler.removeCallbacks(progressTask);
        currentIndex = index;
        currentItem = queue[index];
        startPosition = position;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        // When the media carries no stream duration, a thread fetches it from the content URL,
        // unlike the library, which takes it from the receiver's status. The state stays BUFFERING
        // until that result is posted back.
        duration = Math.max(0, currentItem.getMedia().getStreamDuration());
        if (duration > 0) {
            start();
        } else {
            state = MediaStatus.PLAYER_STATE_BUFFERING;
            final String url = currentItem.getMedia().getContentId();
            new Thread(() -> {
                final long found = fetchDuration(url);
                handler.post(() -> {
                    if (load != loadCount) {
                        return;
                    }
                    duration = found;
                    if (found > 0) {
                        start();
                    } else {
                        state = MediaStatus.PLAYER_STATE_IDLE;
                        idleReason = MediaStatus.IDLE_REASON_ERROR;
                    }
                    notifyConsumers(VideoCastConsumer::onRemoteMediaPlayerStatusUpdated);
                });
            }, "cast-media-duration").start();
        }
        final List<MediaQueueItem> items = Arrays.asList(queue);
        final MediaQueueItem item = currentItem;
        final int repeat = repeatMode;
        post(consumer -> {
            consumer.onRemoteMediaPlayerStatusUpdated();
            consumer.onMediaQueueUpdated(items, item, repeat, false);
        });
    }

    private void start() {
        state = currentItem.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        startTime = SystemClock.elapsedRealtime();
        handler.post(progressTask);
    }

    /**
     * Computed from the clock, unlike the library, which reads the receiver's status. For example,
     * startPosition 5000 with 3000 ms of playing gives 8000, capped at duration.
     */
    private long position() {
        if (state != MediaStatus.PLAYER_STATE_PLAYING) {
            return startPosition;
        }
        return Math.min(duration, startPosition + SystemClock.elapsedRealtime() - startTime);
    }

    /** Reports the progress each second and moves on at the end of the item. */
    private void updateProgress() {
        long position = position();
        if (state == MediaStatus.PLAYER_STATE_PLAYING && position >= duration) {
            playNext();
            return;
        }
        for (ProgressWatcher watcher : progressWatchers) {
            watcher.setProgress((int) position, (int) duration);
        }
        handler.postDelayed(progressTask,
                state == MediaStatus.PLAYER_STATE_PLAYING ? Math.min(1000, duration - position) : 1000);
    }

    private void playNext() {
        int next = repeatMode == MediaStatus.REPEAT_MODE_REPEAT_SINGLE ? currentIndex : currentIndex + 1;
        if (next >= queue.length && repeatMode != MediaStatus.REPEAT_MODE_REPEAT_OFF) {
            next = 0;
        }
        if (next < queue.length) {
            play(next, 0);
            return;
        }
        startPosition = duration;
        state = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = MediaStatus.IDLE_REASON_FINISHED;
        notifyConsumers(VideoCastConsumer::onRemoteMediaPlayerStatusUpdated);
    }

    /**
     * Duration in ms of an HLS stream (the #EXTINF sum of its first variant's media playlist) or of a file
     * starting with "#MEDIA duration_ms=n"; 0 when unknown.
     */
    private static long fetchDuration(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            double seconds = 0;
            String variant = null;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line = reader.readLine();
                if (line != null && line.startsWith("#MEDIA duration_ms=")) {
                    return Long.parseLong(line.substring(19).trim());
                }
                if (line == null || !line.trim().equals("#EXTM3U")) {
                    return 0;
                }
                boolean variantNext = false;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:")) {
                        int comma = line.indexOf(',');
                        seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma));
                    } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                        variantNext = true;
                    } else if (variantNext && !line.isEmpty() && !line.startsWith("#")) {
                        if (variant == null) {
                            variant = line;
                        }
                        variantNext = false;
                    }
                }
            }
            if (seconds == 0 && variant != null) {
                return fetchDuration(new URL(new URL(url), variant).toString());
            }
            return Math.round(seconds * 1000);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "No duration for " + url + ": " + e);
            return 0;
        }
    }

    private void post(Consumer<VideoCastConsumer> callback) {
        handler.post(() -> notifyConsumers(callback));
    }

    private void notifyConsumers(Consumer<VideoCastConsumer> callback) {
        for (VideoCastConsumer consumer : consumers) {
            callback.accept(consumer);
        }
    }
}
