/*
 * Shows one screen that switches between a login form, a sign-up form and a password-reset form by
 * changing which views are visible, without loading another layout. Each form checks the typed
 * fields on the device and shows the first failing check in an error dialog. Only after that does
 * it hand the request to an NVAccountManager built in initManager. The manager's callbacks drive
 * the progress dialog and report errors. On login or sign-up success they start the main app,
 * finish the guide screens and finish this one. The static isNeedLogin and forgetPasswordRes carry
 * state between the forms and across instances.
 */
package com.melsatra.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvenix.business.NVBusinessUtil;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NetViewApp;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserPasswordResetResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserTokenResponse;
import com.melsatra.manager.NVAccountManager;
import com.seldefen.eview.R;

import java.util.ArrayList;
import java.util.List;

public class AccountActivity extends Activity {
    /**
     * Intent extra key read in initLoginOrRegisterView. A missing extra counts as MODE_LOGIN, and
     * any value other than MODE_LOGIN opens the sign-up form.
     */
    public static final String KEY_MODE = "account_mode";
    public static final int MODE_LOGIN = 0xc;
    public static final int MODE_REGISTER = 0xd;
    private AccountActivity mainActivity = null;
    /**
     * Views that showBusinessView hides on every form switch. Each goto method then shows the ones
     * its form needs, as gotoLoginView does with toSignup.
     */
    private List<View> bottomRightViews = new ArrayList<View>();
    private View businessView, cancel, toLogin, toLogin2, toSignup, submit;
    private EditText username, password, password2, email;
    private TextView forgetPass, fPassNotice;
    private Button requestButton;
    private NVAccountManager manager;
    /**
     * Last username and password read by login or signUp, kept in fields rather than locals.
     */
    String user, pass;
    /**
     * Static, so it is shared by every instance and survives this one. It picks what the request
     * button does: true logs in, false registers. gotoLoginView and gotoSignupView callers keep it
     * in step with the visible form.
     */
    public static boolean isNeedLogin = false;
    ProgressDialog pd;
    /**
     * Last successful reset response. It is static, so its next time, compared in forgetPassword,
     * still limits requests after this screen is closed and reopened.
     */
    private static NVRestAPICreateUserPasswordResetResponse forgetPasswordRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
	super.onCreate(savedInstanceState);
	// Must be set before initViews and initManager, which pass mainActivity as the Context for
	// dialogs and for the manager.
	this.mainActivity = this;
	setContentView(R.layout.activity_account);
	// Views must exist before initLoginOrRegisterView calls a goto method, which touches them. The
	// manager is created last, still inside onCreate, so it exists before any click can reach it.
	initViews();
	initLoginOrRegisterView();
	initManager();
    }

    private void initLoginOrRegisterView() {
	if (getIntent() != null) {
	    int mode = getIntent().getIntExtra(KEY_MODE, MODE_LOGIN);
	    if (mode == MODE_LOGIN) {
		isNeedLogin = true;
		gotoLoginView();
	    } else {
		isNeedLogin = false;
		gotoSignupView();
	    }
	} else {
	    isNeedLogin = true;
	    gotoLoginView();
	}
    }

    public static void closeParentActivity() {
	if (Guide01Activity.instance != null) {
	    Guide01Activity.instance.finish();
	}
	if (Guide02Activity.instance != null) {
	    Guide02Activity.instance.finish();
	}
    }

    private void initViews() {
	// Created once and reused: onUIRequestStart shows it and the result callbacks dismiss or
	// cancel it. Because it is cancelable, a tap outside hides it.
	pd = NVBusinessUtilA.getProgressDialogWithMessage(null, mainActivity);
	pd.setCancelable(true);
	pd.setCanceledOnTouchOutside(true);
	cancel = findViewById(R.id.wel_cancel_tv);
	toLogin = findViewById(R.id.wel_tologin_tv);
	toLogin2 = findViewById(R.id.wel_tologin_tv2);
	toSignup = findViewById(R.id.wel_tosignup_tv);
	submit = findViewById(R.id.wel_submit_tv);
	bottomRightViews.add(submit);
	bottomRightViews.add(toSignup);
	businessView = findViewById(R.id.wel_business_rl);
	username = (EditText) findViewById(R.id.wel_username_et);
	password = (EditText) findViewById(R.id.wel_password_et);
	password2 = (EditText) findViewById(R.id.wel_password2_et);
	email = (EditText) findViewById(R.id.wel_email_et);
	forgetPass = (TextView) findViewById(R.id.wel_forgetpass_tv);
	fPassNotice = (TextView) findViewById(R.id.wel_forgetpass_notice_tv);
	requestButton = (Button) findViewById(R.id.requst_btn);
	requestButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// One button serves both forms, so the static flag, not the button text, decides which
		// request is sent.
		if (isNeedLogin) {
		    login();
		} else {
		    signUp();
		}
	    }
	});

	View.OnClickListener toLoginListener = new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Both login links share one listener, so the id check lets any other view fall through
		// with no effect.
		switch (v.getId()) {
		case R.id.wel_tologin_tv:
		case R.id.wel_tologin_tv2:
		    isNeedLogin = true;
		    gotoLoginView();
		    break;

		default:
		    break;
		}
	    }
	};
	toLogin.setOnClickListener(toLoginListener);
	toLogin2.setOnClickListener(toLoginListener);
	toSignup.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		isNeedLogin = false;
		gotoSignupView();
	    }

	});
	forgetPass.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		gotoForgetView();
	    }

	});
	cancel.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		finish();

	    }

	});
	submit.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		forgetPassword();
	    }

	});

    }

    private void forgetPassword() {
	String usernameStr = username.getText().toString();
	String emailStr = email.getText().toString();

	// Only the username is checked on this form. A nonzero code from the validator maps to a
	// message through getMessageByUtilCode.
	int usernameCode = NVBusinessUtil.validateUsername(usernameStr);
	if (usernameCode != 0) {
	    NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(usernameCode, mainActivity), mainActivity).show();
	} else if (forgetPasswordRes != null && System.currentTimeMillis() < forgetPasswordRes.next) {
	    // a new reset request is not allowed before the time given by the last response
	    NVBusinessUtilA.getErrorAlertDialogWithMessage(mainActivity.getString(R.string.changepassword_error), mainActivity).show();
	} else if (NVBusinessUtilA.isNetworkOk(this)) {
	    // When isNetworkOk returns false, no request is sent from here.
	    manager.getPassword(usernameStr);
	}

    }

    private void signUp() {
	user = username.getText().toString();
	pass = password.getText().toString();
	String pass2 = password2.getText().toString();
	String emailStr = email.getText().toString();

	int usernameCode = NVBusinessUtil.validateUsername(user);
	int passwordCode = NVBusinessUtil.validatePassword(pass);
	int emailCode = NVBusinessUtil.validateEmail(emailStr);
	// Checks run in a fixed order (username, password, match, email) and only the first failure is
	// shown. For example, a bad username together with mismatched passwords reports only the
	// username.
	if (usernameCode != 0) {
	    NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(usernameCode, mainActivity), mainActivity).show();
	} else if (passwordCode != 0) {

	    NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(passwordCode, mainActivity), mainActivity).show();
	} else if (!pass.equals(pass2)) {

	    NVBusinessUtilA.getErrorAlertDialogWithMessage(R.string.password_not_match, mainActivity).show();
	    // Moves the cursor to the confirmation field so the user can retype it.
	    password2.requestFocus();

	} else if (emailCode != 0) {
	    NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(emailCode, mainActivity), mainActivity).show();
	} else if (NVBusinessUtilA.isNetworkOk(this)) {
	    // Arguments go password first, then username, then email.
	    manager.register(pass, user, emailStr);
	}

    }

    private void initManager() {
	this.manager = new NVAccountManager(mainActivity) {

	    @Override
	    public void onUIRequestError(NVAPIException e) {
		// pd is dismissed before the error dialog is shown, so the two do not stack.
		if (pd != null && pd.isShowing()) {
		    pd.dismiss();
		}
		String errorMsg = NVBusinessUtilA.getAPIReturnMessage(e, mainActivity);
		NVBusinessUtilA.getErrorAlertDialogWithMessage(errorMsg, mainActivity).show();

	    }

	    @Override
	    public void onUIRequestStart() {
		// Dismissing first means a second start while the dialog is up shows the same single
		// dialog again rather than stacking another.
		if (pd.isShowing()) {
		    pd.dismiss();
		}
		pd.show();
	    }

	    @Override
	    public void onUIRegisterSuccess(NVRestAPICreateUserResponse res) {
		// Exceptions while cancelling the dialog are swallowed, so a failure there cannot stop the
		// navigation below.
		try {
		    if (pd != null && pd.isShowing()) {
			pd.cancel();
		    }
		} catch (Exception e) {
		}
		// true is passed here after an account login or sign-up, while Guide02Activity passes
		// false for use without an account. The guide screens and this one are then finished, so
		// back does not return to them.
		NetViewApp.startAppActivity(true, mainActivity);
		AccountActivity.closeParentActivity();
		AccountActivity.this.mainActivity.finish();

	    }

	    @Override
	    public void onUILoginSuccess(NVRestAPICreateUserTokenResponse res) {
		try {
		    if (pd != null && pd.isShowing()) {
			pd.cancel();
		    }
		} catch (Exception e) {
		}
		NetViewApp.startAppActivity(true, mainActivity);
		AccountActivity.closeParentActivity();
		AccountActivity.this.mainActivity.finish();
	    }

	    @Override
	    public void onUIPasswordChangeSuccess() {
		if (pd != null && pd.isShowing()) {
		    pd.dismiss();
		}
	    }

	    @Override
	    public void onUIPasswordGetSuccess(NVRestAPICreateUserPasswordResetResponse res) {
		// Stored before the dialog so the limit in forgetPassword applies from this moment.
		forgetPasswordRes = res;
		if (pd != null && pd.isShowing()) {
		    pd.dismiss();
		}
		// The message is the success text, a colon, then the masked address from the response's
		// emailMask.
		new AlertDialog.Builder(mainActivity).setTitle(R.string.util_info_alert_title_str).setMessage(AccountActivity.this.getString(R.string.recoverpassword_success_str) + ":" + res.emailMask)
				.setPositiveButton(R.string.util_info_alert_button_ok_str, new DialogInterface.OnClickListener() {

				    @Override
				    public void onClick(DialogInterface dialog, int which) {

					// Records RESULT_OK for a caller that started this screen for a result. The
					// screen itself stays open.
					AccountActivity.this.setResult(RESULT_OK);
				    }

				}).show();

	    }

	};

    }

    private void gotoForgetView() {
	// Only this form clears typed input. Switching between login and sign-up keeps the text.
	// isNeedLogin is left as it was because requestButton is hidden here.
	cleanInputView();
	showBusinessView();
	toLogin2.setVisibility(View.VISIBLE);
	submit.setVisibility(View.VISIBLE);
	password.setVisibility(View.GONE);
	password2.setVisibility(View.GONE);
	forgetPass.setVisibility(View.GONE);
	email.setVisibility(View.GONE);
	fPassNotice.setVisibility(View.VISIBLE);
	requestButton.setVisibility(View.GONE);
	cancel.setVisibility(View.GONE);

    }

    /**
     * Leaves isNeedLogin unchanged. Callers set it to false before calling so the request button
     * registers, and gotoLoginView's callers set it to true.
     */
    private void gotoSignupView() {

	showBusinessView();
	toLogin.setVisibility(View.VISIBLE);
	toSignup.setVisibility(View.GONE);
	toLogin2.setVisibility(View.GONE);
	password.setVisibility(View.VISIBLE);
	password2.setVisibility(View.VISIBLE);
	forgetPass.setVisibility(View.GONE);
	email.setVisibility(View.VISIBLE);
	fPassNotice.setVisibility(View.GONE);
	requestButton.setVisibility(View.VISIBLE);
	requestButton.setText(getString(R.string.login_signup));

    }

    private void gotoLoginView() {

	showBusinessView();
	toLogin.setVisibility(View.GONE);
	toLogin2.setVisibility(View.GONE);
	toSignup.setVisibility(View.VISIBLE);
	password.setVisibility(View.VISIBLE);
	password2.setVisibility(View.GONE);
	forgetPass.setVisibility(View.VISIBLE);
	email.setVisibility(View.GONE);
	fPassNotice.setVisibility(View.GONE);
	requestButton.setVisibility(View.VISIBLE);
	requestButton.setText(getString(R.string.login_login_str));

    }

    /**
     * Empties every field, including those hidden on the reset form, so nothing typed earlier
     * carries over.
     */
    private void cleanInputView() {
	username.setText("");
	password.setText("");
	password2.setText("");
	email.setText("");

    }

    private void login() {
	user = username.getText().toString();
	pass = password.getText().toString();
	// Unlike signUp, login validates through NVBusinessUtilA rather than NVBusinessUtil.
	int uCode = NVBusinessUtilA.validateUsername(user);
	int pCode = NVBusinessUtilA.validatePassword(pass);
	if (uCode != 0) {
	    NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(uCode, mainActivity), mainActivity).show();
	} else if (pCode != 0) {
	    NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(pCode, mainActivity), mainActivity).show();
	} else {

	    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(password.getWindowToken(), 0);

	    // The soft keyboard is hidden just above, before this check, so it closes even when no
	    // request is sent.
	    if (NVBusinessUtilA.isNetworkOk(this)) {
		// Password first, then username.
		manager.login(pass, user);
	    }

	}
    }

    @Override
    protected void onResume() {
	super.onResume();

    }

    @Override
    protected void onPause() {
	super.onPause();

    }

    @Override
    protected void onDestroy() {

	super.onDestroy();
    }

    private void showBusinessView() {
	// Common base for every form: the business view and cancel are shown, while toLogin and
	// bottomRightViews are hidden. Each goto method then adjusts from there.
	businessView.setVisibility(View.VISIBLE);
	toLogin.setVisibility(View.GONE);
	cancel.setVisibility(View.VISIBLE);
	for (View view : bottomRightViews) {
	    view.setVisibility(View.GONE);
	}

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean ret;
	// Back acts as cancel only while cancel is visible. On the reset form cancel is hidden, so
	// back falls through to the default Activity handling.
	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && cancel.getVisibility() == View.VISIBLE) {
	    // performClick runs the cancel listener, which finishes this screen.
	    cancel.performClick();
	    ret = true;
	} else {
	    ret = super.onKeyDown(keyCode, event);
	}

	return ret;
    }

}
