/*
 * Test helpers that move through the app's screens as a user would, under Robolectric. main logs
 * in and waits for a named device, openDevice taps that device's row, and follow or click turn the
 * intent the last screen started into a built activity. rowOf is the row lookup the others share.
 * answer, alert and drag act on the latest dialog or on a view's touch handling. Each helper that
 * builds a screen reads the started-intent queue of the screen before it, so calls must follow the
 * order in which the screens start one another.
 */
package com.melsatra.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatra.NetViewActivity;
import com.melsatra.android.service.BackService;
import com.melsatra.test.AppFlow;
import com.melsatra.test.Wait;
import com.seldefen.eview.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Ways from the device list to the screens of the settings, sharing and motion-event jobs. */
final class SettingsFlow {

    static final String CAMERA = "0509000000000001";

    private SettingsFlow() {
    }

    /** Logs in and opens the main screen once its My list shows a device of that name. */
    static NetViewActivity main(String user, String pass, String name) {
        // setup runs the activity through create, start and resume, so the login intent is handled
        // and the list starts loading here.
        NetViewActivity main = Robolectric.buildActivity(NetViewActivity.class, AppFlow.login(user, pass)).setup().get();
        ListView list = (ListView) main.findViewById(R.id.mycam_listview_id);
        // Only positions above 0 count, because 0 is the slot rowOf keeps for a refresh header;
        // the wait polls until the loaded list holds the name.
        Wait.until(name + " in the device list", () -> rowOf(list, R.id.mycam_item_dname_id, name) > 0);
        return main;
    }

    /** Taps the My list's row of that name and builds the screen it opens (with the host's BackService). */
    static <T extends Activity> T openDevice(NetViewActivity main, String name) {
        // The opened screen binds to BackService during its setup. A real service is therefore
        // created and its binder registered for that component before the tap; without it, the
        // bind would reach no service.
        BackService service = Robolectric.buildService(BackService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BackService.class), service.onBind(null));
        ListView list = (ListView) main.findViewById(R.id.mycam_listview_id);
        int row = rowOf(list, R.id.mycam_item_dname_id, name);
        // The row view is built fresh from the adapter and passed with the row as both position
        // and id. The name must already be listed, as main ensures.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return follow(main);
    }

    /** Builds the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) {
        // Each call takes the intent off the shadow's queue, so calling it again returns the next
        // activity started.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // The class comes from the intent's component, so the caller's T must match the screen
            // that was actually started.
            return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a view and builds the activity of the given class that it starts. */
    static <T extends Activity> T click(Activity on, int id, Class<T> expected) {
        on.findViewById(id).performClick();
        T next = follow(on);
        // This is an exact class match, so a subclass of expected fails.
        assertEquals(expected, next.getClass());
        return next;
    }

    /** The list position (0 is the refresh header, if any) of the row whose label shows that text, or -1. */
    static int rowOf(ListView list, int labelId, String text) {
        // A null or empty adapter gives -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // No convert view is passed, so a new row view is inflated for every position.
            View row = list.getAdapter().getView(i, null, list);
            TextView label = row == null ? null : (TextView) row.findViewById(labelId);
            // contentEquals compares characters, so styled label text still matches a plain
            // string; with duplicate labels the first row wins.
            if (label != null && text.contentEquals(label.getText())) {
                return i;
            }
        }
        return -1;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types into the latest dialog's edit field and presses OK. */
    static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the OK click posted, before the caller checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest alert. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** A finger drags from (x0, y0) to (x1, y1) and lets go. */
    static void drag(View view, int x0, int y0, int x1, int y1) {
        // Sends one down event, ten moves 10 ms apart, and an up at 120 ms, all with t as the down
        // time. Moving from (0, 0) to (100, 50), step 3 lands on (30, 15) at t + 30.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Dividing by 10f keeps fractional steps: going from x 0 to 15, step 1 is at 1.5.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10f, y0 + (y1 - y0) * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
