/*
 * Walks a test through the app's entry screens under Robolectric. Robolectric records the
 * activities an activity starts but does not launch them, so each step clicks a button, takes the
 * intent that click recorded from the shadow, and builds the next screen from that intent by hand:
 * the guide screen, then the account form, then, after a login, whichever main screen the caller
 * names.
 */
package com.melsatra.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melsatra.activity.account.AccountActivity;
import com.melsatra.activity.account.Guide02Activity;
import com.seldefen.eview.R;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

/** Ways through the app's own first screens that many tests begin with. */
public final class AppFlow {

    private AppFlow() {
    }

    /** Guide02 "account" -> AccountActivity in login mode. */
    public static AccountActivity openLogin() {
        // setup() runs create, start and resume, so the guide's views exist and accept clicks.
        Guide02Activity guide02 = Robolectric.buildActivity(Guide02Activity.class).setup().get();
        guide02.findViewById(R.id.account_btn).performClick();
        Intent intent = shadowOf(guide02).getNextStartedActivity();
        return Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
    }

    /**
     * Logs in through the login form and returns the intent of the main screen that the app starts
     * (NetViewActivity on a phone, PadVideoActivity on a pad).
     */
    public static Intent login(String user, String password) {
        final AccountActivity account = openLogin();
        ((EditText) account.findViewById(R.id.wel_username_et)).setText(user);
        ((EditText) account.findViewById(R.id.wel_password_et)).setText(password);
        account.findViewById(R.id.requst_btn).performClick();
        final AtomicReference<Intent> main = new AtomicReference<Intent>();
        Wait.until("the main screen after login", () -> {
            // getNextStartedActivity removes the intent it returns from the recorded queue, so
            // each poll consumes at most one start; the first non-null one is kept and ends the
            // wait.
            main.set(shadowOf(account).getNextStartedActivity());
            return main.get() != null;
        });
        return main.get();
    }

    /** Logs in as alice and opens the main screen. */
    public static <T extends Activity> T loginAndOpen(Class<T> mainScreen) {
        Intent intent = login("alice", "alice123");
        return Robolectric.buildActivity(mainScreen, intent).setup().get();
    }
}
