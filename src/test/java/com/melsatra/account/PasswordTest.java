/*
 * Runs password recovery and password change end to end against the Stubs server, with AppFlow
 * supplying the login or logged-in screens. Results are read from two places. One is the app's
 * alert dialogs, which are waited for because they follow server replies. The other is the
 * server's user record, whose pass field holds the password's MD5 as NVBusinessUtil computes it.
 */
package com.melsatra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.melsatra.account.AccountScreens.page;
import static com.melsatra.account.AccountScreens.waitForMessage;
import static com.melsatra.account.AccountScreens.waitForStart;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.belvenix.business.NVBusinessUtil;
import com.melsatra.ChangePasswordActivity;
import com.melsatra.NetViewActivity;
import com.melsatra.activity.account.AccountActivity;
import com.melsatra.activity.account.Guide02Activity;
import com.melsatra.fragment.MoreFragment;
import com.melsatra.test.AppFlow;
import com.melsatra.test.AppTestRunner;
import com.seldefen.eview.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.run.Stubs;

/** Jobs 3 and 4: forgot password from the login screen, change password from the More tab. */
@RunWith(AppTestRunner.class)
public class PasswordTest {

    @Before
    public void startStubs() throws Exception {
        // Restarted before each test rather than once per class, because the second test changes
        // the stored password and that must not carry over.
        Stubs.restart();
    }

    @AfterClass
    public static void stopStubs() {
        Stubs.stop();
    }

    @Test
    public void forgotPasswordShowsMaskedMailAndRefusesASecondTooSoon() {
        AccountActivity account = AppFlow.openLogin();
        account.findViewById(R.id.wel_forgetpass_tv).performClick();
        ((EditText) account.findViewById(R.id.wel_username_et)).setText("alice");
        account.findViewById(R.id.wel_submit_tv).performClick();
        // The expected message is the success string, a colon and the masked mail, so a change to
        // either part's format breaks this check.
        waitForMessage(account.getString(R.string.recoverpassword_success_str) + ":a****@example.com");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Asking again straight away must be refused. The earlier dialog was dismissed so
        // waitForMessage can only match the new one.
        account.findViewById(R.id.wel_submit_tv).performClick();
        waitForMessage(account.getString(R.string.changepassword_error));
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        NetViewActivity main = AppFlow.loginAndOpen(NetViewActivity.class);
        // radio_button2 switches to the More tab, whose fragment holds the change-password row.
        main.findViewById(R.id.radio_button2).performClick();
        page(main, MoreFragment.class).getView().findViewById(R.id.more_repassword_rl).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        // Built from the captured intent, so the screen starts with what the app put in it.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();

        typePasswords(change, "not-alice", "alice456");
        // A wrong old password must be refused, and the stored hash must stay unchanged.
        waitForMessage(change.getString(R.string.changepassword_error_old_password_incorrect));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(NVBusinessUtil.getMD5("alice123"), Stubs.rest.findUser("alice").get("pass"));

        typePasswords(change, "alice123", "alice456");
        waitForMessage(change.getString(R.string.succ_str));
        // Confirming the success dialog leads back to Guide02, so the user has to log in again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Guide02Activity.class.getName(), waitForStart(change).getComponent().getClassName());
        assertEquals(NVBusinessUtil.getMD5("alice456"), Stubs.rest.findUser("alice").get("pass"));

        // A fresh login with the new password shows the server now accepts it.
        assertNotNull(AppFlow.login("alice", "alice456"));
    }

    /**
     * Fills the old password and the new one twice, then submits with the top bar's next button.
     */
    private static void typePasswords(ChangePasswordActivity change, String old, String fresh) {
        ((EditText) change.findViewById(R.id.more_username_old)).setText(old);
        ((EditText) change.findViewById(R.id.more_username_new)).setText(fresh);
        ((EditText) change.findViewById(R.id.more_username_new2)).setText(fresh);
        change.findViewById(R.id.navbar_next_button_tv).performClick();
    }
}
