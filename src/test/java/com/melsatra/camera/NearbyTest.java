/*
 * Checks how cameras found on the LAN appear and behave in the device lists: in look mode without
 * a login, merged with a logged-in user's cloud devices, claimed by that user when played, and in
 * the centre pane of the pad layout. Each test builds NetViewActivity or PadVideoActivity from an
 * intent given by CameraFlow or AppFlow, reads rows through CameraFlow.deviceList and the dot
 * helper, and checks the stub REST server's device records. Setup and teardown follow the same
 * order as in LiveViewTest.
 */
package com.melsatra.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatra.NetViewActivity;
import com.melsatra.activity.video.PadVideoActivity;
import com.melsatra.activity.video.PhoneVideoActivity;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceOpenInfoResponse;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceRegistManager;
import com.melsatra.test.AppFlow;
import com.melsatra.test.AppTestRunner;
import com.melsatra.test.Wait;
import com.seldefen.eview.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.run.Stubs;

/** Jobs D1, D11, D12: cameras found on the LAN in the lists, claiming one, and the pad's centre pane. */
@RunWith(AppTestRunner.class)
public class NearbyTest {
    /**
     * OWNED already belongs to the test account's cloud devices and is refused when claimed;
     * UNOWNED belongs to nobody until a test claims it.
     */
    private static final String OWNED = "0509000000000001";
    private static final String UNOWNED = "0509000000000003";

    @Before
    public void setUp() throws Exception {
        Stubs.restart();
        CameraFlow.hostBackService();
    }

    @After
    public void closePlayer() {
        CameraFlow.closePlayer();
    }

    @AfterClass
    public static void tearDown() {
        Stubs.stop();
    }

    /** The dot of the row that shows this name, or 0 when no row shows it. */
    private static int dot(ListView list, String name) {
        View row = CameraFlow.row(list, name);
        // The dot is identified by the drawable resource its ImageView was created from; 0 is not
        // a valid resource id, so it also stands for "no such row".
        return row == null ? 0 : shadowOf(((ImageView) row.findViewById(R.id.mycam_item_online_id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lookModeListsTheCamerasFoundOnTheLanWithABlueDot() {
        NetViewActivity main = Robolectric.buildActivity(NetViewActivity.class, CameraFlow.lookMode()).setup().get();
        // In look mode the two LAN cameras are the rows, and both carry the blue dot.
        ListView list = CameraFlow.deviceList(main, 2);
        assertEquals(R.drawable.blue_dot, dot(list, OWNED));
        assertEquals(R.drawable.blue_dot, dot(list, UNOWNED));
    }

    @Test
    public void loggedInALanCameraThatIsACloudDeviceIsOneRow() {
        NetViewActivity main = Robolectric.buildActivity(NetViewActivity.class, AppFlow.login("alice", "alice123")).setup().get();
        // The stated count is 7 rows, while the adapter is later checked at 8 entries.
        final ListView list = CameraFlow.deviceList(main, 7); // six of alice's devices and the unowned LAN camera
        // OWNED is the cloud device named Living room. Once merged, it shows under that name with
        // a green dot, and no row shows its serial any more, so dot returns 0 for it.
        Wait.until("the LAN camera merged into the cloud one", () -> dot(list, "Living room") == R.drawable.green_dot);
        assertEquals(R.drawable.blue_dot, dot(list, UNOWNED));
        assertEquals(0, dot(list, OWNED));
        assertEquals(8, list.getAdapter().getCount());
    }

    @Test
    public void aLanCameraPlayedWhileLoggedInIsClaimedAndShowsInMyList() {
        ActivityController<NetViewActivity> controller = Robolectric.buildActivity(NetViewActivity.class,
                AppFlow.login("alice", "alice123")).setup();
        NetViewActivity main = controller.get();
        final ListView list = CameraFlow.deviceList(main, 7);
        Activity video = CameraFlow.openAndPlay(main, list, UNOWNED);
        // The list screen is paused as the video screen covers it; the claim is checked through
        // the owner field of the stub server's record.
        controller.pause();
        Wait.until("the camera claimed", () -> "alice".equals(Stubs.rest.findDevice(UNOWNED).get("owner")));

        video.findViewById(R.id.ocam_back_id).performClick();
        // Resuming the list after leaving the video must reload it, so the claimed camera turns
        // green while the count stays at 8: the LAN row became a cloud row.
        controller.resume();
        Wait.until("the camera among alice's", () -> dot(list, UNOWNED) == R.drawable.green_dot);
        assertEquals(8, list.getAdapter().getCount());
    }

    @Test
    public void claimingALanCameraIsToldOnceAndAnOwnedOneIsRefused() {
        AppFlow.login("alice", "alice123");
        final List<String> told = new ArrayList<>();
        // The manager is used without any screen. Each outcome is recorded in told: "claimed" on
        // success, or the error's return result name on failure; the other callbacks do nothing.
        NVDeviceRegistManager claim = new NVDeviceRegistManager() {
            @Override public void onUIStartRequest() {
            }
            @Override public void onUIRequestError(NVAPIException e) {
                told.add(e.getReturnResult().name());
            }
            @Override public void onUIGetDeviceInfoSuccess(NVRestAPIGetDeviceOpenInfoResponse info, String id) {
            }
            @Override public void onUIRegistDeviceToUserSuccess() {
                told.add("claimed");
            }
        };
        claim.asyncRegistLocalDeviceToUser(UNOWNED);
        // The wait needs both the server's owner and the callback, since the record alone could
        // change before the callback has run.
        Wait.until("the claim", () -> "alice".equals(Stubs.rest.findDevice(UNOWNED).get("owner")) && !told.isEmpty());
        claim.asyncRegistLocalDeviceToUser(OWNED);
        Wait.until("the refusal", () -> told.size() > 1);
        // The first claim must have been told exactly once, and the already owned camera must be
        // refused as DEVICE_ALREADY_OWNED.
        assertEquals(Arrays.asList("claimed", "DEVICE_ALREADY_OWNED"), told);
    }

    @Test
    public void theDataAWatchedCameraTookIsAddedToTheUsersTotal() {
        NetViewActivity main = Robolectric.buildActivity(NetViewActivity.class, AppFlow.login("alice", "alice123")).setup().get();
        ActivityController<PhoneVideoActivity> video = CameraFlow.open(main, CameraFlow.deviceList(main, 7), UNOWNED);
        CameraFlow.play(video.get());
        TextView rate = (TextView) video.get().findViewById(R.id.wif_rate);
        // Waiting for the rate makes sure data has flowed before the screen is stopped.
        Wait.until("the rate", () -> rate.getText().toString().endsWith("KB/s"));
        video.pause().stop();
        // Stopping the screen must leave a positive total under the user's totallength key in the
        // KV store.
        assertTrue(NVAppManager.getInstance().getKVDB().optLong("alicetotallength") > 0);
    }

    /**
     * The 1280x800 dp qualifier makes look mode start PadVideoActivity instead of the phone video
     * screen.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void thePadPlaysTheChosenCameraInItsCentrePane() {
        Intent start = CameraFlow.lookMode();
        assertEquals(PadVideoActivity.class.getName(), start.getComponent().getClassName());
        final PadVideoActivity pad = Robolectric.buildActivity(PadVideoActivity.class, start).setup().get();
        // On the pad, tapping a row fills the centre pane with that camera's name.
        CameraFlow.tap(CameraFlow.deviceList(pad, 2), UNOWNED);
        assertEquals(UNOWNED, ((TextView) pad.findViewById(R.id.device_name)).getText().toString());
        CameraFlow.play(pad);
        Wait.until("the video in the centre pane", () -> CameraFlow.showsVideo(pad, UNOWNED));
        // The video plays in the pane without any other activity being started.
        assertNull(shadowOf(pad).getNextStartedActivity());
    }
}
