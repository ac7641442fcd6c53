/*
 * Two session flows, each against a freshly restarted Stubs server. The logout test installs a
 * package record so the host looks like it has Google services, lets login register for GCM, and
 * drives GCMIntentService by hand. It then logs out and checks the server's push records and the
 * stored credential. After re-running the application's onCreate, it checks that the GCM
 * registration id is cleared. The look-mode test enters the device-browsing mode without logging
 * in and clears NVAppManager's singleton to act like a new process. It then checks the reduced tab
 * bar and the way from there to the login screen.
 */
package com.melsatra.account;

import static com.melsatra.account.AccountScreens.page;
import static com.melsatra.account.AccountScreens.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.melsatra.NetViewActivity;
import com.melsatra.activity.account.AccountActivity;
import com.melsatra.activity.account.Guide02Activity;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.fragment.MoreFragment;
import com.melsatra.fragment.MyCamFragment;
import com.melsatra.manager.NVAppManager;
import com.melsatra.test.AppFlow;
import com.melsatra.test.AppTestRunner;
import com.melsatra.test.Wait;
import com.seldefen.eview.GCMIntentService;
import com.seldefen.eview.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

import stubs.run.Stubs;

/**
 * Jobs 5 and 6: log out from the More tab (with issue 10's "the next start leaves no GCM registration");
 * look mode from Guide02 with its two tabs (issue 3) and its way to the login.
 */
@RunWith(AppTestRunner.class)
public class SessionTest {

    @Before
    public void startStubs() throws Exception {
        Stubs.restart();
    }

    @AfterClass
    public static void stopStubs() {
        Stubs.stop();
    }

    @Test
    public void logoutDeletesPushInfoWipesCredentialsShowsGuide02AndTheNextStartDropsGcm() {
        // The host has Google services, so logging in registers for GCM; the host runs the service.
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gsf);
        NetViewActivity main = AppFlow.loginAndOpen(NetViewActivity.class);
        // Runs the service intents that login queued, so the registration can reach the server
        // before it is awaited.
        runGcmService();
        // pnsInfos reads the user record's pnsinfos list; a non-empty list means the app sent its
        // push info.
        Wait.until("alice's push info on the server", () -> !pnsInfos().isEmpty());

        main.findViewById(R.id.radio_button2).performClick();
        page(main, MoreFragment.class).getView().findViewById(R.id.more_logout_rl).performClick();
        // Confirms the logout dialog; waitForStart then takes the screen that logout opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = waitForStart(main);

        assertEquals(Guide02Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logout must have removed the server's push records and the stored login.
        assertTrue(pnsInfos().isEmpty());
        assertNull(NVRestFactory.getKeyManager().loadUserCredential());

        // Logout leaves GCM's id to the next start of the app, which cleans GCM up: no registration is left behind.
        assertFalse(GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()).isEmpty());
        RuntimeEnvironment.getApplication().onCreate();
        // The new start queues its own GCM service intents; running them lets the unregistration
        // complete.
        runGcmService();
        Wait.until("GCM's registration dropped", () -> GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()).isEmpty());
    }

    /** Runs the app's GCMIntentService, as the host would: one service takes each intent started for it so far, in turn. */
    private static void runGcmService() {
        Intent started;
        // One service instance is created on the first queued intent and then reused; with an
        // empty queue nothing runs.
        ServiceController<GCMIntentService> service = null;
        // getNextStartedService removes each intent it returns, so the loop empties the queue,
        // including intents started while earlier ones were handled.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(GCMIntentService.class, started).create();
            }
            service.withIntent(started).startCommand(0, 1);
        }
    }

    @Test
    public void lookModeShowsNearbyDevicesAndLeadsToLogin() throws Exception {
        Guide02Activity guide02 = Robolectric.buildActivity(Guide02Activity.class).setup().get();
        guide02.findViewById(R.id.local_btn).performClick();
        Intent intent = shadowOf(guide02).getNextStartedActivity();
        // as in a new process, where only the saved mode is left
        Field manager = NVAppManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        // The intent was captured before the reset, so checking it here is unaffected.
        assertEquals(NetViewActivity.class.getName(), intent.getComponent().getClassName());
        NetViewActivity main = Robolectric.buildActivity(NetViewActivity.class, intent).setup().get();

        // Look mode shows two pages in the pager.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(main.getString(R.string.nearby_devices), ((TextView) main.findViewById(R.id.radio_button0)).getText().toString());
        // The middle tab is hidden with GONE, the first carries the nearby-devices label, and the
        // More tab stays visible.
        assertEquals(View.GONE, main.findViewById(R.id.radio_button1).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.radio_button2).getVisibility());

        // On this page, in this mode, the top bar's back button carries the login label.
        TextView login = page(main, MyCamFragment.class).getView().findViewById(R.id.navbar_back_button_tv);
        assertEquals(main.getString(R.string.button_login_str), login.getText().toString());
        login.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, next).setup().get();
        // The account screen opens in login form, as its request button's text shows.
        assertEquals(account.getString(R.string.login_login_str), ((TextView) account.findViewById(R.id.requst_btn)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    private static List<Object> pnsInfos() {
        // Unchecked cast of the user record's pnsinfos entry to a list. If findUser returns null
        // for a missing user, the get call throws.
        return (List<Object>) Stubs.rest.findUser("alice").get("pnsinfos");
    }
}
