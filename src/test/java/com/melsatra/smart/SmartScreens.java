/*
 * Opens a smart device's screen in two steps. tapDevice logs in, waits for the named row and
 * returns the intent the tap starts; open builds that screen and waits out its progress dialog.
 * Keeping the intent between the steps lets a test open the same screen several times.
 */
package com.melsatra.smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatra.NetViewActivity;
import com.melsatra.test.AppFlow;
import com.melsatra.test.Wait;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/** Opens a smart device's screen the way a user does: log in, then tap its row in a device list. */
final class SmartScreens {

    private SmartScreens() {
    }

    /**
     * Logs in and taps the row named deviceName in the list listId (my devices or shared devices);
     * returns the intent of the screen that the tap starts.
     */
    static Intent tapDevice(String user, String pass, int listId, int nameId, final String deviceName) {
        NetViewActivity main = Robolectric.buildActivity(NetViewActivity.class, AppFlow.login(user, pass)).setup().get();
        final ListView list = (ListView) main.findViewById(listId);
        // The lambda cannot assign a local, so the position it finds is kept in this holder; it
        // stays at -1 until a row matches.
        final AtomicInteger position = new AtomicInteger(-1);
        Wait.until("the row of " + deviceName, () -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                TextView name = row == null ? null : (TextView) row.findViewById(nameId);
                // This is an exact match on the label's text, and the first matching row wins.
                if (name != null && deviceName.equals(name.getText().toString())) {
                    position.set(i);
                    return true;
                }
            }
            return false;
        });
        // Only the position reaches the listener; the view is null and the id is 0.
        list.performItemClick(null, position.get(), 0);
        // The screen is not built here, so the caller can check its class before opening it.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the screen that an intent names and lets its first load finish. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup creates, starts and resumes the screen, which begins its first load.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // each screen loads behind a progress dialog
        Wait.until("the first load", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }
}
