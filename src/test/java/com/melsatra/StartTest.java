/*
 * Smoke test of the app's start, run once. The class rules restart the Stubs services before it
 * and stop them after. The single test checks the application class, its config and its REST
 * client, then resolves the launcher from the package manager, builds that activity through its
 * lifecycle and renders its decor view to a PNG. The only check on the image is that the file is
 * not empty.
 */
package com.melsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melsatra.activity.account.Guide01Activity;
import com.melsatra.application.NVApp;
import com.melsatra.application.NVAppConfig;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.test.AppTestRunner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.run.Stubs;

/**
 * The start: the stand-ins run on loopback, NetViewApp starts from the manifest, then the launcher, whose
 * screen is saved as target/start-screen.png. The README's start command runs this test.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @BeforeClass
    public static void startStubs() throws Exception {
        Stubs.restart();
    }

    @AfterClass
    public static void stopStubs() {
        Stubs.stop();
    }

    @Test
    public void appStartsAndShowsTheWelcomeScreen() throws Exception {
        // Checks by class name that the application object is the one the manifest declares.
        assertEquals("com.melsatra.app.NetViewApp", NVApp.app.getClass().getName());
        assertEquals("eview-android", NVAppConfig.UCID);
        assertTrue(NVRestFactory.getRestClient() != null);

        Intent launch = NVApp.app.getPackageManager().getLaunchIntentForPackage(NVApp.app.getPackageName());
        // Ties the test to the manifest's launcher entry, so changing the launcher activity fails
        // here first.
        assertEquals(Guide01Activity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its window is
        // attached before it is drawn.
        Activity launcher = Robolectric.buildActivity(Guide01Activity.class, launch).setup().get();
        View root = launcher.getWindow().getDecorView();
        assertEquals(View.VISIBLE, launcher.findViewById(com.seldefen.eview.R.id.leve_btn).getVisibility());

        // createBitmap throws on a zero width or height, so this step also fails if the decor view
        // was never laid out.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/start-screen.png");
        // Creates the target directory if the build has not done so.
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        assertTrue(out.length() > 0);
    }
}
