/*
 * Shared steps for the camera tests: hosting BackService, entering look mode, waiting for and
 * tapping device-list rows, and opening a camera's video screen and starting its stream.
 * hostBackService must run before a screen binds BackService; it keeps the real service's binder
 * in a static field, which closePlayer later uses to close a stream left open. Rows are found by
 * the name they show, and row stores the row's adapter position as a view tag, which tap reads
 * back for performItemClick.
 */
package com.melsatra.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatra.NetViewActivity;
import com.melsatra.activity.account.Guide02Activity;
import com.melsatra.activity.video.PhoneVideoActivity;
import com.melsatra.android.service.BackService;
import com.melsatra.test.Wait;
import com.melsatra.widget.VideoPlayView;
import com.seldefen.eview.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** Ways to the camera screens: the host's part of BackService, the device list, a playing camera. */
final class CameraFlow {

    private CameraFlow() {
    }

    /** The host's part: mounted storage, and binding BackService gives a real BackService's binder. */
    static void hostBackService() {
        // Storage is reported as mounted to the code under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BackService service = Robolectric.buildService(BackService.class).create().get();
        // Kept in a static field so that closePlayer reaches the same binder in later calls.
        binder = (BackService.ServiceBinder) service.onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BackService.class), binder);
    }

    private static BackService.ServiceBinder binder;

    /** Ends a stream a test left running, so that it reports nothing into the next test. */
    static void closePlayer() {
        // Does nothing before hostBackService has run, or when no camera player is current.
        if (binder != null && binder.getCurrentCameraPlayer() != null) {
            binder.getCurrentCameraPlayer().close();
        }
    }

    /** Guide02 "look around" -> the main screen without an account. */
    static Intent lookMode() {
        Guide02Activity guide02 = Robolectric.buildActivity(Guide02Activity.class).setup().get();
        guide02.findViewById(R.id.local_btn).performClick();
        // The intent is returned unbuilt, so callers decide how to build the main screen.
        return shadowOf(guide02).getNextStartedActivity();
    }

    /** The My / nearby list of a main screen, once it holds count devices. */
    static ListView deviceList(final Activity main, final int count) {
        final ListView list = (ListView) main.findViewById(R.id.mycam_listview_id);
        // The count must reach count + 1 because the adapter includes the header row; for example,
        // 2 devices need 3 items.
        Wait.until(count + " devices in the list", () -> list.getAdapter() != null && list.getAdapter().getCount() >= count + 1);
        return list;
    }

    /** The row (0 is the list's header) that shows this name, or null. */
    static View row(ListView list, String name) {
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.mycam_item_dname_id)).getText().toString())) {
                // The position is stored on the row under the name view's id and read back by tap.
                row.setTag(R.id.mycam_item_dname_id, i);
                return row;
            }
        }
        return null;
    }

    /** Taps the row that shows this name. */
    static void tap(final ListView list, final String name) {
        // row is called once inside the wait and once after it, so the tapped view is a freshly
        // built one.
        Wait.until(name + " in the list", () -> row(list, name) != null);
        View row = row(list, name);
        int position = (Integer) row.getTag(R.id.mycam_item_dname_id);
        // The position is passed as the id too.
        list.performItemClick(row, position, position);
    }

    /** Look mode: the nearby camera with this serial, opened from the list and playing. */
    static PhoneVideoActivity playNearby(String serial) {
        PhoneVideoActivity video = openNearby(serial).get();
        play(video);
        return video;
    }

    /** Look mode: the nearby camera with this serial, opened from the list. */
    static ActivityController<PhoneVideoActivity> openNearby(String serial) {
        NetViewActivity main = Robolectric.buildActivity(NetViewActivity.class, lookMode()).setup().get();
        // Look mode waits for two nearby devices; the serial is matched against the name each row
        // shows.
        return open(main, deviceList(main, 2), serial);
    }

    /** The next screen a screen starts (waiting for it). */
    static Intent next(final Activity from) {
        final AtomicReference<Intent> next = new AtomicReference<Intent>();
        Wait.until("the next screen", () -> {
            next.set(shadowOf(from).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    /** Opens the camera of this row from a phone main screen, and plays it. */
    static PhoneVideoActivity openAndPlay(Activity main, ListView list, String name) {
        PhoneVideoActivity video = open(main, list, name).get();
        play(video);
        return video;
    }

    /** Opens the camera of this row from a phone main screen. */
    static ActivityController<PhoneVideoActivity> open(Activity main, ListView list, String name) {
        tap(list, name);
        // The intent is read without waiting, so the tap must have started the screen before it
        // returns.
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PhoneVideoActivity.class, open).setup();
    }

    /**
     * The video shows: the player area holds the video view and the first frame was handed to it,
     * which saves it as the snapshot the lists show (files/<serial>_ori.png).
     */
    static boolean showsVideo(Activity screen, String serial) {
        View player = screen.findViewById(R.id.ocam_player_id);
        // The player's first child is taken as the border ViewGroup, and any visible VideoPlayView
        // among its children counts.
        ViewGroup border = (ViewGroup) ((ViewGroup) player).getChildAt(0);
        boolean viewIn = false;
        for (int i = 0; border != null && i < border.getChildCount(); i++) {
            viewIn |= border.getChildAt(i) instanceof VideoPlayView && border.getChildAt(i).isShown();
        }
        // File.length is 0 for a missing file, so no snapshot gives false.
        return viewIn && player.isShown() && new File(screen.getFilesDir(), serial + "_ori.png").length() > 0;
    }

    /** Taps play on a video screen once BackService is bound, and waits until the stream plays. */
    static void play(final Activity video) {
        shadowOf(Looper.getMainLooper()).idle(); // the binding is delivered
        video.findViewById(R.id.ocam_play_id).performClick();
        // The capture checkbox becomes enabled once the stream plays, and that is the signal
        // waited for.
        Wait.until("the stream playing", () -> video.findViewById(R.id.capture_cb).isEnabled());
    }
}
