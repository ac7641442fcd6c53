/*
 * Covers sign-up and its failures through the account screen, with the Stubs server restarted
 * before each test. The success path signs up and checks that the server stored the password's MD5
 * and the mail. It then re-runs the application's onCreate to act like a restart and logs in again
 * through AppFlow. The failure test walks three bad inputs, confirms none of them created an
 * account, then tries a wrong password at login.
 */
package com.melsatra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.melsatra.account.AccountScreens.waitForMessage;
import static com.melsatra.account.AccountScreens.waitForStart;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.belvenix.business.NVBusinessUtil;
import com.melsatra.NetViewActivity;
import com.melsatra.activity.account.AccountActivity;
import com.melsatra.application.NVApp;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.test.AppFlow;
import com.melsatra.test.AppTestRunner;
import com.seldefen.eview.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubs.run.Stubs;

/** Jobs 1 and 2: sign up from the login screen, then log in with that account after a restart. */
@RunWith(AppTestRunner.class)
public class SignUpTest {

    @Before
    public void startStubs() throws Exception {
        Stubs.restart();
    }

    @AfterClass
    public static void stopStubs() {
        Stubs.stop();
    }

    @Test
    public void signUpThenLogInAfterRestart() {
        // openSignUp switches the login screen into sign-up mode through its link, so the same
        // activity and fields serve both modes.
        AccountActivity account = openSignUp();
        fill(account, "carol", "carol123", "carol123", "carol@example.com");
        account.findViewById(R.id.requst_btn).performClick();
        // The main screen starts after the server replies, so the test waits for the start instead
        // of reading it at once.
        Intent main = waitForStart(account);
        assertEquals(NetViewActivity.class.getName(), main.getComponent().getClassName());
        Map<String, Object> carol = Stubs.rest.findUser("carol");
        assertEquals(NVBusinessUtil.getMD5("carol123"), carol.get("pass"));
        assertEquals("carol@example.com", carol.get("email"));

        // The process starts again: the application sets itself up anew over the stored settings.
        NVApp.app.onCreate();
        // The login must then succeed using only what the restarted application reads back.
        assertNotNull(AppFlow.login("carol", "carol123"));
        // The stored credential now carries the new user's name, which shows the login saved it.
        assertEquals("carol", NVRestFactory.getKeyManager().loadUserCredential().username);
    }

    @Test
    public void mistakesAndWrongPasswordShowTheirMessages() {
        AccountActivity account = openSignUp();
        // Each row holds user, password, repeat, mail and the expected message ending. The first
        // has a two-letter name against the minimum of 3 used in its message, the second has a
        // repeat that differs, and the third has a mail without an @.
        String[][] cases = {
                { "ab", "carol123", "carol123", "carol@example.com", account.getString(R.string.util_err_username_too_short_strF, 3) },
                { "carol", "carol123", "carol124", "carol@example.com", account.getString(R.string.password_not_match) },
                { "carol", "carol123", "carol123", "carol.example.com", account.getString(R.string.util_err_email_invalid_format_str) },
        };
        for (String[] c : cases) {
            fill(account, c[0], c[1], c[2], c[3]);
            account.findViewById(R.id.requst_btn).performClick();
            // The dialog is read right after the click with no waiting, so these rules must be
            // checked before any server call.
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            // endsWith allows the shown message to carry text before the rule's own message.
            assertTrue(shown.isShowing() && shadowOf(shown).getMessage().toString().endsWith(c[4]));
            shown.dismiss();
        }
        // None of the rejected attempts created the account on the server.
        assertEquals(null, Stubs.rest.findUser("carol"));

        // A second, fresh login screen is used for the wrong-password case.
        AccountActivity login = AppFlow.openLogin();
        // Null repeat and mail leave the sign-up-only fields alone, which suits the login form.
        fill(login, "alice", "wrong-pass", null, null);
        login.findViewById(R.id.requst_btn).performClick();
        waitForMessage(login.getString(R.string.rr_err_user_pwd_not_match));
    }

    private static AccountActivity openSignUp() {
        AccountActivity account = AppFlow.openLogin();
        account.findViewById(R.id.wel_tosignup_tv).performClick();
        return account;
    }

    private static void fill(AccountActivity a, String user, String pass, String pass2, String email) {
        ((EditText) a.findViewById(R.id.wel_username_et)).setText(user);
        ((EditText) a.findViewById(R.id.wel_password_et)).setText(pass);
        // Only a sign-up fill sets the repeat and mail fields; a null pass2 skips both, even if a
        // mail is given.
        if (pass2 != null) {
            ((EditText) a.findViewById(R.id.wel_password2_et)).setText(pass2);
            ((EditText) a.findViewById(R.id.wel_email_et)).setText(email);
        }
    }
}
