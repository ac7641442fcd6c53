/*
 * Turns a failed call's exception into a user-facing error alert: the constructor only keeps the
 * activity and the exception, and show posts one Runnable that picks the message and opens the
 * alert.
 */
package com.melsatra.misc;

import android.app.Activity;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.netviewalibs.R;

/**
 * Error alert for a failed server call: the server's message as NVBusinessUtilA maps it, or the
 * unknown-error message when there is no NVAPIException (another exception occurred). show() may
 * be called from any thread; the alert is built and shown on the activity's UI thread.
 */
public class WarningDialog {
    private final Activity activity;
    private final NVAPIException exception;

    public WarningDialog(Activity activity, NVAPIException exception) {
        this.activity = activity;
        this.exception = exception;
    }

    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = exception != null
                        ? NVBusinessUtilA.getAPIReturnMessage(exception, activity)
                        : activity.getString(R.string.rr_err_unknown);
                // Each call of show builds a fresh alert, so calling it twice shows two.
                NVBusinessUtilA.getErrorAlertDialogWithMessage(message, activity).show();
            }
        });
    }
}
