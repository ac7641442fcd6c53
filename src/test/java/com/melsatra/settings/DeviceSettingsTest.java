/*
 * Drives the camera and smart-device settings screens of a logged-in main screen through their
 * views, then reads what reached the REST stub's device store. Each test restarts Stubs and opens
 * the main screen with SettingsFlow. The SettingsFlow helpers click a view and return the activity
 * it starts, type into a prompt, read an alert, and find a list row. onServer() walks the stored
 * camera record by key or list index, so assertions name a path such as function/th/on. The tests
 * cover renaming, status and alarm switches with the temperature range, push e-mail settings, and
 * sharing with revoking.
 */
package com.melsatra.settings;

import static com.melsatra.settings.SettingsFlow.CAMERA;
import static com.melsatra.settings.SettingsFlow.alert;
import static com.melsatra.settings.SettingsFlow.answer;
import static com.melsatra.settings.SettingsFlow.click;
import static com.melsatra.settings.SettingsFlow.rowOf;
import static com.melsatra.settings.SettingsFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.melsatra.MySmartDeviceSettingActivity;
import com.melsatra.NetViewActivity;
import com.melsatra.PushSettingActivity;
import com.melsatra.RevokeActivity;
import com.melsatra.SettingActivity;
import com.melsatra.TemperatureAndWetSettingActivity;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.manager.NVAppManager;
import com.melsatra.test.AppTestRunner;
import com.melsatra.test.Wait;
import com.seldefen.eview.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Map;

import stubs.run.Stubs;

/** Alice's camera settings (from the video screen), its push settings and sharing, and a smart device's settings. */
@RunWith(AppTestRunner.class)
public class DeviceSettingsTest {

    /**
     * The main screen from startStubs, kept so tests can open devices and check its device list
     * after a change.
     */
    private NetViewActivity main;

    @Before
    public void startStubs() throws Exception {
        Stubs.restart();
        main = SettingsFlow.main("alice", "alice123", "Living room");
    }

    @AfterClass
    public static void stopStubs() {
        Stubs.stop();
    }

    /** Video screen -> settings, once the alarm switches have loaded. */
    private SettingActivity cameraSettings() {
        SettingActivity settings = click(SettingsFlow.openDevice(main, "Living room"), R.id.ocam_setting_id, SettingActivity.class);
        // The motion box turning checked is taken as the sign that the switches came from the
        // server. Reading boxes earlier would see the layout's defaults.
        Wait.until("the function settings", () -> box(settings, R.id.setting_localfunc_motion_box1).isChecked());
        return settings;
    }

    private static CompoundButton box(Activity a, int id) {
        return (CompoundButton) a.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private static <T> T onServer(String... path) {
        Object value = Stubs.rest.findDevice(CAMERA);
        for (String key : path) {
            value = value instanceof List ? ((List<?>) value).get(Integer.parseInt(key)) : ((Map<String, Object>) value).get(key);
        }
        return (T) value;
    }

    @Test
    public void renamingACameraAndASmartDeviceReachesTheServerAndTheList() {
        SettingActivity settings = cameraSettings();
        String lengthMessage = NVBusinessUtilA.getMessageByUtilCode(11, settings);
        // An empty name and a too-long one both give the same length message from util code 11,
        // and neither reaches the server, as the next check shows.
        for (String bad : new String[] { "", "A name that is too long" }) {
            settings.findViewById(R.id.setting_caminfo_rl).performClick();
            answer(bad);
            assertEquals(lengthMessage, alert());
        }
        assertEquals("Living room", onServer("name"));
        settings.findViewById(R.id.setting_caminfo_rl).performClick();
        answer("Front door");
        Wait.until("the new name shown", () -> text(settings, R.id.setting_caminfo_textView3).endsWith("Front door"));
        assertEquals("Front door", onServer("name"));
        ListView list = (ListView) main.findViewById(R.id.mycam_listview_id);
        // Device lists have a header at position 0, so a found row is above 0.
        assertTrue(rowOf(list, R.id.mycam_item_dname_id, "Front door") > 0);

        MySmartDeviceSettingActivity smart = click(SettingsFlow.openDevice(main, "Weather"), R.id.weather_setting,
                MySmartDeviceSettingActivity.class);
        smart.findViewById(R.id.my_smartdevice_setting_devicename_rl).performClick();
        answer("Balcony");
        Wait.until("the new name shown", () -> text(smart, R.id.my_smartdevice_setting_devicename_tv).endsWith("Balcony"));
        // The smart device is read by its own id, not through onServer, which only walks the
        // camera.
        assertEquals("Balcony", Stubs.rest.findDevice("2001000000000001").get("name"));
        assertTrue(rowOf(list, R.id.mycam_item_dname_id, "Balcony") > 0);
        click(smart, R.id.my_smartdevice_setting_share_rl, RevokeActivity.class);
    }

    @Test
    public void statusAndAlarmSwitchesLoadAndSaveOnTheServer() {
        SettingActivity settings = cameraSettings();
        // Sound and temperature alarms start off, so each click below turns them on.
        assertFalse(box(settings, R.id.setting_audio_alert_box).isChecked());
        assertFalse(box(settings, R.id.setting_thstate_sb).isChecked());
        // Sets what the server will report, and the status row fetches it on tap: offline and no
        // SD card.
        Stubs.rest.deviceReport(CAMERA, Map.<String, Object>of("online", false, "sdcard", false));
        settings.findViewById(R.id.camera_status_rl).performClick();
        Wait.until("the status fetched", () -> text(settings, R.id.camera_status_tv).equals(settings.getString(R.string.camera_status_offline)));
        assertEquals(settings.getString(R.string.setting_sd_card_unavailbale), text(settings, R.id.setting_storage_tv));
        // An online state of null is treated like offline: the Wi-Fi row gives the not-online
        // alert.
        NVAppManager.getInstance().getCurrentDeviceNode().online = null; // a state the server did not give
        settings.findViewById(R.id.setting_camera_wifi_rl).performClick();
        assertEquals(settings.getString(R.string.error_notonline_str), alert());

        box(settings, R.id.setting_audio_alert_box).performClick();
        Wait.until("sound alarm on", () -> Boolean.TRUE.equals(onServer("function", "sp", "on")));
        box(settings, R.id.setting_thstate_sb).performClick();
        Wait.until("temperature alarm on", () -> Boolean.TRUE.equals(onServer("function", "th", "on")));
        box(settings, R.id.setting_localfunc_motion_box1).performClick();
        Wait.until("motion alarm off", () -> Boolean.FALSE.equals(onServer("function", "motion", "on")));

        settings.findViewById(R.id.setting_temp_wet_tv).performClick();
        TemperatureAndWetSettingActivity th = SettingsFlow.follow(settings);
        assertTrue(box(th, R.id.scr_th_on_cb).isChecked());
        ((EditText) th.findViewById(R.id.scr_th_temp_low_et)).setText("30");
        th.findViewById(R.id.navbar_next_button_tv).performClick();
        assertEquals(th.getString(R.string.scr_th_invalid_range), alert());
        assertNull(onServer("function", "th", "tl"));
        ((EditText) th.findViewById(R.id.scr_th_temp_low_et)).setText("10");
        ((EditText) th.findViewById(R.id.scr_th_humi_high_et)).setText("70");
        th.findViewById(R.id.navbar_next_button_tv).performClick();
        Wait.until("the range saved", th::isFinishing);
        // Only the edited fields change. The high of 25 and humidity low of 40 come back as
        // loaded, and the motion switch set earlier is kept.
        assertEquals(Map.of("on", true, "tl", 10, "th", 25, "hl", 40, "hh", 70), onServer("function", "th"));
        assertEquals(false, onServer("function", "motion", "on"));
    }

    @Test
    public void pushSettingsLoadRefuseABadAddressAndSave() {
        PushSettingActivity push = click(cameraSettings(), R.id.setting_push_tv, PushSettingActivity.class);
        // The screen shows e-mail address 1 in the view push_email_et2 and address 2 in push_email_et1.
        EditText addr1 = (EditText) push.findViewById(R.id.push_email_et2);
        EditText addr2 = (EditText) push.findViewById(R.id.push_email_et1);
        Wait.until("the push settings", () -> addr1.getText().toString().equals("alice@example.com"));
        assertEquals("Email address 1", addr1.getHint().toString());
        assertEquals("Email address 2", addr2.getHint().toString());
        assertFalse(box(push, R.id.push_email_box).isChecked());
        assertTrue(box(push, R.id.push_mobile_box).isChecked() && box(push, R.id.setting_localfunc_motion_box1).isChecked());

        // No @, so saving gives util message 9 and the screen stays open.
        addr2.setText("bob.example.com");
        push.findViewById(R.id.navbar_next_button_tv).performClick();
        assertEquals(NVBusinessUtilA.getMessageByUtilCode(9, push), alert());
        assertFalse(push.isFinishing());
        addr2.setText("bob@example.com");
        // Tapping the e-mail label turns e-mail push on, and the saved map shows on = true. The
        // motion box then turns that event off.
        push.findViewById(R.id.push_email_tv).performClick();
        box(push, R.id.setting_localfunc_motion_box1).performClick();
        push.findViewById(R.id.navbar_next_button_tv).performClick();
        Wait.until("the push settings saved", push::isFinishing);
        // Address 1 is saved unchanged, and the corrected address 2 is saved too.
        assertEquals(Map.of("addr1", "alice@example.com", "addr2", "bob@example.com", "on", true), onServer("pns", "email"));
        assertEquals(false, onServer("pns", "events", "motion"));
        assertEquals(true, onServer("pns", "mobile", "on"));
    }

    @Test
    public void sharingShowsTheCameraInTheFriendsFriendsTabAndRevokingEndsIt() {
        RevokeActivity revoke = click(SettingsFlow.openDevice(main, "Living room"), R.id.share_cb, RevokeActivity.class);
        ListView list = (ListView) revoke.findViewById(R.id.revoke_listview_id);
        EditText friend = (EditText) revoke.findViewById(R.id.share_fname_id);
        Wait.until("the sharings listed", () -> list.getAdapter() != null);
        // The sharing list has no header, so it starts at 0 and the first friend is at position 0.
        assertEquals(0, list.getAdapter().getCount());
        friend.setText("carol");
        revoke.findViewById(R.id.share_addshare_id).performClick();
        // An unknown user is refused by the server with that text, and the list stays empty.
        Wait.until("the refusal", () -> "No such user.".equals(alert()));
        friend.setText("bob");
        revoke.findViewById(R.id.share_addshare_id).performClick();
        Wait.until("bob in the list", () -> rowOf(list, R.id.revoke_item_friend_id, "bob") == 0);
        assertEquals("bob", onServer("sharings", "0", "user"));
        assertEquals(true, onServer("sharings", "0", "enable"));

        // Edit, tick bob, Delete, then leave the edit mode.
        revoke.findViewById(R.id.navbar_back_button_tv).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.revoke_item_friend_cb).performClick();
        revoke.findViewById(R.id.navbar_next_button_tv).performClick();
        // Waits for both the server and the list, since the list is only reloaded after the delete
        // returns.
        Wait.until("the sharing revoked", () -> ((List<?>) onServer("sharings")).isEmpty() && list.getAdapter().getCount() == 0);
        revoke.findViewById(R.id.navbar_back_button_tv).performClick();

        // The friend field still holds "bob", so this shares with him again.
        revoke.findViewById(R.id.share_addshare_id).performClick();
        Wait.until("bob in the list again", () -> rowOf(list, R.id.revoke_item_friend_id, "bob") == 0);
        NetViewActivity bobs = SettingsFlow.main("bob", "bob12345", "Garden");
        // radio_button1 switches the second account's main screen to the Friends tab.
        bobs.findViewById(R.id.radio_button1).performClick();
        ListView friends = (ListView) bobs.findViewById(R.id.myview_listview_id);
        Wait.until("alice's camera in bob's Friends", () -> rowOf(friends, R.id.myview_item_dname_id, "Living room") > 0);
    }

    @Test
    public void aShareListLeftInEditModeOpensInNormalModeAndTakesANameBeforeItLoaded() {
        Activity device = SettingsFlow.openDevice(main, "Living room");
        RevokeActivity first = click(device, R.id.share_cb, RevokeActivity.class);
        Wait.until("the sharings listed", () -> ((ListView) first.findViewById(R.id.revoke_listview_id)).getAdapter() != null);
        // The navbar back button turns on edit mode here, and finish() then leaves the screen
        // still in that mode.
        first.findViewById(R.id.navbar_back_button_tv).performClick(); // Edit, then system back
        first.finish();

        // With the REST stub stopped, the add below fails and shows an alert instead of loading.
        Stubs.rest.stop();
        RevokeActivity revoke = click(device, R.id.share_cb, RevokeActivity.class);
        ((EditText) revoke.findViewById(R.id.share_fname_id)).setText("bob");
        revoke.findViewById(R.id.share_addshare_id).performClick();
        Wait.until("the failure told", () -> alert() != null);
        // In normal mode this button is Done and closes the screen. In edit mode it would be
        // Delete, so finishing shows the new screen did not keep the edit mode.
        revoke.findViewById(R.id.navbar_next_button_tv).performClick(); // Done
        assertTrue(revoke.isFinishing());
    }
}
