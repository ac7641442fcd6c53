/*
 * Tests the smart switch screen's power button, delay timer and weekly timer against the IoT stub.
 * In the stub's record for device 1002, the tests read the power state from unit 10:0, the weekly
 * timer from 11:0 and the delay from 12:0. Each test opens the switch from alice's list, acts on
 * the screen, waits until the stub shows the change, and opens the screen again from the same
 * intent to check that the change was kept. The delay test also moves its stored start back and
 * runs the main looper's clock forward to check the countdown.
 */
package com.melsatra.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melsatra.SettingSwitchTimerActivity;
import com.melsatra.SmartSwitchActivity;
import com.melsatra.db.DelayTimeDao;
import com.melsatra.db.DelayUnit;
import com.melsatra.test.AppTestRunner;
import com.melsatra.test.Wait;
import com.seldefen.eview.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import stubs.run.Stubs;

@RunWith(AppTestRunner.class)
public class SmartSwitchTest {

    @Before
    public void startStubs() throws Exception {
        Stubs.restart();
    }

    @AfterClass
    public static void stopStubs() {
        Stubs.stop();
    }

    private static int imageOf(SmartSwitchActivity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Intent openSwitch() {
        return SmartScreens.tapDevice("alice", "alice123", R.id.mycam_listview_id, R.id.mycam_item_dname_id, "Switch");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> action(Map<String, Object> timer) {
        // The timer unit's body nests the action to run under actionUnit.body. This returns that
        // inner map, whose on key is the power state the timer sets.
        return (Map<String, Object>) ((Map<String, Object>) timer.get("actionUnit")).get("body");
    }

    /**
     * Returns the delay in 10-second units, which is 0 once the delay is cleared.
     */
    private static int delayAtDevice() {
        return ((Number) Stubs.iot.unitBody("1002", "12:0").get("trigger")).intValue();
    }

    @Test
    public void delayTimerIsSentKeptCountedDownAndCleared() {
        Intent intent = openSwitch();
        SmartSwitchActivity screen = SmartScreens.open(SmartSwitchActivity.class, intent);
        screen.findViewById(R.id.switch_item1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.stimer_hour_et)).setText("1");
        ((EditText) dialog.findViewById(R.id.stimer_min_et)).setText("30");
        // Power off is chosen, so the delay's action is expected to carry on as false.
        dialog.findViewById(R.id.poweroff_rb).performClick();
        // After OK, the 1 h 30 min entered is sent as 90 × 60 / 10 = 540 units.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 1 h 30 min in 10-second units
        Wait.until("the delay at the device", () -> delayAtDevice() == 540);
        assertEquals(Boolean.FALSE, action(Stubs.iot.unitBody("1002", "12:0")).get("on"));
        assertEquals("01", text(screen, R.id.switch_delay_hour_tv));
        assertEquals("30", text(screen, R.id.switch_delay_min_tv));
        assertEquals(screen.getString(R.string.smart_switch_power_off), text(screen, R.id.switch_delay_power_tv));

        // opened again half an hour later, the screen shows the time left
        DelayTimeDao stored = new DelayTimeDao(screen, "1002");
        // The screen stores the delay's start in the local database after sending it, so the test
        // waits for that row before editing it.
        Wait.until("the delay's start stored", () -> stored.retrieveUnit() != null);
        DelayUnit started = stored.retrieveUnit();
        // initTime is in milliseconds; moving it 30 minutes back makes the stored delay look half
        // done.
        started.initTime -= 30 * 60 * 1000L;
        stored.createItem(started);
        // The new screen reads the stored start. 90 − 30 leaves 60 minutes, less the real time
        // that has already passed, so the screen shows 00 h 59 min.
        SmartSwitchActivity again = SmartScreens.open(SmartSwitchActivity.class, intent);
        assertEquals("00", text(again, R.id.switch_delay_hour_tv));
        assertEquals("59", text(again, R.id.switch_delay_min_tv));
        assertTrue(checked(again, R.id.switch_item1_sb));

        again.findViewById(R.id.switch_item1_sb).performClick();
        // Clearing must set the delay at the device to 0 and also remove the stored start.
        Wait.until("the delay cleared", () -> delayAtDevice() == 0 && stored.retrieveUnit() == null);
        assertFalse(checked(again, R.id.switch_item1_sb));
        assertEquals(R.drawable.switch_off_button_bg, imageOf(again, R.id.switch_button_iv));
        // A third screen, with no stored start, shows the delay row empty.
        SmartSwitchActivity third = SmartScreens.open(SmartSwitchActivity.class, intent);
        assertFalse(checked(third, R.id.switch_item1_sb));
        assertEquals("", text(third, R.id.switch_delay_hour_tv));

        // the first screen counts its 1 h 30 min down: when they run out its row resets and the
        // switch shows the state the delay set
        assertTrue(checked(screen, R.id.switch_item1_sb));
        // The first screen still runs its own countdown from the start it kept, and idling the
        // main looper's clock for 90 minutes lets that countdown run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(90));
        assertFalse(checked(screen, R.id.switch_item1_sb));
        assertEquals("00", text(screen, R.id.switch_delay_min_tv));
        // The delay chose power off, so the button ends up showing off.
        assertEquals(R.drawable.switch_off_button_bg, imageOf(screen, R.id.switch_button_iv));
    }

    @Test
    public void weeklyTimerIsSentShownAfterReloadAndSwitchedOff() {
        // utc holds whatever default zone was in place, and it is restored in finally so later
        // tests are not affected by the switch to +05:30.
        TimeZone utc = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            weeklyTimerInIndia();
        } finally {
            TimeZone.setDefault(utc);
        }
    }

    private void weeklyTimerInIndia() {
        Intent intent = openSwitch();
        SmartSwitchActivity screen = SmartScreens.open(SmartSwitchActivity.class, intent);
        screen.findViewById(R.id.switch_item2).performClick();
        // The timer screen is started for a result, so its intent is taken from the for-result
        // queue.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SettingSwitchTimerActivity.class.getName(), started.intent.getComponent().getClassName());

        SettingSwitchTimerActivity timer = Robolectric.buildActivity(SettingSwitchTimerActivity.class, started.intent).setup().get();
        TimePicker picker = (TimePicker) timer.findViewById(R.id.timePicker1);
        picker.setHour(7);
        picker.setMinute(30);
        timer.findViewById(R.id.setting_switch_on_tv).performClick();
        timer.findViewById(R.id.setting_switch_timer_mon_tv).performClick();
        timer.findViewById(R.id.setting_switch_timer_wed_tv).performClick();
        timer.findViewById(R.id.setting_switch_timer_select_bt).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(timer).getResultCode());
        // The result is handed back to the switch screen by hand, in the form its onActivityResult
        // would receive it from the timer screen.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(timer).getResultIntent());

        // the device counts 10-second units from Sunday 00:00 UTC: Monday 07:30 at +05:30 is 02:00 UTC
        int monday = 9360;
        // Monday 02:00 UTC is 26 h after Sunday 00:00, which is 26 × 3600 / 10 = 9360 units. A day
        // is 8640 units, so Wednesday is 9360 + 17280 = 26640.
        final List<Integer> expected = Arrays.asList(monday, monday + 2 * 8640);
        Wait.until("the weekly timer at the device", () -> expected.equals(Stubs.iot.unitBody("1002", "11:0").get("triggers")));
        assertEquals(Boolean.TRUE, action(Stubs.iot.unitBody("1002", "11:0")).get("on"));

        // Read back in the same zone, the triggers show again as 07:30 on Mon and Wed.
        SmartSwitchActivity again = SmartScreens.open(SmartSwitchActivity.class, intent);
        assertEquals("07:30", text(again, R.id.switch_timer1_time_tv));
        assertEquals("Mon,Wed", text(again, R.id.switch_timer1_weekday_tv));
        assertEquals(again.getString(R.string.smart_switch_power_on), text(again, R.id.switch_timer1_power_tv));
        assertTrue(checked(again, R.id.switch_item2_sb));

        again.findViewById(R.id.switch_item2_sb).performClick();
        // Switching the timer off must leave the unit with an empty trigger list.
        Wait.until("the weekly timer off at the device", () -> ((List<?>) Stubs.iot.unitBody("1002", "11:0").get("triggers")).isEmpty());
    }

    @Test
    public void bigButtonSwitchesTheDeviceAndAReloadShowsIt() {
        Intent intent = openSwitch();
        assertEquals(SmartSwitchActivity.class.getName(), intent.getComponent().getClassName());
        SmartSwitchActivity screen = SmartScreens.open(SmartSwitchActivity.class, intent);
        // The switch loads as off, so the first press must turn it on.
        assertEquals(R.drawable.switch_off_button_bg, imageOf(screen, R.id.switch_button_iv));

        screen.findViewById(R.id.switch_button_iv).performClick();
        Wait.until("the switch on at the device", () -> Boolean.TRUE.equals(Stubs.iot.unitBody("1002", "10:0").get("on")));
        assertEquals(R.drawable.switch_on_button_bg, imageOf(screen, R.id.switch_button_iv));

        SmartSwitchActivity again = SmartScreens.open(SmartSwitchActivity.class, intent);
        // The reload reads the on state back from the device.
        assertEquals(R.drawable.switch_on_button_bg, imageOf(again, R.id.switch_button_iv));
    }
}
