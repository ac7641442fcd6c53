/*
 * getInstance returns one shared handler, and init stores a context and whichever default handler
 * was already set, then becomes the default for every thread. On an uncaught exception it first
 * writes a log named by the time, holding the package, thread name and stack trace, and only then
 * calls the stored handler. Because of that order, the log is on disk before the earlier handler
 * runs.
 */
package com.melsatra.application;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception to a log file under NVAppConfig.ROOT + "crash/", then hands it
 * on to the handler that was installed before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Used only for the package name in the log, and logged as empty when init was never called.
     */
    private Context context;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not chain the handler to itself.
        if (current != this) {
            // previousHandler can be null if no default was set, and then the exception stops at
            // this handler once the log is written.
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The log is written first, because the earlier handler may end the process and nothing
        // after it would run.
        writeLog(thread, ex);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    private void writeLog(Thread thread, Throwable ex) {
        // Milliseconds are part of the name, so two crashes in the same second still get different
        // log files.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        File dir = new File(NVAppConfig.ROOT, "crash");
        PrintWriter pw = null;
        try {
            dir.mkdirs();
            pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            pw.println("time: " + time);
            pw.println("package: " + (context != null ? context.getPackageName() : ""));
            pw.println("thread: " + thread.getName());
            ex.printStackTrace(pw);
        } catch (Exception e) {
            // Any failure here is only logged, so uncaughtException still goes on to the earlier
            // handler.
            Log.e(TAG, "cannot write the crash log", e);
        } finally {
            if (pw != null) {
                // The writer is closed even after a failure so that the file handle is not left
                // open.
                pw.close();
            }
        }
    }
}
