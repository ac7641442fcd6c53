package com.melsatra.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatra.MySocketActivity;
import com.melsatra.NetViewActivity;
import com.melsatra.test.AppFlow;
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
        NetViewActivity main = AppFlow.loginAndOpen(NetViewActivity.class);
        ListView list = (ListView) main.findViewById(R.id.mycam_listview_id);
        Wait.until("the socket in the device list", () -> rowOf(list, "Socket") > 0);
        int row = rowOf(list, "Socket");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MySocketActivity.class.getName(), open.getComponent().getClassName());

        MySocketActivity socket = Robolectric.buildActivity(MySocketActivity.class, open).setup().get();
        ImageView switch1 = loaded(socket, R.id.mysocket_switch1_iv);
        ImageView switch2 = loaded(socket, R.id.mysocket_switch2_iv);
        assertEquals(R.drawable.switch_off, shown(switch1));
        assertEquals(R.drawable.switch_off, shown(switch2));

        switch1.performClick();
        Wait.until("socket 1 switched", () -> switch1.getVisibility() == View.VISIBLE);
        switch2.performClick();
        Wait.until("socket 2 switched", () -> switch2.getVisibility() == View.VISIBLE);
        assertTrue(Stubs.socket.isOn(0));
        assertTrue(Stubs.socket.isOn(1));
        assertEquals(R.drawable.switch_on, shown(switch1));
        assertEquals(R.drawable.switch_on, shown(switch2));

        // Opened again, the screen loads both states from the socket.
        MySocketActivity again = Robolectric.buildActivity(MySocketActivity.class, open).setup().get();
        ImageView again1 = loaded(again, R.id.mysocket_switch1_iv);
        assertEquals(R.drawable.switch_on, shown(again1));
        assertEquals(R.drawable.switch_on, shown(loaded(again, R.id.mysocket_switch2_iv)));
        again1.performClick();
        Wait.until("socket 1 switched off", () -> again1.getVisibility() == View.VISIBLE);
        assertFalse(Stubs.socket.isOn(0));
        assertEquals(R.drawable.switch_off, shown(again1));
    }

    @Test
    public void anUnreachableSocketShowsANetworkError() {
        MySocketActivity socket = Robolectric.buildActivity(MySocketActivity.class).setup().get();
        ImageView switch1 = loaded(socket, R.id.mysocket_switch1_iv);
        Stubs.socket.stop();
        switch1.performClick();
        Wait.until("the reply", () -> switch1.getVisibility() == View.VISIBLE);
        assertEquals(socket.getString(R.string.error_net_str),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(R.drawable.switch_off, shown(switch1));
    }

    /** The switch once the screen has read the states. */
    private static ImageView loaded(MySocketActivity screen, int id) {
        ImageView view = (ImageView) screen.findViewById(id);
        Wait.until("the states loaded", () -> view.getVisibility() == View.VISIBLE);
        return view;
    }

    private static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The list position (after the pull-to-refresh header) of the row showing a device name, or -1. */
    private static int rowOf(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null && name.equals(((TextView) row.findViewById(R.id.mycam_item_dname_id)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }
}
