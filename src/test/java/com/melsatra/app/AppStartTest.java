/*
 * Checks what the application start leaves behind, then opens every activity that the manifest
 * lists, with the stubs restarted before each test. The second test logs in, fetches the account's
 * devices from the stubbed REST client, and makes a device of the matching kind current for each
 * screen by the prefix of its name. It then builds the screen with the extras its callers pass and
 * records any throwable as a trimmed stack trace. All failures are reported together in one
 * assertion, so one broken screen does not hide the others.
 */
package com.melsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.android.service.BackService;
import com.melsatra.application.CrashHandler;
import com.melsatra.application.NVApp;
import com.melsatra.application.NVAppConfig;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicesRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVAppManager;
import com.melsatra.misc.SwitchTimerObj;
import com.melsatra.test.AppFlow;
import com.melsatra.test.AppTestRunner;
import com.melsatra.test.Wait;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import stubs.run.Stubs;

/** The start through NetViewApp (beyond StartTest) and every screen of the manifest opening. */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Before
    public void startStubs() throws Exception {
        Stubs.restart();
    }

    @AfterClass
    public static void stopStubs() {
        Stubs.stop();
    }

    /** What StartTest does not check: the crash log, the pad/phone check and the GCM clean-up, the last step. */
    @Test
    public void startSetsTheCrashHandlerThePhoneLayoutAndCleansGcmUp() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // With no screen qualifiers set on this test, the start chose the phone layout.
        assertFalse(NVAppManager.getInstance().isPad());
        // Unregistered and the PNS user blanked.
        Intent unregister = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The first service started during the start is the GCM intent service, sent to
        // unregister.
        assertEquals("com.seldefen.eview.GCMIntentService", unregister.getComponent().getClassName());
        assertEquals("", NVBusinessUtilA.getPNSUser(NVApp.app));
    }

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        AppFlow.login("alice", "alice123");
        // These are the devices that the stub server holds for alice after the login.
        List<NVDeviceNode> devices = NVRestFactory.getRestClient().getDevices(new NVRestAPIGetDevicesRequest()).devices;
        ActivityInfo[] activities = NVApp.app.getPackageManager()
                .getPackageInfo(NVApp.app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The host's part of binding the player screens' BackService.
        BackService service = Robolectric.buildService(BackService.class).create().get();
        shadowOf(NVApp.app).setComponentNameAndServiceForBindService(new ComponentName(NVApp.app, BackService.class),
                service.onBind(null));
        List<String> failures = new ArrayList<String>();
        for (ActivityInfo info : activities) {
            // Only the simple class name is used, both for the prefix choice and for the failure
            // report.
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            // The screens of a smart device open on a device of their kind (as the camera list does), the rest on the camera.
            String prefix = name.startsWith("SmartSwitch") ? "2000" : name.startsWith("Weather") ? "2001"
                    : name.startsWith("AirQuality") ? "2002" : name.startsWith("PIR") ? "2003"
                    : name.startsWith("MySocket") ? "0300" : "0509";
            // Every matching node is made current in turn, so the last match is the one that stays
            // current; with no match, the previous screen's device stays current.
            for (NVDeviceNode node : devices) {
                if (node.serialNumber.startsWith(prefix)) {
                    NVAppManager.getInstance().setCurrentDeviceNode(node, true);
                }
            }
            // The extras that the share and timer screens' callers always pass.
            Intent intent = new Intent().setClassName(NVApp.app, info.name)
                    .putExtra("imagepath", NVAppConfig.IMAGE_PATH + "shot.jpg").putExtra("imagename", "shot.jpg")
                    .putExtra("videoPath", NVAppConfig.IMAGE_PATH + "clip.mp4").putExtra("videoName", "clip.mp4")
                    .putExtra("switchdata", new SwitchTimerObj()).putExtra("switchtimeoffset", 0L);
            try {
                // asSubclass fails for a manifest entry that is not an Activity, and that failure
                // lands in the catch like any other.
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
                // A few rounds, so what the screen's first background work posts back runs too.
                for (int i = 0; i < 5; i++) {
                    Wait.until(name, () -> true);
                }
            } catch (Throwable e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                // Each trace is cut to at most 1500 characters to keep the joined message short.
                failures.add(name + ": " + trace.toString().substring(0, Math.min(1500, trace.toString().length())));
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
        // A floor on the manifest's size, so an empty or short activity list cannot pass by
        // opening nothing.
        assertTrue(activities.length > 35);
    }
}
