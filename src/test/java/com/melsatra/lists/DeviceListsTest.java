/*
 * Exercises the logged-in main screen against the stub REST server: My devices, Friends' devices,
 * the actions on their rows, the More tab, and the pad layout with its sliding menus. The static
 * helpers are the common steps: log in and wait for a known row, switch to the Friends tab, read
 * the class of the next started activity, and press the positive button of the latest dialog. Rows
 * wraps a list for finding, clicking, long-clicking and pulling rows. Tests change server data
 * through Stubs.rest or a request sent as the test user, then check how the screens react.
 */
package com.melsatra.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melsatra.AboutActivity;
import com.melsatra.AgreementActivity;
import com.melsatra.AirQualityActivity;
import com.melsatra.ChangePasswordActivity;
import com.melsatra.MySocketActivity;
import com.melsatra.NetViewActivity;
import com.melsatra.PIRActivity;
import com.melsatra.PartnersActivity;
import com.melsatra.SmartSwitchActivity;
import com.melsatra.WeatherStationActivity;
import com.melsatra.activity.video.PadVideoActivity;
import com.melsatra.activity.video.PhoneVideoActivity;
import com.melsatra.android.service.BackService;
import com.melsatra.fragment.FriendCamFragment;
import com.melsatra.test.AppFlow;
import com.melsatra.test.AppTestRunner;
import com.melsatra.test.Wait;
import com.nerviewtech.view.SlidingMenuView;
import com.seldefen.eview.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import stubs.run.Stubs;

/** My devices and Friends' devices (listing, opening, removing, upgrading, remove ads), the More tab, the pad layout. */
@RunWith(AppTestRunner.class)
public class DeviceListsTest {

    @Before
    public void startStubs() throws Exception {
        Stubs.restart();
        // As in a freshly started app: the sandbox keeps static fields from the tests before.
        FriendCamFragment.needRefresh = true;
    }

    @AfterClass
    public static void stopStubs() {
        Stubs.stop();
    }

    /** Logs in and waits until My devices are listed. */
    static NetViewActivity open(String user, String pass, String shownDevice) {
        // Waiting for a named row makes the list's first load finish before the caller acts, so
        // callers pass a device the account is known to have.
        NetViewActivity main = Robolectric.buildActivity(NetViewActivity.class, AppFlow.login(user, pass)).setup().get();
        Rows.my(main).waitFor(shownDevice);
        return main;
    }

    static Rows friendsTab(NetViewActivity main, String shownDevice) {
        // radio_button1 switches to the Friends tab, whose list is then waited on the same way.
        main.findViewById(R.id.radio_button1).performClick();
        return Rows.friends(main).waitFor(shownDevice);
    }

    static String started(NetViewActivity main) {
        // getNextStartedActivity consumes the intent it returns, so each call yields the following
        // start; call it once per expected start.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    static void confirm() {
        // Only the newest dialog is answered, so call this right after the question has appeared.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void myDevicesShowTheServersDevicesAndPullReloads() {
        Rows my = Rows.my(open("alice", "alice123", "Socket"));
        for (String name : new String[] { "Living room", "Switch", "Weather", "Air", "PIR" }) {
            // find gives the row's position; here the position must be above 0.
            assertTrue(name, my.find(name) > 0);
        }
        // The camera row's alert count must show 12.
        assertEquals("12", ((TextView) my.row("Living room").findViewById(R.id.mycam_item_alert_id)).getText().toString());
        assertEquals(R.drawable.device_camera_icon, Rows.image(my.row("Living room"), R.id.mycam_item_camera_id));
        assertEquals(R.drawable.green_dot, Rows.image(my.row("Switch"), R.id.mycam_item_online_id));

        // The switch goes offline on the server; pulling the list down reloads it.
        Stubs.rest.deviceReport("2000000000000001", Collections.<String, Object>singletonMap("online", false));
        // Pulling the list down reloads it from the server, which now reports the switch offline.
        my.pull();
        // find is checked first because the row is missing while the list reloads.
        Wait.until("the switch shown offline",
                () -> my.find("Switch") > 0 && Rows.image(my.row("Switch"), R.id.mycam_item_online_id) == R.drawable.red_dot);
    }

    @Test
    public void friendsTabShowsASharedDeviceWithItsOwner() {
        Rows friends = friendsTab(open("alice", "alice123", "Socket"), "Garden");
        assertEquals("bob", ((TextView) friends.row("Garden").findViewById(R.id.myview_item_oname_id)).getText().toString());
        assertEquals(R.drawable.green_dot, Rows.image(friends.row("Garden"), R.id.myview_item_online_id));
        assertEquals(1 + 1, friends.list.getAdapter().getCount());
    }

    @Test
    public void tappingARowOpensTheScreenOfItsKindInBothTabs() throws Exception {
        NetViewActivity main = open("alice", "alice123", "Socket");
        // Each device name is paired with the screen class its tap must start; started consumes
        // one intent per tap, so the loop checks the starts in order.
        Object[][] routes = { { "PIR", PIRActivity.class }, { "Switch", SmartSwitchActivity.class },
                { "Weather", WeatherStationActivity.class }, { "Air", AirQualityActivity.class },
                { "Socket", MySocketActivity.class }, { "Living room", PhoneVideoActivity.class } };
        for (Object[] route : routes) {
            Rows.my(main).click((String) route[0]);
            assertEquals((String) route[0], ((Class<?>) route[1]).getName(), started(main));
        }
        friendsTab(main, "Garden").click("Garden");
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(PhoneVideoActivity.class.getName(), video.getComponent().getClassName());
        // getIntExtra falls back to 0 when key_mode is absent, so 13 proves the extra was set.
        assertEquals(13, video.getIntExtra("key_mode", 0));

        // Alice shares her PIR sensor with bob: in bob's Friends tab it opens the PIR screen.
        Rows.asAlice("POST", "/sharings", "{\"deviceid\":1005,\"user\":\"bob\"}");
        // A second login builds a new main screen for the other user, where the PIR sensor just
        // shared must open the PIR screen.
        NetViewActivity bobs = open("bob", "bob12345", "Garden");
        friendsTab(bobs, "PIR").click("PIR");
        assertEquals(PIRActivity.class.getName(), started(bobs));
    }

    @Test
    public void removingADeviceAsksThenRemovesItOnTheServerAndFromTheList() {
        NetViewActivity main = open("alice", "alice123", "Socket");
        Rows my = Rows.my(main);
        my.longClick("Switch");
        confirm();
        // Removing the device clears its owner on the server; right after that, the row must be
        // gone from the list.
        Wait.until("the switch released on the server", () -> Stubs.rest.findDevice("2000000000000001").get("owner") == null);
        assertEquals(-1, my.find("Switch"));

        // A camera seen only on the LAN is refused with its message.
        my.waitFor("0509000000000003").longClick("0509000000000003");
        // Long-clicking a camera seen only on the LAN gives the refusal message at once, without a
        // question.
        assertEquals(main.getString(R.string.err_local_camera_delete),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A friend's device: the sharing ends on the server.
        Rows friends = friendsTab(main, "Garden");
        friends.longClick("Garden");
        confirm();
        // Removing a friend's device empties that device's sharings on the server.
        Wait.until("the sharing gone", () -> ((List<?>) Stubs.rest.findDevice("0610000000000002").get("sharings")).isEmpty());
        assertEquals(-1, friends.find("Garden"));
    }

    @Test
    public void upgradeButtonSendsTheUpgradeMessage() {
        Rows my = Rows.my(open("alice", "alice123", "Socket"));
        View camera = my.row("Living room");
        View button = camera.findViewById(R.id.update_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Long.valueOf(1001).equals keeps the check null-safe while no upgrade message has been
        // sent yet.
        Wait.until("the upgrade message", () -> Long.valueOf(1001).equals(Stubs.rest.lastUpgradeMessage()));
        TextView label = (TextView) camera.findViewById(R.id.update_tv);
        Wait.until("the updating label", () -> label.getVisibility() == View.VISIBLE);
        assertEquals(camera.getContext().getString(R.string.str_updateing), label.getText().toString());
        // While the updating label shows, the upgrade button is hidden.
        assertEquals(View.GONE, button.getVisibility());

        // Reloaded, the camera reports DOWNLOADING: a new row shows the label as well.
        my.pull();
        Wait.until("a new row's updating label", () -> {
            int at = my.find("Living room"); // -1 while the list reloads
            // getView with a null convertView builds a fresh row from the adapter's data, so the
            // reloaded state is checked, not the old row's views.
            View row = at < 0 ? null : my.list.getAdapter().getView(at, null, my.list);
            return row != null && row.findViewById(R.id.update_btn).getVisibility() == View.GONE
                    && row.findViewById(R.id.update_ll).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void refusalsShowTheServersMessage() throws Exception {
        Rows my = Rows.my(open("alice", "alice123", "Socket"));
        // The switch was removed from another phone meanwhile.
        my.longClick("Switch");
        // The device is deleted on the server after the question appears but before it is
        // confirmed, so the removal meets a refusal.
        Rows.asAlice("DELETE", "/devices/1002", null);
        // The question is remembered so that the wait can detect the next dialog by identity.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        confirm();
        Wait.until("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != question);
        assertEquals("You are not allowed to do this on this device.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The camera's firmware was updated meanwhile: the upgrade is refused and the button comes back.
        Stubs.rest.deviceReport("0509000000000001", Collections.<String, Object>singletonMap("upgrade", 0));
        // The current dialog is kept so that the upgrade's refusal can be told apart from it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        View camera = my.row("Living room");
        camera.findViewById(R.id.update_btn).performClick();
        Wait.until("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals("The device already runs the newest firmware.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal, the upgrade button is shown again.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.update_btn).getVisibility());
    }

    @Test
    public void removeAdsHidesTheAdBar() {
        NetViewActivity main = open("alice", "alice123", "Socket");
        // The ad bar sits on the page two levels above the list.
        View page = (View) Rows.my(main).list.getParent().getParent();
        View remove = page.findViewById(R.id.remove_ads);
        Wait.until("the ad received", () -> remove.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ocam_layout_ad_ll).getVisibility());
        remove.performClick();
        // Clicking remove hides the ad bar at once.
        assertEquals(View.GONE, page.findViewById(R.id.ocam_layout_ad_ll).getVisibility());
        // Both lists made again keep it hidden.
        NetViewActivity again = Robolectric.buildActivity(NetViewActivity.class, main.getIntent()).setup().get();
        // A new screen built from the same intent keeps the ad bar hidden on both pages, so the
        // choice outlives the screen.
        assertEquals(View.GONE, again.findViewById(R.id.ocam_layout_ad_ll).getVisibility());
        View friends = (View) Rows.friends(again).list.getParent().getParent();
        assertEquals(View.GONE, friends.findViewById(R.id.ocam_layout_ad_ll).getVisibility());
    }

    @Test
    public void leavingDuringTheVersionCheckClosesItsDialog() {
        ActivityController<NetViewActivity> main = Robolectric.buildActivity(NetViewActivity.class, AppFlow.login("alice", "alice123")).setup();
        main.get().findViewById(R.id.radio_button2).performClick();
        Wait.until("the More page", () -> main.get().findViewById(R.id.more_version_check_rl) != null);
        // Inside the block the screen is destroyed and the dialog checked, so the check runs while
        // the version check is still unanswered.
        synchronized (Stubs.rest) { // the server answers only after the screen has gone
            main.get().findViewById(R.id.more_version_check_rl).performClick();
            main.pause().stop().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    private static String text(android.app.Activity a, int id) {
        // The cast fails if the view is not a TextView, and a missing view throws on getText.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void moreTabShowsTheUserChecksTheVersionAndOpensItsPages() {
        NetViewActivity main = AppFlow.loginAndOpen(NetViewActivity.class);
        main.findViewById(R.id.radio_button2).performClick();
        Wait.until("the More page", () -> main.findViewById(R.id.more_username_id) != null);
        assertEquals(main.getString(R.string.more_username_pre_str) + "alice", text(main, R.id.more_username_id));

        // The server's version code 2 is above the app's 1: an update is offered, the browser opens the link.
        main.findViewById(R.id.more_version_check_rl).performClick();
        Wait.until("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && main.getString(R.string.more_update_notice).equals(
                        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        confirm();
        // Idling the main looper runs the work posted by the confirm click, after which the
        // browser intent is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(main.getString(R.string.more_app_down_url), browser.getDataString());

        // For each page: the More row to click, the screen it must start, the text view in that
        // screen, and the string that view must show.
        Object[][] pages = { { R.id.more_partners_rl, PartnersActivity.class, R.id.scr_partners_text_tv, R.string.scr_partners_text },
                { R.id.more_agreement_rl, AgreementActivity.class, R.id.scr_agreement_text_tv, R.string.scr_agreement_text } };
        for (Object[] page : pages) {
            main.findViewById((Integer) page[0]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) page[1]).getName(), intent.getComponent().getClassName());
            // The page's screen is built from the captured intent to check its text.
            android.app.Activity shown = Robolectric.buildActivity(((Class<?>) page[1]).asSubclass(android.app.Activity.class), intent).setup().get();
            assertEquals(main.getString((Integer) page[3]), text(shown, (Integer) page[2]));
        }

        // About, change password and logout are reached from here (their own tests go on from there).
        main.findViewById(R.id.more_about_rl).performClick();
        assertEquals(AboutActivity.class.getName(), started(main));
        main.findViewById(R.id.more_repassword_rl).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), started(main));
        main.findViewById(R.id.more_logout_rl).performClick();
        // Logout only shows its warning here; the dialog is left unanswered.
        assertEquals(main.getString(R.string.more_logout_warning_str),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void padShowsBothListsTheMenusAndSelectsADevice() {
        // The host's part of the player's BackService.
        BackService service = Robolectric.buildService(BackService.class).create().get();
        // The binder is registered for BackService's component name so the pad's bindService
        // receives it; the test keeps it to close the player at the end.
        BackService.ServiceBinder binder = (BackService.ServiceBinder) service.onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BackService.class), binder);
        Intent intent = AppFlow.login("alice", "alice123");
        // With the pad qualifier, login leads to PadVideoActivity.
        assertEquals(PadVideoActivity.class.getName(), intent.getComponent().getClassName());
        PadVideoActivity pad = Robolectric.buildActivity(PadVideoActivity.class, intent).setup().get();
        Rows my = Rows.my(pad).waitFor("Living room");

        SlidingMenuView menus = (SlidingMenuView) pad.findViewById(R.id.sliding_menu_view);
        pad.findViewById(R.id.more_cb).performClick();
        // The menus slide by scrolling: negative scrollX means the left menu is open, positive the
        // right one, 0 both closed; each box toggles its menu.
        assertTrue("left menu open", menus.getScrollX() < 0);
        assertEquals(pad.getString(R.string.more_username_pre_str) + "alice", text(pad, R.id.more_username_id));
        pad.findViewById(R.id.more_cb).performClick();
        assertEquals(0, menus.getScrollX());
        pad.findViewById(R.id.setting_tv_cb).performClick();
        assertTrue("right menu open", menus.getScrollX() > 0);
        pad.findViewById(R.id.setting_tv_cb).performClick();

        // Choosing a camera shows it in the player and in the settings.
        my.click("Living room");
        assertEquals("Living room", text(pad, R.id.device_name));
        assertTrue(text(pad, R.id.setting_caminfo_textView3).endsWith("Living room"));
        // For an owned camera, the live/replay choice is visible.
        assertEquals(View.VISIBLE, pad.findViewById(R.id.radio_group_live_replay).getVisibility());

        // A friend's camera, from the second list.
        pad.findViewById(R.id.friendcam_list).performClick();
        // friendcam_list brings in the second list, where the friend's camera is chosen.
        Rows.friends(pad).waitFor("Garden").click("Garden");
        assertEquals("Garden", text(pad, R.id.device_name));
        assertTrue(text(pad, R.id.setting_caminfo_textView3).endsWith("Garden"));
        // For a friend's camera, the live/replay choice is made invisible, not gone.
        assertEquals(View.INVISIBLE, pad.findViewById(R.id.radio_group_live_replay).getVisibility());
        // This class has no @After that closes players, so the player is closed here if one was
        // created.
        if (binder.getCurrentCameraPlayer() != null) {
            binder.getCurrentCameraPlayer().close();
        }
    }
}
