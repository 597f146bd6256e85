package com.priraro.newton.common.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Follows playback from a start position and reports each quarter mark (25, 50, 75%) to the
 * registered ProgressEvent as playback crosses it, once per item (an item is told apart by its
 * duration). Positions are estimated from the clock since the last startWatch; seeks and pauses
 * must call removeCallbacks and startWatch again.
 */
public class ProgressEventWatcher {

    /** Segment names, one per quarter mark: Firebase event and Adobe action names. */
    static final String[] SEGMENTS = {"video_progress_25", "video_progress_50", "video_progress_75"};

    /**
     * The one shared instance, created lazily by getTracker.
     */
    private static ProgressEventWatcher tracker;

    /**
     * Main looper: checks run on the main thread whichever thread calls startWatch.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressEvent progressEvent;
    private long lastPosition;
    private long startPosition;
    private long startTime;
    private long duration;
    /**
     * Bit i is set once SEGMENTS[i] has been sent. 7 (binary 111) means all three were sent.
     */
    private int sentSegments;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkProgress();
        }
    };

    public interface ProgressEvent {
        void sendSegmentEvent(String segment);
    }

    public static synchronized ProgressEventWatcher getTracker() {
        if (tracker == null) {
            tracker = new ProgressEventWatcher();
        }
        return tracker;
    }

    /**
     * Starts following playback at the given position (ms) of an item of the given duration (ms);
     * an unknown duration (0 or less) is not followed.
     */
    public synchronized void startWatch(long position, long duration) {
        handler.removeCallbacks(check);
        // A changed duration counts as a new item and clears the sent marks. The same duration
        // keeps them, so seeking back does not send a mark again.
        if (duration != this.duration) {
            sentSegments = 0;
        }
        this.duration = duration;
        startPosition = position;
        lastPosition = position;
        startTime = SystemClock.elapsedRealtime();
        if (duration > 0) {
            // The first check comes after one second, and each check schedules the next.
            handler.postDelayed(check, 1000);
        }
    }

    private void checkProgress() {
        ProgressEvent event;
        String segment = null;
        synchronized (this) {
            // Estimated, not read from the player. For example, a start at 10000 ms plus 5000 ms
            // elapsed gives 15000.
            long position = startPosition + SystemClock.elapsedRealtime() - startTime;
            for (int i = 0; i < SEGMENTS.length; i++) {
                // For example, a duration of 120000 gives marks at 30000, 60000 and 90000.
                long mark = duration * (i + 1) / 4;
                // A mark is sent only when this check crossed it from below. Starting past a mark,
                // as after a forward seek, never sends it.
                if ((sentSegments & (1 << i)) == 0 && lastPosition < mark && position >= mark) {
                    sentSegments |= 1 << i;
                    segment = SEGMENTS[i];
                }
            }
            lastPosition = position;
            // Stops rescheduling at the end of the item or once all three marks are sent.
            if (position < duration && sentSegments != (1 << SEGMENTS.length) - 1) {
                handler.postDelayed(check, 1000);
            }
            event = progressEvent;
        }
        // The listener runs after the lock is released, so other callers are not held up while it
        // works.
        if (segment != null && event != null) {
            event.sendSegmentEvent(segment);
        }
    }

    public synchronized void removeCallbacks() {
        handler.removeCallbacks(check);
    }

    public synchronized void setProgressEvent(ProgressEvent progressEvent) {
        this.progressEvent = progressEvent;
    }

    public synchronized void removeProgressEvent() {
        progressEvent = null;
    }

    /**
     * Stops following and forgets the item and the listener.
     */
    public synchronized void destroy() {
        handler.removeCallbacks(check);
        progressEvent = null;
        // Duration 0 makes the next startWatch with a known duration count as a new item.
        duration = 0;
        sentSegments = 0;
    }
}
