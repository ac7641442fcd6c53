/*
 * Tests the motion-event list of the camera "Living room", opened from the icon in its row. Each
 * test restarts Stubs, logs in, taps the icon, builds the started MoveListActivity, and waits for
 * the first page of 10 events. events() reads the adapter without the header and footer, and
 * picture() waits for an event's picture to be downloaded and compares its bytes with the stored
 * S3 object. The tests cover refresh, load more, delete, leaving during a reload, and returning
 * from the picture screen. They also cover the picture screen's share, mail and save actions and
 * the pager's pulls for newer and older events. @After empties the shared event manager.
 */
package com.melsatra.settings;

import static com.melsatra.settings.SettingsFlow.CAMERA;
import static com.melsatra.settings.SettingsFlow.drag;
import static com.melsatra.settings.SettingsFlow.follow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melsatra.CaptureShareActivity;
import com.melsatra.MoveListActivity;
import com.melsatra.NetViewActivity;
import com.melsatra.adapter.DeviceEventShowAdapter;
import com.melsatra.app.NetViewApp;
import com.melsatra.application.NVAppConfig;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent;
import com.melsatra.manager.NVDeviceEventManager;
import com.melsatra.test.AppTestRunner;
import com.melsatra.test.Wait;
import com.melsatra.widget.pullToRefreshViewPager.PullToRefreshViewPager;
import com.seldefen.eview.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.run.Stubs;

/** Motion events of alice's camera (from its row icon): the list with its S3 pictures, and one event's picture screen. */
@RunWith(AppTestRunner.class)
public class MotionEventsTest {

    /**
     * Kept so tests can move the list screen through pause, stop, restart and destroy.
     */
    private ActivityController<MoveListActivity> movesScreen;
    private MoveListActivity moves;
    private ListView list;

    @Before
    public void openEvents() throws Exception {
        Stubs.restart();
        NetViewActivity main = SettingsFlow.main("alice", "alice123", "Living room");
        ListView devices = (ListView) main.findViewById(R.id.mycam_listview_id);
        int row = SettingsFlow.rowOf(devices, R.id.mycam_item_dname_id, "Living room");
        // The icon is clicked on a freshly bound row, and that click starts the event list, whose
        // intent is taken from the main screen.
        devices.getAdapter().getView(row, null, devices).findViewById(R.id.mycam_item_camera_id).performClick();
        movesScreen = Robolectric.buildActivity(MoveListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        moves = movesScreen.get();
        list = (ListView) moves.findViewById(R.id.movelist_listview_id);
        Wait.until("the first page of events", () -> events().size() == 10);
    }

    /** What MoveListActivity.onDestroy does: the shared event list must not outlive this test's screens. */
    @After
    public void clearEvents() {
        NVDeviceEventManager.getinstance().clear();
    }

    @AfterClass
    public static void stopStubs() {
        Stubs.stop();
    }

    /** The events the list shows, newest first. */
    private List<NVDeviceEvent> events() {
        List<NVDeviceEvent> shown = new ArrayList<>();
        // The adapter's count includes the header at 0 and the footer at the end, so only the rows
        // between them are events.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            shown.add((NVDeviceEvent) list.getAdapter().getItem(i));
        }
        return shown;
    }

    /** The picture of an event as the app keeps it, checked against the S3 object it came from. */
    private static File picture(String param) throws Exception {
        // The local copy is kept under IMAGE_PATH, in the user's folder and then the camera's
        // folder, named after the event's param.
        File local = new File(NVAppConfig.IMAGE_PATH + "alice/" + CAMERA + "/" + param + ".jpg");
        Wait.until(param + " from S3", local::exists);
        // Relative to the working directory; the picture must match the S3 object byte for byte.
        File s3 = new File("stubs/data/s3/eview-motioncapture/alice/" + CAMERA + "/" + param + ".jpg");
        assertArrayEquals(Files.readAllBytes(s3.toPath()), Files.readAllBytes(local.toPath()));
        return local;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> onServer() {
        return (List<Map<String, Object>>) Stubs.rest.findDevice(CAMERA).get("events");
    }

    @Test
    public void theListShowsS3PicturesRefreshesLoadsMoreAndDeletes() throws Exception {
        // The first page holds events 12 down to 3.
        assertEquals(12L, (long) events().get(0).eventID);
        picture("m1012");
        // Child 1 is the first event row, because child 0 is the header.
        Wait.until("the newest picture shown", () -> ((ImageView) list.getChildAt(1).findViewById(R.id.movelist_item_image_id)).getDrawable() != null);
        // A box ticked and unticked, then the newest event's row is recycled for the next event: its picture goes.
        View row = list.getAdapter().getView(1, null, list);
        Drawable newest = ((ImageView) row.findViewById(R.id.movelist_item_image_id)).getDrawable();
        row.findViewById(R.id.movelist_item_cb).performClick();
        row.findViewById(R.id.movelist_item_cb).performClick();
        list.getAdapter().getView(2, row, list);
        assertNotSame(newest, ((ImageView) row.findViewById(R.id.movelist_item_image_id)).getDrawable());

        // addEvent returns the new event's id, which the refresh must put first.
        long added = Stubs.rest.addEvent(CAMERA, "m1001");
        // A 300 px downward drag triggers the pull-to-refresh.
        drag(list, 100, 10, 100, 310);
        Wait.until("the new event on top", () -> events().get(0).eventID == added);
        // The last adapter item is the load-more footer.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // "load more"
        // 13 events: the twelve from before plus the added one. The oldest, id 1, comes last.
        Wait.until("the older events", () -> events().size() == 13);
        assertEquals(1L, (long) events().get(12).eventID);

        // Delete -> tick the two newest -> Done.
        moves.findViewById(R.id.navbar_next_button_tv).performClick();
        for (int position = 1; position <= 2; position++) {
            // Positions 1 and 2 are the two newest events (the added one and 12), because position
            // 0 is the header.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        moves.findViewById(R.id.navbar_next_button_tv).performClick();
        Wait.until("two events deleted", () -> events().size() == 11 && onServer().size() == 11);
        assertEquals(11L, (long) events().get(0).eventID);
        // The server keeps events oldest first, so after the delete index 10 holds id 11.
        assertEquals(11, ((Number) onServer().get(10).get("ID")).intValue());
    }

    @Test
    public void aListLeftWhileItReloadsEndsQuietly() {
        List<Throwable> crashes = Wait.crashesDuring(() -> {
            drag(list, 100, 10, 100, 310);
            // The screen is destroyed while the refresh runs on the app's pool; crashesDuring
            // collects anything thrown meanwhile.
            movesScreen.pause().stop().destroy();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) NetViewApp.getPool();
            // Waits until the pool has no running or queued task, so a late callback into the
            // destroyed screen would happen inside crashesDuring.
            Wait.until("the reload done", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        });
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void backFromAnEventsPictureTheListFollowsTheServerAgain() {
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Pause, start the picture screen, then stop, as when one activity covers another.
        movesScreen.pause();
        CaptureShareActivity capture = follow(moves);
        movesScreen.stop();
        long added = Stubs.rest.addEvent(CAMERA, "m1001");
        capture.finish(); // Back
        // The event added while the picture screen was open must show when the list comes back.
        movesScreen.restart().resume();
        Wait.until("the new event on top", () -> events().get(0).eventID == added);

        moves.findViewById(R.id.navbar_next_button_tv).performClick();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        moves.findViewById(R.id.navbar_next_button_tv).performClick();
        // Deleting the added event leaves 12 on top and twelve events on the server.
        Wait.until("the new event deleted", () -> events().get(0).eventID == 12L && onServer().size() == 12);
    }

    @Test
    @Config(shadows = FileImageDecoderShadow.class)
    public void anOpenedEventsPictureIsSharedMailedAndSavedAndThePagerPullsNewerAndOlder() throws Exception {
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        CaptureShareActivity capture = follow(moves);
        // The title is the position counted from 1, then the page count.
        assertEquals("1/10", SettingsFlow.text(capture, R.id.title_tv));
        PullToRefreshViewPager pull = (PullToRefreshViewPager) capture.findViewById(R.id.vPager);
        ViewPager pager = pull.getRefreshableView();
        pager.setCurrentItem(1, false);
        assertEquals("2/10", SettingsFlow.text(capture, R.id.title_tv));
        Uri second = Uri.fromFile(picture("m1011"));
        ImageView page = (ImageView) pager.findViewById(1); // the pages' image views have their positions as ids
        // Each page shows the coverflow_default drawable until its picture is loaded.
        Wait.until("the second page shows its picture", () -> shadowOf(page.getDrawable()).getCreatedFromResId() != R.drawable.coverflow_default);

        capture.findViewById(R.id.navbar_next_button_tv).performClick();
        // Share and mail both attach the current page's file URI.
        assertEquals(second, handedOn(capture).getParcelableExtra(Intent.EXTRA_STREAM));
        capture.findViewById(R.id.capture_opt_mail_id).performClick();
        Intent mail = handedOn(capture);
        assertEquals(second, mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(capture.getString(R.string.email_default_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The host's gallery: the picture goes to a stream registered for the row the save inserts.
        ShadowContentResolver gallery = shadowOf(capture.getContentResolver());
        // Fixes the id the next insert gets, so that the save writes to the stream registered for
        // that row's URI.
        gallery.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        gallery.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        capture.findViewById(R.id.capture_opt_save_id).performClick();
        assertEquals(capture.getString(R.string.succ_str), ShadowToast.getTextOfLatestToast());
        assertTrue(saved.size() > 0);
        List<ShadowContentResolver.InsertStatement> inserts = gallery.getInsertStatements();
        // The saved image is named after the event's param.
        assertEquals("m1011.jpg", inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));

        DeviceEventShowAdapter pages = (DeviceEventShowAdapter) pager.getAdapter();
        pager.setCurrentItem(9, false);
        // On the last page, a drag from right to left loads older events: 10 + 2 = 12 pages.
        drag(pull, 300, 100, 0, 100);
        Wait.until("older events pulled", () -> pages.getCount() == 12);
        long added = Stubs.rest.addEvent(CAMERA, "m1001");
        pager.setCurrentItem(0, false);
        // On the first page, a drag from left to right loads newer events, putting the added one
        // at index 0.
        drag(pull, 0, 100, 300, 100);
        Wait.until("the newer event pulled", () -> pages.getData().get(0).eventID == added);
    }

    /** The ACTION_SEND intent inside the chooser that the screen started last. */
    private static Intent handedOn(CaptureShareActivity capture) {
        // getNextStartedActivity removes what it returns, so the share call and the mail call each
        // get their own chooser in turn.
        Intent chooser = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        return inner;
    }
}
