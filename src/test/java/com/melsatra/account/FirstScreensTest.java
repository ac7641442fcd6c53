/*
 * Three separate checks of screens that need no server. They cover the welcome button's next
 * screen, the two help links on Guide02 opening dialog activities with the right texts, and the
 * About screen's back button. Each builds its activity fresh with setup and reads started intents
 * from the shadow; only the dialog activity is actually built, to read its text.
 */
package com.melsatra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.melsatra.AboutActivity;
import com.melsatra.NVDialogActivity;
import com.melsatra.activity.account.Guide01Activity;
import com.melsatra.activity.account.Guide02Activity;
import com.melsatra.test.AppTestRunner;
import com.seldefen.eview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class FirstScreensTest {

    @Test
    public void welcomeButtonOpensGuide02() {
        Guide01Activity guide01 = Robolectric.buildActivity(Guide01Activity.class).setup().get();
        guide01.findViewById(R.id.leve_btn).performClick();
        Intent next = shadowOf(guide01).getNextStartedActivity();
        // Only the target class is checked, not the intent's extras.
        assertEquals(Guide02Activity.class.getName(), next.getComponent().getClassName());
        guide01.finish();
    }

    @Test
    public void helpLinksOpenTheirTexts() {
        Guide02Activity guide02 = Robolectric.buildActivity(Guide02Activity.class).setup().get();
        // Pairs of view id and string resource: clicking the view must open a dialog showing that
        // string.
        int[][] links = { { R.id.account_help_tv, R.string.account_help }, { R.id.local_help_tv, R.string.local_help } };
        for (int[] link : links) {
            guide02.findViewById(link[0]).performClick();
            // Each call removes the intent it returns, so the second pass sees only the second
            // link's start.
            Intent dialog = shadowOf(guide02).getNextStartedActivity();
            assertEquals(NVDialogActivity.class.getName(), dialog.getComponent().getClassName());
            // Built from the received intent, so the text it shows comes from what the link put in
            // that intent.
            NVDialogActivity shown = Robolectric.buildActivity(NVDialogActivity.class, dialog).setup().get();
            assertEquals(guide02.getString(link[1]), ((TextView) shown.findViewById(R.id.message)).getText().toString());
        }
    }

    @Test
    public void aboutOpensAndGoesBack() {
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        about.get().findViewById(R.id.navbar_back_button_tv).performClick();
        // isFinishing shows finish was called; the activity is not destroyed here.
        assertTrue(about.get().isFinishing());
    }
}
