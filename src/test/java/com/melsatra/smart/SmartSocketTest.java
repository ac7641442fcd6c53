/*
 * Tests the smart socket screen. It must load both socket states, switch each socket through the
 * socket stub, show the new states on a reload, and report a network error once the stub is
 * stopped. A switch image's visibility is the test's signal that a read or a switch request has
 * finished, and the drawable's resource id tells which state the image shows.
 */
package com.melsatra.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.melsatra.MySocketActivity;
import com.melsatra.test.AppTestRunner;
import com.melsatra.test.Wait;
import com.seldefen.eview.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.run.Stubs;

/** The smart socket screen, opened from the device list, against the socket stand-in at smartsocket.example. */
@RunWith(AppTestRunner.class)
public class SmartSocketTest {

    @Before
    public void startStubs() throws Exception {
        Stubs.restart();
    }

    @AfterClass
    public static void stopStubs() {
        Stubs.stop();
    }

    @Test
    public void socketScreenLoadsAndSwitchesBothSockets() {
        Intent open = SmartScreens.tapDevice("alice", "alice123", R.id.mycam_listview_id, R.id.mycam_item_dname_id, "Socket");
        assertEquals(MySocketActivity.class.getName(), open.getComponent().getClassName());

        // The screen is built from the tapped intent, and loaded then waits for each switch to
        // become visible before its state is checked.
        MySocketActivity socket = Robolectric.buildActivity(MySocketActivity.class, open).setup().get();
        ImageView switch1 = loaded(socket, R.id.mysocket_switch1_iv);
        ImageView switch2 = loaded(socket, R.id.mysocket_switch2_iv);
        assertEquals(R.drawable.switch_off, shown(switch1));
        assertEquals(R.drawable.switch_off, shown(switch2));

        switch1.performClick();
        // Socket 2 is clicked only after socket 1's request has finished, so the two requests
        // never overlap.
        Wait.until("socket 1 switched", () -> switch1.getVisibility() == View.VISIBLE);
        switch2.performClick();
        Wait.until("socket 2 switched", () -> switch2.getVisibility() == View.VISIBLE);
        // The stub counts sockets from 0, so index 0 is socket 1.
        assertTrue(Stubs.socket.isOn(0));
        assertTrue(Stubs.socket.isOn(1));
        assertEquals(R.drawable.switch_on, shown(switch1));
        assertEquals(R.drawable.switch_on, shown(switch2));

        // Opened again, the screen loads both states from the socket.
        MySocketActivity again = Robolectric.buildActivity(MySocketActivity.class, open).setup().get();
        assertEquals(R.drawable.switch_on, shown(loaded(again, R.id.mysocket_switch1_iv)));
        assertEquals(R.drawable.switch_on, shown(loaded(again, R.id.mysocket_switch2_iv)));
    }

    @Test
    public void anUnreachableSocketShowsANetworkError() {
        // Built with no intent, the screen still loads its states before the socket stub is
        // stopped.
        MySocketActivity socket = Robolectric.buildActivity(MySocketActivity.class).setup().get();
        ImageView switch1 = loaded(socket, R.id.mysocket_switch1_iv);
        Stubs.socket.stop();
        switch1.performClick();
        Wait.until("the reply", () -> switch1.getVisibility() == View.VISIBLE);
        assertEquals(socket.getString(R.string.error_net_str),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The failed switch leaves the image showing off.
        assertEquals(R.drawable.switch_off, shown(switch1));

        // a reply that comes after the screen was left shows nothing
        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        // The screen is finished right after the click, so the reply arrives for a screen that is
        // gone. The same dialog still being the latest shows that no new alert was made.
        switch1.performClick();
        socket.finish();
        Wait.until("the second reply", () -> switch1.getVisibility() == View.VISIBLE);
        assertSame(told, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The switch once the screen has read the states. */
    private static ImageView loaded(MySocketActivity screen, int id) {
        ImageView view = (ImageView) screen.findViewById(id);
        Wait.until("the states loaded", () -> view.getVisibility() == View.VISIBLE);
        return view;
    }

    private static int shown(ImageView view) {
        // getCreatedFromResId gives the resource id the drawable was inflated from, so this works
        // only for drawables set from resources.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
