/*
 * Robolectric shadow helpers shared by the account tests. The two waits poll through Wait.until,
 * so a test can block until asynchronous work shows its result.
 */
package com.melsatra.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.melsatra.test.Wait;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

/** Waits and look-ups shared by this package's job tests. */
final class AccountScreens {

    private AccountScreens() {
    }

    /** Waits until the activity starts another one and returns its intent. */
    static Intent waitForStart(Activity from) {
        // An AtomicReference lets the lambda hand back the intent it found, because captured
        // locals must be effectively final.
        AtomicReference<Intent> next = new AtomicReference<Intent>();
        Wait.until("the next screen", () -> {
            // getNextStartedActivity removes the intent it returns, so the awaited start is
            // consumed and a later call sees the next one.
            next.set(shadowOf(from).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    /** Waits until an alert dialog shows this message. */
    static void waitForMessage(String message) {
        Wait.until("the message " + message, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Only the latest dialog is checked. Its message is compared in full after
            // String.valueOf, so a null message becomes "null" instead of throwing.
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
    }

    /** The main screen's page of the given kind. */
    static <T extends Fragment> T page(FragmentActivity main, Class<T> kind) {
        // The first fragment of the kind wins. A page the fragment manager does not yet hold is
        // not found and ends in AssertionError.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return kind.cast(f);
            }
        }
        throw new AssertionError("no " + kind.getSimpleName() + " page");
    }
}
