/*
 * Moves LoadHelper's progress callbacks onto the main thread: each LoaderProgress method wraps its
 * arguments in a Runnable and posts it to a Handler on the main looper, where the matching
 * abstract onPost method then runs.
 */
package com.melsatra.loadImage;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * A LoadHelper listener whose calls arrive on the main thread: LoadHelper calls back on its pool
 * threads, and each call is posted to the main looper as the matching onPost* call.
 */
public abstract class OnPostLoaderListener implements LoadHelper.LoaderProgress {
    /**
     * Built on the main looper explicitly, so an instance can be created on any thread and still
     * delivers its calls on the main one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onPostStart(String url);

    public abstract void onPostProgress(String url, int percent);

    public abstract void onPostLoaderDone(String url, File file);

    public abstract void onPostLoaderError(String url, String error);

    @Override
    public void onStart(final String url) {
        // The arguments are final so the Runnable can capture them; post returns at once, and
        // calls posted from one thread run in the order they were posted.
        handler.post(new Runnable() {
            public void run() {
                onPostStart(url);
            }
        });
    }

    @Override
    public void onProgress(final String url, final int percent) {
        handler.post(new Runnable() {
            public void run() {
                onPostProgress(url, percent);
            }
        });
    }

    @Override
    public void onLoaderDone(final String url, final File file) {
        handler.post(new Runnable() {
            public void run() {
                onPostLoaderDone(url, file);
            }
        });
    }

    @Override
    public void onLoaderError(final String url, final String error) {
        handler.post(new Runnable() {
            public void run() {
                onPostLoaderError(url, error);
            }
        });
    }
}
