/*
 * Runs the app's push setup in Robolectric, where services and broadcasts only happen when the
 * test drives them. Each test restarts Stubs and logs in. If the Google services package is
 * installed, GCMIntentService is run by hand with every intent queued for it, and the registration
 * must reach the REST server. Without that package, the Baidu push prefs must show it started. A
 * GCM receive broadcast must become a notification that opens the main screen and is cleared
 * there.
 */
package com.melsatra.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.google.android.gcm.GCMRegistrar;
import com.melsatra.NetViewActivity;
import com.melsatra.android.common.NVBusinessUtilA;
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
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubs.run.Stubs;

/**
 * Push through the GCM stand-in: the app's GCMIntentService is run with the intents the library starts. Logout and
 * the next start leaving no registration: account.SessionTest's logout test.
 */
@RunWith(AppTestRunner.class)
public class PushTest {

    /**
     * The application for the current test, taken again in start() before each test.
     */
    private Application app;

    @Before
    public void start() throws Exception {
        Stubs.restart();
        app = RuntimeEnvironment.getApplication();
        // Granted before every test, since the shadow application's permissions are set per test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** The host has Google's services framework, which GCMRegistrar.checkDevice asks for. */
    private void installGoogleServices() {
        // Only the package name is installed, with no code: checkDevice looks for that package,
        // and without it login takes the Baidu path instead.
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
    }

    /** Logs alice in on a phone with Google's services and hands GCM's registration to the app. */
    private Intent loginRegistered() {
        installGoogleServices();
        // The order matters. The intents queued while the app started are handled first, then
        // login queues the registration, which is handled next, and only then can the server
        // registration be awaited.
        runStartedServices(); // the start's clean-up
        Intent main = AppFlow.login("alice", "alice123");
        runStartedServices(); // the registration id handed over by GCM
        Wait.until("the server registration", () -> GCMRegistrar.isRegisteredOnServer(app));
        return main;
    }

    @AfterClass
    public static void stopStubs() {
        Stubs.stop();
    }

    @Test
    public void loginRegistersThePhoneOnTheServer() {
        loginRegistered();
        // One pnsinfos entry, so the login registered the phone exactly once.
        assertEquals(1, pnsInfos().size());
        Map<String, Object> info = pnsInfos().get(0);
        assertTrue(GCMRegistrar.getRegistrationId(app).startsWith("APA91"));
        assertEquals(GCMRegistrar.getRegistrationId(app), info.get("regid"));
        assertEquals(NVBusinessUtilA.getUDID(app), info.get("udid"));
        // not the placeholder MAC that every phone gives
        assertTrue(NVBusinessUtilA.getUDID(app).startsWith("MD5"));
        // No line logged under push_info may contain the registration id or the UDID.
        for (ShadowLog.LogItem logged : ShadowLog.getLogsForTag("push_info")) {
            assertFalse(logged.msg, logged.msg.contains(info.get("regid").toString()) || logged.msg.contains(info.get("udid").toString()));
        }
        assertEquals(app.getString(R.string.nv_api_locale), info.get("locale"));
        assertEquals(Build.MODEL, info.get("hwmodel"));
        assertEquals("1.0(1)", info.get("cversion"));
        assertEquals("alice", NVBusinessUtilA.getPNSUser(app));
    }

    @Test
    public void withoutGoogleServicesBaiduPushIsStarted() {
        // No Google services package is installed here, so GCM's device check fails and the Baidu
        // push settings are written instead.
        AppFlow.login("alice", "alice123");
        SharedPreferences baidu = app.getSharedPreferences(PushManager.PREFS, Context.MODE_PRIVATE);
        assertTrue(baidu.getBoolean("working", false));
        assertEquals("eview-push-key", baidu.getString("api_key", null));
        // GCM is left with no registration id.
        assertEquals("", GCMRegistrar.getRegistrationId(app));
    }

    @Test
    public void aPushShowsANotificationThatOpensTheMainScreen() {
        loginRegistered();
        long time = 1700000000000L;
        // The category must be the app's package name to match the receiver in the manifest. The
        // time is sent as epoch milliseconds in a string, as the extras of a GCM message are.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("alert", "Motion at the door").putExtra("time", String.valueOf(time));
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle(); // GCM's broadcast reaches the manifest's receiver
        // The receiver only queues the service, so nothing is shown until these intents are run.
        runStartedServices();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is the one the service posts.
        Wait.until("the notification", () -> shadowOf(notifications).getNotification(0) != null);
        Notification shown = shadowOf(notifications).getNotification(0);
        String text = shadowOf(shown).getContentText().toString();
        assertTrue(text, text.startsWith(app.getString(R.string.gcm_service_notice) + "Motion at the door || "));
        // The tail is the message time formatted in the default time zone, so the check follows
        // the host's zone.
        assertTrue(text, text.endsWith(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time))));

        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NetViewActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(NetViewActivity.class, open).setup();
        // Opening the main screen from the notification removes every notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> pnsInfos() {
        // Reads the user record straight from the REST stub's store, not through the app.
        return (List<Map<String, Object>>) Stubs.rest.findUser("alice").get("pnsinfos");
    }

    /** Runs the app's GCMIntentService, as the host would, with each intent started for it so far. */
    private void runStartedServices() {
        // One controller is made on the first intent and reused, so onCreate runs once and each
        // later intent only gets onStartCommand.
        ServiceController<GCMIntentService> service = null;
        Intent intent;
        // Drains the queue: getNextStartedService removes each intent it returns, so a second call
        // with nothing new does nothing.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
            if (service == null) {
                service = Robolectric.buildService(GCMIntentService.class, intent).create();
            }
            // Flags 0 and start id 1 for every intent.
            service.withIntent(intent).startCommand(0, 1);
        }
    }
}
