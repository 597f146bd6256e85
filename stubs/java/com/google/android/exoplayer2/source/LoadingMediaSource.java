// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stand-in only (no such class in the library): reads a media item's description on a background
 * thread through the app's DataSource.Factory; results go to the player on the main looper, load
 * errors also to the app's event listener on its handler.
 */
public abstract class LoadingMediaSource implements MediaSource {
    protected final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Listener listener;
    private volatile TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private volatile DataSpec dataSpec;

    protected LoadingMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
    }

    /** Reads the media on the loader thread: sets the track groups, returns the duration in ms. */
    protected abstract long load() throws IOException;

    /** Tells the app's event listener (on its handler) that loading {@code dataSpec} failed. */
    protected abstract void notifyLoadError(DataSpec dataSpec, long loadDurationMs, IOException error);

    @Override
    public void prepareSource(ExoPlayer player, boolean isTopLevelSource, Listener listener) {
        this.listener = listener;
        Thread loader = new Thread(() -> {
            long startMs = SystemClock.elapsedRealtime();
            try {
                long durationMs = load();
                mainHandler.post(() -> {
                    // Results that arrive after releaseSource or a new prepareSource are dropped,
                    // because the listener no longer matches.
                    if (this.listener == listener) listener.onSourceInfoRefreshed(new Timeline(durationMs), null);
                });
            } catch (IOException | RuntimeException e) {
                IOException error = e instanceof IOException ? (IOException) e
                        : new IOException("Unreadable media: " + uri, e);
                if (eventHandler != null) {
                    long loadMs = SystemClock.elapsedRealtime() - startMs;
                    eventHandler.post(() -> notifyLoadError(dataSpec, loadMs, error));
                }
                mainHandler.post(() -> {
                    if (this.listener == listener) listener.onSourceError(error);
                });
            }
        }, "ExoPlayer:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    protected void setTrackGroups(TrackGroup... groups) {
        trackGroups = new TrackGroupArray(groups);
    }

    @Override
    public void releaseSource() {
        listener = null;
    }

    /** Reads {@code uri} as UTF-8 text; with {@code firstLineOnly} only up to the first line break. */
    protected String readText(Uri uri, boolean firstLineOnly) throws IOException {
        dataSpec = new DataSpec(uri);
        DataSource source = dataSourceFactory.createDataSource();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            source.open(dataSpec);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                out.write(buffer, 0, read);
                // Stops at the first line break or past 1024 bytes, so a large file is never read
                // whole.
                if (firstLineOnly && (out.size() > 1024 || out.toString("UTF-8").indexOf('\n') >= 0)) break;
            }
        } finally {
            source.close();
        }
        String text = out.toString("UTF-8");
        return firstLineOnly ? text.split("\r?\n", 2)[0] : text;
    }
}
