package com.priraro.newton;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import feed.FeedServer;
import host.Host;
import host.Start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the feed server stand-in on the app's base-URL port for one test. */
public class Feed extends ExternalResource {

    private FeedServer server;

    @Override
    protected void before() throws java.io.IOException {
        start();
    }

    /** Stops the server and switches the test's devices off. */
    @Override
    protected void after() {
        stop();
        Host.closeAll();
    }

    public void start() throws java.io.IOException {
        // Kept so stop() can reach it; stop() before start() throws a NullPointerException.
        server = FeedServer.start(Start.feedPort());
    }

    public void stop() {
        server.stop();
    }

    /** Idles the main looper, with the clock following real time, until the condition holds (at most 20 s). */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is 20000 ms, i.e. 20 s from the first check.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the looper clock 50 ms and sleeps 20 ms of real time, so callbacks
            // from the server's threads get time to arrive.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so callers need not declare InterruptedException.
                throw new IllegalStateException(e);
            }
        }
    }
}
