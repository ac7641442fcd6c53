/*
 * Tests the PIR, weather station, air quality and smart switch screens against the stubbed
 * servers. Each test logs in as alice, opens a device from her list, and compares what the screen
 * shows with what the IoT stub holds, changing values from either side. The stubs restart before
 * every test, so each test begins from the seeded state, and they stop once after the class. The
 * last test adds a share to bob and checks that his shared copy refuses the settings screen.
 */
package com.melsatra.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.melsatra.AirQualityActivity;
import com.melsatra.MySmartDeviceSettingActivity;
import com.melsatra.PIRActivity;
import com.melsatra.SmartSwitchActivity;
import com.melsatra.WeatherStationActivity;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateDeviceSharingRequest;
import com.melsatra.manager.NVAppManager;
import com.melsatra.test.AppTestRunner;
import com.melsatra.test.Wait;
import com.seldefen.eview.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.run.Stubs;

@RunWith(AppTestRunner.class)
public class SmartSensorsTest {

    @Before
    public void startStubs() throws Exception {
        Stubs.restart();
        // a spinner reports a new selection once, from its layout, as on a device (Robolectric's
        // own setSelection would report it a second time at once)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void plainSpinners() {
        // The property is cleared after every test, so it does not carry into other tests run in
        // the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @AfterClass
    public static void stopStubs() {
        Stubs.stop();
    }

    private static Intent openOwn(String name) {
        return SmartScreens.tapDevice("alice", "alice123", R.id.mycam_listview_id, R.id.mycam_item_dname_id, name);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int status(String tag) {
        Map<String, Object> body = Stubs.iot.unitBody("1005", tag);
        // Reads a unit's current value from the IoT stub's record for device 1005; a unit with no
        // status key is read from workMode instead.
        Object value = body.containsKey("status") ? body.get("status") : body.get("workMode");
        return ((Number) value).intValue();
    }

    @Test
    public void pirSettingsLoadAndEachChangeIsSentAndKept() {
        Intent intent = openOwn("PIR");
        assertEquals(PIRActivity.class.getName(), intent.getComponent().getClassName());
        PIRActivity screen = SmartScreens.open(PIRActivity.class, intent);
        // seed: beep 1, tone 0, LED2 1, work mode 0, bell 0, LED1 0
        int[] toggles = { R.id.beep, R.id.tone, R.id.led2, R.id.workmode };
        // These arrays run parallel to toggles: index i pairs a view with its unit tag and its
        // seeded state.
        String[] toggleTags = { "17:1", "17:2", "17:4", "18:0" };
        boolean[] seeded = { true, false, true, false };
        for (int i = 0; i < toggles.length; i++) {
            assertEquals(toggleTags[i], seeded[i], ((CompoundButton) screen.findViewById(toggles[i])).isChecked());
        }
        assertEquals(0, ((Spinner) screen.findViewById(R.id.bell_sp)).getSelectedItemPosition());

        for (int i = 0; i < toggles.length; i++) {
            final String tag = toggleTags[i];
            // Each toggle is expected to flip its seeded state, so a seeded true must reach the
            // device as 0 and a seeded false as 1.
            final int wanted = seeded[i] ? 0 : 1;
            screen.findViewById(toggles[i]).performClick();
            // Waiting before the next click keeps one change in flight at a time and ties any
            // failure to its tag.
            Wait.until(tag + " at the device", () -> status(tag) == wanted);
        }
        ((Spinner) screen.findViewById(R.id.bell_sp)).setSelection(2);
        // Bell position 2 is sent as status 2 on unit 17:0; LED1 position 1 reaches unit 17:3 in
        // the same way.
        Wait.until("the bell at the device", () -> status("17:0") == 2);
        ((Spinner) screen.findViewById(R.id.led1_sp)).setSelection(1);
        Wait.until("LED1 at the device", () -> status("17:3") == 1);

        // A fresh screen opened from the same intent must load the changed values, which shows
        // they were kept at the device and not only in the old screen.
        PIRActivity again = SmartScreens.open(PIRActivity.class, intent);
        for (int i = 0; i < toggles.length; i++) {
            assertEquals(toggleTags[i], !seeded[i], ((CompoundButton) again.findViewById(toggles[i])).isChecked());
        }
        assertEquals(2, ((Spinner) again.findViewById(R.id.bell_sp)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.led1_sp)).getSelectedItemPosition());

        // With the IoT stub down, the next change cannot be sent, and the screen must report that
        // with a toast.
        Stubs.iot.stop();
        again.findViewById(R.id.beep).performClick();
        Wait.until("the failed change told", () -> ShadowToast.showedToast("Fail to set data"));
    }

    @Test
    public void weatherStationShowsReadingsAndRefreshAsksTheDevice() throws Exception {
        Intent intent = openOwn("Weather");
        assertEquals(WeatherStationActivity.class.getName(), intent.getComponent().getClassName());
        // Each reading is checked as the string its view shows, not as a raw number.
        WeatherStationActivity screen = SmartScreens.open(WeatherStationActivity.class, intent);
        // seed: co2 480, pm25 35, temperature 235, humidity 510, atm 10132
        assertEquals("800", text(screen, R.id.weather_co2_tv));
        assertEquals("35", text(screen, R.id.weather_pm25_tv));
        assertEquals("22.5", text(screen, R.id.weather_temp_tv));
        assertEquals("55.0%", text(screen, R.id.weather_humi_tv));
        assertEquals("1013.2", text(screen, R.id.weather_atm_tv));

        // The last sync time of unit 24:0 is kept before the refresh, so a later time proves the
        // refresh asked the device again.
        final long pressureSync = Stubs.iot.unitLastSync("1003", "24:0");
        // The device reports a new CO2 value to unit 20:0, which the screen shows only after a
        // refresh.
        Stubs.iot.deviceReport("1003", "20:0", "{\"co2\": 600}");
        // The short pause makes the next sync time strictly later, even on a coarse clock.
        Thread.sleep(5);
        screen.findViewById(R.id.weather_refresh).performClick();
        Wait.until("the new CO2 reading", () -> "1000".equals(text(screen, R.id.weather_co2_tv)));
        assertTrue("the device was asked to report", Stubs.iot.unitLastSync("1003", "24:0") > pressureSync);

        screen.findViewById(R.id.weather_setting).performClick();
        // Only the started intent is checked; the settings screen itself is not built.
        assertEquals(MySmartDeviceSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void airQualityShowsItsDialsAndRefreshReloads() throws Exception {
        Intent intent = openOwn("Air");
        assertEquals(AirQualityActivity.class.getName(), intent.getComponent().getClassName());
        AirQualityActivity screen = SmartScreens.open(AirQualityActivity.class, intent);
        // seed: formaldehyde 40, TVOC 200
        assertEquals("0.4ppm", text(screen, R.id.airquality_fo_percentage_tv));
        assertEquals("0.20mg/m3", text(screen, R.id.airquality_tvoc_percentage_tv));

        // No pause is needed here, because only the shown value is checked and not a sync time.
        Stubs.iot.deviceReport("1004", "26:0", "{\"value\": 150}");
        screen.findViewById(R.id.airquality_refresh).performClick();
        Wait.until("the new TVOC reading", () -> "0.15mg/m3".equals(text(screen, R.id.airquality_tvoc_percentage_tv)));

        screen.findViewById(R.id.airquality_setting).performClick();
        assertEquals(MySmartDeviceSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // with no device chosen the screen closes at once, and goes without a crash
        NVAppManager.getInstance().setCurrentDeviceNode(null, true);
        // Built with no intent and no current device, the screen must finish during setup and then
        // get through destroy.
        assertTrue(Robolectric.buildActivity(AirQualityActivity.class).setup().destroy().get().isFinishing());
    }

    @Test
    public void settingsOpenForAnOwnDeviceAndAreRefusedForASharedOne() throws Exception {
        Intent intent = openOwn("Switch");
        SmartSwitchActivity own = SmartScreens.open(SmartSwitchActivity.class, intent);
        own.findViewById(R.id.airquality_setting).performClick();
        Intent settings = shadowOf(own).getNextStartedActivity();
        assertEquals(MySmartDeviceSettingActivity.class.getName(), settings.getComponent().getClassName());

        // alice shares her switch with bob; bob opens it from his shared list
        NVRestFactory.getRestClient().createDeviceSharing(new NVRestAPICreateDeviceSharingRequest(1002L, "bob", true));
        // Bob reads the same switch from his shared list, which uses its own list and name ids.
        Intent shared = SmartScreens.tapDevice("bob", "bob12345", R.id.myview_listview_id, R.id.myview_item_dname_id, "Switch");
        SmartSwitchActivity friend = SmartScreens.open(SmartSwitchActivity.class, shared);
        friend.findViewById(R.id.airquality_setting).performClick();
        // No activity is started; instead an alert carries the not-own message.
        assertEquals(null, shadowOf(friend).getNextStartedActivity());
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refusal.isShowing());
        assertEquals(friend.getString(R.string.device_is_not_own), shadowOf(refusal).getMessage().toString());
    }
}
