/*
 * Drives the add-device screens end to end under Robolectric against restarted stubs. It covers
 * adding a camera by typed or scanned ID, passing a network to a camera by QR image or by sound,
 * moving a camera to another network from its settings, and adding a smart switch from the pad
 * layout. Each test starts from fresh stubs, a phone Wi-Fi scan of HomeNet then Office, and a real
 * BackService binder. It walks the screens with AddFlow's go, which takes each started intent and
 * builds the next activity, then checks the stub server's device records, alerts, toasts and the
 * decoded image or sound.
 */
package com.melsatra.adddevice;

import static com.melsatra.adddevice.AddFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.belvenix.util.common.ReturnResult;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.melsatra.*;
import com.melsatra.adapter.WifiListAdapter;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.android.service.BackService;
import com.melsatra.manager.NVTimerRequestManager;
import com.melsatra.test.AppTestRunner;
import com.melsatra.test.Wait;
import com.seldefen.eview.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import stubs.run.Stubs;
import stubs.scanner.ScannerActivity;

/** Issue 8: adding a camera (by ID, QR scan), its Wi-Fi set-up (QR code, sound, settings), smart devices, help. */
@RunWith(AppTestRunner.class)
public class AddDeviceTest {

    @Before
    public void start() throws Exception {
        // Restarts the stubs before each test so that devices added or moved by one test do not
        // show up in the next.
        Stubs.restart();
        Application app = RuntimeEnvironment.getApplication();
        // The order matters: pickOffice expects Office at row 1 of the phone's Wi-Fi list.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(network("HomeNet"), network("Office")));
        // Screens that bind BackService receive the binder of a real, created BackService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackService.class),
                Robolectric.buildService(BackService.class).create().get().onBind(null));
    }

    @AfterClass
    public static void stop() {
        // Stops the stubs once, after the last test of the class.
        Stubs.stop();
    }

    @Test
    public void addByIdNamesTheCameraAndListsIt() {
        ActivityController<NetViewActivity> main = openMain();
        AddCameraStep1Activity step1 = openStep1(main.get());
        help(step1, R.id.help_btn, "1/1", "Where is the camera ID?");
        type(step1, R.id.camera_id_et, NEW_CAMERA);
        step1.findViewById(R.id.navbar_next_button_tv).performClick();
        // The firmware text on step 2 comes from the device found for the typed ID.
        AddCameraStep2Activity step2 = go(step1, AddCameraStep2Activity.class);
        assertTrue(text(step2, R.id.scr_step2_firmware_tv).endsWith("0108150301"));
        type(step2, R.id.scr_step2_name_et, "Porch");
        step2.findViewById(R.id.scr_step2_add_btn).performClick();
        // Step 2 finishes once the add is done, and only then are the stub server's owner and name
        // read.
        Wait.until("the camera added", step2::isFinishing);
        assertEquals("alice", Stubs.rest.findDevice(NEW_CAMERA).get("owner"));
        assertEquals("Porch", Stubs.rest.findDevice(NEW_CAMERA).get("name"));
        // The list is checked after a pause and resume of the main screen; rowOf is above 0 only
        // for a non-header row showing "Porch".
        main.pause().resume();
        ListView list = (ListView) myTab(main.get()).findViewById(R.id.mycam_listview_id);
        Wait.until("the new camera in the My list", () -> rowOf(list, "Porch") > 0);
    }

    @Test
    public void emptyOrUnknownIdShowsItsMessage() {
        AddCameraStep1Activity step1 = openStep1(openMain().get());
        // With the ID field empty, Next shows the alert for util code 13 at once, so no wait is
        // needed.
        step1.findViewById(R.id.navbar_next_button_tv).performClick();
        assertEquals(NVBusinessUtilA.getMessageByUtilCode(13, step1), latestAlert());
        type(step1, R.id.camera_id_et, "0509999999999999");
        step1.findViewById(R.id.navbar_next_button_tv).performClick();
        // An ID the stub server does not know is refused with the DEVICE_NOT_FOUND message, which
        // arrives later, so the alert is waited for.
        String notFound = NVBusinessUtilA.getMessageByReturnResult(ReturnResult.DEVICE_NOT_FOUND, step1);
        Wait.until("the refusal", () -> notFound.equals(latestAlert()));
        // Neither refusal starts any screen.
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void scanFillsTheIdFromTheQrCode() {
        AddCameraStep1Activity step1 = openStep1(openMain().get());
        step1.findViewById(R.id.scan_id).performClick();
        // The scan is started for a result, and resolving its intent checks that it lands on the
        // scanner stub.
        ShadowActivity.IntentForResult scan = shadowOf(step1).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), step1.getPackageManager().resolveActivity(scan.intent, 0).activityInfo.name);
        // The stub scanner answers during setup and finishes; its result code and intent are then
        // handed back to step 1 by hand, as the system would do.
        Activity scanner = Robolectric.buildActivity(ScannerActivity.class, new Intent(scan.intent)).setup().get();
        assertTrue(scanner.isFinishing());
        shadowOf(step1).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(NEW_CAMERA, text(step1, R.id.camera_id_et));
    }

    @Test
    public void qrCodeCarriesTheNetworkAndDoneGoesToStep2() throws Exception {
        AddCameraStep1Activity step1 = openStep1(openMain().get());
        type(step1, R.id.camera_id_et, NEW_CAMERA);
        step1.findViewById(R.id.addcamstep3_qrcode_rl).performClick();
        QRCodeConfigWifiGuideActivity guide = pickOffice(step1, QRCodeConfigWifiGuideActivity.class);
        // The generated QR image is read back as a bitmap from the guide's ImageView and decoded
        // with ZXing.
        Bitmap qr = ((BitmapDrawable) ((ImageView) guide.findViewById(R.id.generate_qrimage_iv)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        // (px >>> 24) is the alpha byte; for example 0x00000000 becomes 0xffffffff, while
        // 0xff000000 is left as it is.
        for (int i = 0; i < px.length; i++) {
            // The light modules are transparent: they show the white screen behind them.
            px[i] = (px[i] >>> 24) == 0 ? 0xffffffff : px[i];
        }
        // The QR text is the chosen SSID and the password typed in pickOffice, joined by a
        // newline.
        assertEquals("Office\nsecret12", new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());
        CamHelpActivity help = help(guide, R.id.help_tv, "1/3", "Hold the QR code");
        // The right arrow turns to the next help page; idling the main looper lets the page label
        // update before it is read.
        help.findViewById(R.id.right_an).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/3", text(help, R.id.navbar_label_tv));
        guide.findViewById(R.id.navbar_next_button_tv).performClick();
        // Next on the guide opens step 2 for the ID typed in step 1, passed on as the serialNumber
        // extra.
        assertEquals(NEW_CAMERA, go(guide, AddCameraStep2Activity.class).getIntent().getStringExtra("serialNumber"));
    }

    @Test
    public void soundPlaysTheNetwork() {
        SettingActivity settings = cameraSettings();
        settings.findViewById(R.id.setting_musicplayback_rl).performClick();
        MusicConfigWifiGuideActivity guide = pickOffice(settings, MusicConfigWifiGuideActivity.class);
        // The audio listener is registered before Play is tapped, so the whole tone sequence is
        // captured.
        ByteArrayOutputStream speaker = speaker();
        View play = guide.findViewById(R.id.textView1);
        play.performClick();
        // Play stops being clickable while the sound runs and becomes clickable again when it
        // ends, which marks the point at which the speaker bytes are complete.
        assertFalse(play.isClickable());
        Wait.until("the sound played", play::isClickable);
        assertEquals("Office\nsecret12", hear(speaker));
        help(guide, R.id.help_btn, "1/3", "play the sound");
        // Built again by the system, as after a rotation, the pages keep their layouts.
        CamHelpActivity again = Robolectric.buildActivity(CamHelpActivity.class).setup().recreate().get();
        assertTrue(shows(again.getWindow().getDecorView(), "play the sound"));
    }

    /** Settings -> Wi-Fi: picks one of the camera's networks; the status screen counts down while it waits. */
    static ActivityController<ConfigWifiStatusActivity> changeCameraWifi(String ssid) {
        SettingActivity settings = cameraSettings();
        settings.findViewById(R.id.setting_camera_wifi_rl).performClick();
        ConfigWifiWifiListActivity list = go(settings, ConfigWifiWifiListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.scr_camera_wifi_lv);
        // The stubbed camera reports three networks; the row to tap is found by matching ssid in
        // the adapter's data, not by its place on screen.
        Wait.until("the camera's networks", () -> lv.getAdapter().getCount() == 3);
        int pos = 0;
        while (!ssid.equals(((WifiListAdapter) lv.getAdapter()).getData().get(pos).ssid)) {
            pos++;
        }
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        type(list, R.id.scr_camera_wifi_password_et, "office99");
        list.findViewById(R.id.navbar_next_button_tv).performClick();
        // The status screen is built here rather than through go, so that its controller can be
        // returned for callers to idle, time and destroy.
        Intent it = next(list);
        assertEquals(ssid, it.getStringExtra(ConfigWifiWifiListActivity.KEY_WIFISSID));
        ActivityController<ConfigWifiStatusActivity> status = Robolectric.buildActivity(ConfigWifiStatusActivity.class, it).setup();
        // After the first idle the countdown shows 6, and two seconds more of main-looper time
        // take it to 4, one step per second.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6", text(status.get(), R.id.wifihelp_msg_bytime));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("4", text(status.get(), R.id.wifihelp_msg_bytime));
        return status;
    }

    @Test
    public void cameraMovesToTheChosenNetwork() {
        // Success closes both the status screen and the list screen held in mainActivity, and the
        // stub server records Office in the camera's liveinfo.
        ActivityController<ConfigWifiStatusActivity> status = changeCameraWifi("Office");
        Wait.until("the camera on Office", status.get()::isFinishing);
        assertTrue(ConfigWifiWifiListActivity.mainActivity.isFinishing());
        assertEquals("Office", ((Map<?, ?>) Stubs.rest.findDevice("0509000000000001").get("liveinfo")).get("ssid"));
        // The controller was built outside go, so the test destroys it itself.
        status.destroy();
    }

    /** Once the camera has told the network it moved to, it tells it again in another form. */
    private static void reportedAgainAs(String ssid) {
        // Waits for the first record of the move, so the WD report comes after it and does not
        // take its place.
        Wait.until("the camera on Office", () -> "Office".equals(((Map<?, ?>) Stubs.rest.findDevice("0509000000000001").get("liveinfo")).get("ssid")));
        Stubs.rest.deviceReport("0509000000000001", Map.of("WD", ssid));
    }

    @Test
    public void aNetworkReportedWithBlanksAroundItIsTheChosenOne() {
        ActivityController<ConfigWifiStatusActivity> status = changeCameraWifi("Office");
        // A name padded with a space and a newline still counts as Office, so the status screen
        // finishes.
        reportedAgainAs(" Office\n");
        Wait.until("the camera on Office", status.get()::isFinishing);
        status.destroy();
    }

    @Test
    public void cameraThatReportsABlankNetworkFailsAfterTwoMinutes() throws Exception {
        ActivityController<ConfigWifiStatusActivity> status = changeCameraWifi("Office");
        // A name made only of newlines does not count as Office, so the screen keeps waiting until
        // the time limit.
        reportedAgainAs("\n\n\n");
        failsAfterTwoMinutes(status);
    }

    @Test
    public void cameraThatStaysOnItsNetworkFailsAfterTwoMinutes() throws Exception {
        // The camera is on HomeNet already, so it goes on reporting the network it had.
        failsAfterTwoMinutes(changeCameraWifi("HomeNet"));
    }

    private static void failsAfterTwoMinutes(ActivityController<ConfigWifiStatusActivity> status) throws Exception {
        // Two minutes of six-second polls less the last one (the poll counts time by its runs).
        Field f = ConfigWifiStatusActivity.class.getDeclaredField("nvTimerRequestManager");
        f.setAccessible(true);
        ((NVTimerRequestManager<?>) f.get(status.get())).totalTime = 114000L;
        String failed = status.get().getString(R.string.alert_connection_failed);
        Wait.until("the failure", () -> failed.equals(latestAlert()));
        // On failure the alert shows and the status screen stays open.
        assertFalse(status.get().isFinishing());
        status.destroy();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land")
    public void smartSwitchHearsTheNetworkAndIsAdded() {
        // Step 0 opens from the pad's list footer.
        Intent main = com.melsatra.test.AppFlow.login("alice", "alice123");
        Activity pad = Robolectric.buildActivity(com.melsatra.activity.video.PadVideoActivity.class, main).setup().get();
        // The footer appears later than setup, so its button is waited for.
        Wait.until("the list footer", () -> pad.findViewById(R.id.add_device_btn) != null);
        pad.findViewById(R.id.add_device_btn).performClick();
        AddCameraStep0Activity step0 = go(pad, AddCameraStep0Activity.class);
        step0.findViewById(R.id.addcam_addswitch).performClick();
        ConfigSmartDevicesActivity config = go(step0, ConfigSmartDevicesActivity.class);
        // Step 0's switch button passes bind_flag true; the owner check below shows that the
        // switch ends up bound to alice.
        assertTrue(config.getIntent().getBooleanExtra("bind_flag", false));
        // The listener is registered before Send is tapped, so the whole sound is captured.
        ByteArrayOutputStream speaker = speaker();
        type(config, R.id.scr_smart_ssid_et, "HomeNet");
        type(config, R.id.scr_smart_password_et, "secret12");
        type(config, R.id.scr_smart_deviceid_et, "2000000000000002");
        config.findViewById(R.id.scr_smart_send_btn).performClick();
        Wait.until("the switch added", config::isFinishing);
        // The sound carries the SSID and password typed here, joined by a newline, and success
        // ends with the succ_str toast.
        assertEquals("HomeNet\nsecret12", hear(speaker));
        assertEquals("alice", Stubs.rest.findDevice("2000000000000002").get("owner"));
        assertEquals(config.getString(R.string.succ_str), ShadowToast.getTextOfLatestToast());
    }
}
