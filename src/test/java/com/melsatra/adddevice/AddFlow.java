/*
 * Shared steps for the add-device tests: opening the main screen as alice, finding the My tab,
 * moving from screen to screen, typing and reading fields, and finding list rows, alerts and help
 * pages. Every screen change goes through next and go: next polls the current activity's shadow
 * for the intent it started, and go checks that intent's target and builds the activity with
 * setup, so each step returns the live activity that the next step works on. speaker captures the
 * 16-bit PCM that is played, and hear and nibble turn it back into the text that was sent.
 */
package com.melsatra.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.*;
import android.widget.*;

import com.melsatra.*;
import com.melsatra.activity.video.PhoneVideoActivity;
import com.melsatra.fragment.MyCamFragment;
import com.melsatra.test.AppFlow;
import com.melsatra.test.Wait;
import com.seldefen.eview.R;

import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** Ways through the add-device screens, and what the user sees or hears there. */
final class AddFlow {

    /**
     * The ID typed in the add tests; the stub scanner's result fills in the same one.
     */
    static final String NEW_CAMERA = "0509000000000003";

    private AddFlow() {
    }

    static ActivityController<NetViewActivity> openMain() {
        // Each call logs in again and builds a fresh main screen through its full setup.
        return Robolectric.buildActivity(NetViewActivity.class, AppFlow.login("alice", "alice123")).setup();
    }

    static View myTab(NetViewActivity main) {
        // The My tab is found by its MyCamFragment type, not by position; without one the test
        // fails with an AssertionError.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyCamFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no My tab");
    }

    /** The My tab's "add" button: step 1 in login mode (12). */
    static AddCameraStep1Activity openStep1(NetViewActivity main) {
        // The My tab's own navbar Next button starts step 1.
        myTab(main).findViewById(R.id.navbar_next_button_tv).performClick();
        AddCameraStep1Activity step1 = go(main, AddCameraStep1Activity.class);
        assertEquals(12, step1.getIntent().getIntExtra(AddCameraStep1Activity.KEY_ADD_MODE, 0));
        return step1;
    }

    /** Alice's camera "Living room": its video screen, then its settings. */
    static SettingActivity cameraSettings() {
        NetViewActivity main = openMain().get();
        ListView list = (ListView) myTab(main).findViewById(R.id.mycam_listview_id);
        // The row is looked up twice: once inside the wait until it loads, and once to take its
        // index.
        Wait.until("the camera in the list", () -> rowOf(list, "Living room") > 0);
        int row = rowOf(list, "Living room");
        // performItemClick needs the row view, its position and its id; the position is passed as
        // the id too.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        PhoneVideoActivity video = go(main, PhoneVideoActivity.class);
        video.findViewById(R.id.ocam_setting_id).performClick();
        return go(video, SettingActivity.class);
    }

    static ScanResult network(String ssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.level = -50;
        return r;
    }

    /** The phone's Wi-Fi list (HomeNet, Office): picks Office, types the password, goes on to the guide. */
    static <T extends Activity> T pickOffice(Activity from, Class<T> guide) {
        GetLocalWiFiListActivity list = go(from, GetLocalWiFiListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.scr_local_wifi_lv);
        // The two rows come from the scan set in AddDeviceTest.start, with Office at index 1.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Office", ((ScanResult) lv.getItemAtPosition(1)).SSID);
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        type(list, R.id.scr_local_wifi_password_et, "secret12");
        list.findViewById(R.id.navbar_next_button_tv).performClick();
        return go(list, guide);
    }

    /** Waits for the next screen that activity starts. */
    static Intent next(Activity activity) {
        // The AtomicReference carries the intent out of the lambda, which can only use effectively
        // final locals.
        AtomicReference<Intent> it = new AtomicReference<Intent>();
        Wait.until("the next screen", () -> {
            // getNextStartedActivity takes the intent off the queue, so each started screen is
            // returned once; polling stops at the first non-null one.
            it.set(shadowOf(activity).getNextStartedActivity());
            return it.get() != null;
        });
        return it.get();
    }

    /** Waits for the next screen, checks that it is a cls, and shows it. */
    static <T extends Activity> T go(Activity from, Class<T> cls) {
        Intent it = next(from);
        // The started intent must name exactly cls, so a flow that opens an unexpected screen
        // fails here.
        assertEquals(cls.getName(), it.getComponent().getClassName());
        // setup runs create, start and resume, so the returned screen's views can be clicked.
        return Robolectric.buildActivity(cls, it).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The My list row (0 is the header) that shows this name, or -1. */
    static int rowOf(ListView list, String name) {
        // Index 0 is skipped as the header; a row whose view or name view is missing is passed
        // over.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView tv = row == null ? null : (TextView) row.findViewById(R.id.mycam_item_dname_id);
            if (tv != null && name.equals(tv.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    static String latestAlert() {
        // Gives null when no alert dialog has been shown yet, and otherwise the message of the
        // last one.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Opens the help that a view starts; checks its page count and a text on its pages. */
    static CamHelpActivity help(Activity from, int id, String pages, String text) {
        from.findViewById(id).performClick();
        CamHelpActivity help = go(from, CamHelpActivity.class);
        // Idling the main looper lets the help pages fill in before their label and texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages, text(help, R.id.navbar_label_tv));
        assertTrue(shows(help.getWindow().getDecorView(), text));
        return help;
    }

    static boolean shows(View v, String text) {
        // The search is depth-first: a TextView matches on a substring, then each child of a
        // ViewGroup is searched in order; any other view matches nothing.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Collects what is played on the phone's audio output. */
    static ByteArrayOutputStream speaker() {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        // Every chunk of data that any AudioTrack writes after this call is appended, so tracks
        // played later in the test are captured in order.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.write(data, 0, data.length));
        return pcm;
    }

    /**
     * Hears the tones back (a 210 ms start mark, then two 50 ms tones a byte for the length, the
     * bytes and a checksum; a tone's pitch is 2000 + 200 * nibble Hz) by counting zero crossings.
     */
    static String hear(ByteArrayOutputStream speaker) {
        byte[] pcm = speaker.toByteArray();
        // Worked numbers at 44100 samples per second: the mark is 9261 samples and a symbol is
        // 2205.
        int mark = 44100 * 210 / 1000, symbol = 44100 * 50 / 1000;
        // pcm.length / 2 gives the count of 16-bit samples; after the mark, every two symbols make
        // one byte. For example, 9261 + 4 * 2205 samples give two bytes.
        byte[] bytes = new byte[(pcm.length / 2 - mark) / symbol / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The high nibble comes first.
            bytes[i] = (byte) (nibble(pcm, mark + 2 * i * symbol) << 4 | nibble(pcm, mark + (2 * i + 1) * symbol));
        }
        // bytes[0] is the length, and the text is that many bytes starting at index 1, so the
        // trailing checksum byte is not read.
        return new String(bytes, 1, bytes[0] & 0xff, StandardCharsets.UTF_8);
    }

    private static int nibble(byte[] pcm, int from) {
        int crossings = 0;
        short last = 0;
        // Only the first 40 ms (1764 samples) of each 50 ms tone are counted.
        for (int i = from; i < from + 44100 * 40 / 1000; i++) {
            // Samples are little-endian and signed: the low byte is taken unsigned and the high
            // byte carries the sign.
            short v = (short) ((pcm[2 * i] & 0xff) | pcm[2 * i + 1] << 8);
            crossings += (v > 0 && last < 0) || (v < 0 && last > 0) ? 1 : 0;
            // Zero samples leave last unchanged, so a pass through zero counts as exactly one
            // crossing.
            last = v != 0 ? v : last;
        }
        // There are two crossings per cycle; for example, 240 crossings in 40 ms give 3000 Hz,
        // which is nibble (3000 - 2000) / 200 = 5.
        return (int) Math.round((crossings / 2.0 / 0.040 - 2000) / 200);
    }
}
