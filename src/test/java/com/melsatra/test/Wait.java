/*
 * Advances Robolectric's paused main looper in small steps so that results the app posts back from
 * other threads run on the test thread, polling a condition between steps; a separate helper
 * collects exceptions that end other threads while a block runs.
 */
package com.melsatra.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Lets the app's background work (AsyncTasks, pool threads, the servers) run, and runs what it posts to
 * the main thread, until a condition holds.
 */
public final class Wait {

    private Wait() {
    }

    /** Runs what, and returns the exceptions that ended other threads meanwhile (a pool thread's, for one). */
    public static List<Throwable> crashesDuring(Runnable what) {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        // This replaces the JVM-wide default handler, so a crash on any thread without its own
        // handler lands in the list.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            what.run();
        } finally {
            // The handler is restored even when what throws, so later code keeps the previous
            // handler.
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
        return crashes;
    }

    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // idleFor moves the looper clock 100 ms ahead and runs every message due by then,
            // including delayed ones; doing this before each check lets the first check already
            // see posted results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // A real sleep gives background threads wall time to work, which the looper clock
                // advance does not.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
