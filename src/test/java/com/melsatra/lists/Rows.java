/*
 * Test helpers for the main screen's device lists and for acting as a second phone against the
 * REST server run by Stubs. A Rows wraps one ListView and the id of the TextView that shows a
 * device's name. find() locates a row by that text, and the other methods turn the position into a
 * row view, a click or a long click. pull() feeds the list a synthetic drag, and asAlice() gets a
 * token and then sends one authenticated request.
 */
package com.melsatra.lists;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatra.test.Wait;
import com.seldefen.eview.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stubs.run.Stubs;

/** A device list of a screen, its rows found by the name they show (row 0 is the refresh header). */
final class Rows {
    /**
     * Looked up once in the constructor, so the activity must already have its layout when my() or
     * friends() is called.
     */
    final ListView list;
    private final int nameId;

    private Rows(Activity activity, int listId, int nameId) {
        this.list = (ListView) activity.findViewById(listId);
        this.nameId = nameId;
    }

    static Rows my(Activity a) {
        return new Rows(a, R.id.mycam_listview_id, R.id.mycam_item_dname_id);
    }

    static Rows friends(Activity a) {
        return new Rows(a, R.id.myview_listview_id, R.id.myview_item_dname_id);
    }

    /** The list position of the row showing that name, or -1. */
    int find(String name) {
        // Starts at 1 to skip the header at position 0, so a hit is always at least 1; callers
        // test with > 0 for that reason.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time, so the list's own
            // laid-out children are never rebound here.
            View row = list.getAdapter().getView(i, null, list);
            // a footer (the pad's "add device" row) has no name
            TextView shown = row == null ? null : (TextView) row.findViewById(nameId);
            // The first row whose shown text equals the name wins, so with duplicate names only
            // the highest one is found.
            if (shown != null && name.equals(shown.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    Rows waitFor(String name) {
        // Re-runs find() on every poll, so rows the adapter gains later are seen.
        Wait.until(name + " in the list", () -> find(name) > 0);
        return this;
    }

    /** The row the list shows (laid out by the list, or else bound by its adapter). */
    View row(String name) {
        int position = find(name);
        // The list's children are counted from the first visible position; getChildAt gives null
        // for a row that is not laid out, and then the adapter builds one.
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(position, null, list);
    }

    void click(String name) {
        // The same position is passed as the item id; find() runs again for each argument, so the
        // list must not change during the call.
        list.performItemClick(row(name), find(name), find(name));
    }

    void longClick(String name) {
        // Calls the listener directly instead of touching the view, so the list must already have
        // a long-click listener set.
        list.getOnItemLongClickListener().onItemLongClick(list, row(name), find(name), find(name));
    }

    /** A finger drags the list down by 300 px and lets go. */
    void pull() {
        long t = SystemClock.uptimeMillis();
        // Down at y=10. The moves go to y = 40, 70, ... 310 (ten steps, 30 ms apart in event
        // time), and the up comes at 310. That makes a 300 px drag at a fixed x of 100.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 310; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 310, 0));
    }

    static int image(View row, int imageId) {
        // Robolectric's shadow reports the resource id the drawable was inflated from, so a test
        // can tell which icon a row shows.
        return shadowOf(((ImageView) row.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    /** Alice, on another phone, signs in and sends one request to the REST replacement. */
    static void asAlice(String method, String path, String body) throws Exception {
        // Signs in first to get a session token; the password literal is sent as is.
        String answer = call("POST", "/users/tokens", null, "{\"user\":\"alice\",\"pass\":\"7abdccbea8473767e91378e37850d296\"}");
        // The greedy regex keeps only the value of "token". If the answer has no such field,
        // replaceAll leaves it whole, and that text is sent as the token.
        call(method, path, answer.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1"), body);
    }

    private static String call(String method, String path, String token, String body) throws Exception {
        // Always goes to the local REST port that Stubs listens on; the path is appended as is.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Stubs.REST_PORT + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("X-Token", token);
        }
        if (body != null) {
            // Needed before getOutputStream, and it is only set when there is a body, so GET-style
            // calls send none.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test, and the path is the failure message.
        assertEquals(path, 200, c.getResponseCode());
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body at once; an empty body would
            // make next() throw.
            return in.useDelimiter("\\A").next();
        }
    }
}
