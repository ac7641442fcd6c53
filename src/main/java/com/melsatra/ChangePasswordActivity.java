/*
 * Lets a logged-in user change their password: the old password is checked against the stored
 * hash, the new one must match its repeat and pass validatePassword, and only then is the update
 * sent in a background task. onCreate loads the stored credential before the submit button can be
 * used, onClick runs the checks, and startSubmitNewpasswordTask cancels any earlier task before
 * running the request. On success, confirming the dialog logs the user out and opens
 * Guide02Activity so they sign in again.
 */
package com.melsatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.belvenix.business.NVBusinessUtil;
import com.melsatra.activity.account.Guide02Activity;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NetViewApp;
import com.melsatra.application.NVAppListener;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateUserRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserPasswordResetResponse;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.misc.WarningDialog;
import com.seldefen.eview.R;

public class ChangePasswordActivity extends NVBaseActivity implements View.OnClickListener{
	
	private ProgressDialog pd;
	private Activity mainActivity;
	
	private TextView backButton;
	private TextView submitButton;
	private TextView titleView;
	
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText repeatPasswordEdit;
	/**
	 * Set only when a credential was loaded; if none was loaded it stays null and the old-password
	 * check cannot match it.
	 */
	private String storedPasshash;
	private NVUserCredential nvUserCredentials;
	/**
	 * Kept so that a second submit can cancel the task still running from the first.
	 */
	private AsyncTask<String, Void,  Boolean> submitNewpasswordTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changepassword_main_layout);
		nvUserCredentials = NVRestFactory.getKeyManager().loadUserCredential();
		initView();
		
		if (nvUserCredentials != null){
			storedPasshash = nvUserCredentials.passhash;
		}
	}
	
	public void initView(){
		backButton = (TextView)mainActivity.findViewById(R.id.navbar_back_button_tv);
		submitButton = (TextView)mainActivity.findViewById(R.id.navbar_next_button_tv);
		submitButton.setText(R.string.navbar_button_submit_str);
		titleView = (TextView)mainActivity.findViewById(R.id.navbar_label_tv);
		titleView.setText(R.string.navbar_label_changepassword_str);
		oldPasswordEdit = (EditText)mainActivity.findViewById(R.id.more_username_old);
		newPasswordEdit = (EditText)mainActivity.findViewById(R.id.more_username_new);
		repeatPasswordEdit = (EditText)mainActivity.findViewById(R.id.more_username_new2);
		
		
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_back_button_tv:
			mainActivity.finish();
			break;

		case R.id.navbar_next_button_tv:
			String oldPassword = oldPasswordEdit.getText().toString();
			String newPassword = newPasswordEdit.getText().toString();
			String repeatPassword = repeatPasswordEdit.getText().toString();
			
			// 0 means the new password is accepted; any other code is turned into a message by
			// getMessageByUtilCode in the last check.
			int passwordCode = NVBusinessUtil.validatePassword(newPassword);
			Log.e("MyLog", "password change requested");
			
			// The checks run in order and stop at the first failure: old password, then the
			// repeat, then strength. Only the old password is trimmed before hashing, so spaces in
			// the new one are kept.
			if (!NVBusinessUtilA.getMD5(oldPassword.trim()).equals(storedPasshash)){
				String message = getResources().getString(R.string.changepassword_error_old_password_incorrect);
				NVBusinessUtilA.getErrorAlertDialogWithMessage(message, mainActivity).show();
			}
			else if (!newPassword.equals(repeatPassword)){
				String message = getResources().getString(R.string.changepassword_error_two_new_password_unmatch);
				NVBusinessUtilA.getErrorAlertDialogWithMessage(message, mainActivity).show();
			}
			else if (passwordCode != 0)
				NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA
						.getMessageByUtilCode(passwordCode, mainActivity),
						mainActivity).show();
			else{
				startSubmitNewpasswordTask(newPassword);
			}
				
			break;
		default:
			break;
		}
	}
	
	public void startSubmitNewpasswordTask(String password) {
		// cancel(true) may interrupt the running request; the reference is cleared before the new
		// task is built.
		if (submitNewpasswordTask != null) {
			try {
				submitNewpasswordTask.cancel(true);
				submitNewpasswordTask = null;
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
		// A leftover dialog from an earlier task is dismissed so onPreExecute's new one is not
		// stacked on top of it.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}

		submitNewpasswordTask = new AsyncTask<String, Void, Boolean>() {
			NVRestAPICreateUserPasswordResetResponse rsp;
			// Set on the background thread so onPostExecute, on the UI thread, can show the
			// failure.
			NVAPIException apiException = null;
			@Override
			protected void onPreExecute() {
				pd = NVBusinessUtilA.getProgressDialogWithMessage(
						null, mainActivity);
				pd.show();
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				String newPassword = params[0];
				// The new password is hashed with getMD5 before sending, the same form that
				// onClick compares with the stored hash.
				NVRestAPIUpdateUserRequest request = new NVRestAPIUpdateUserRequest(NVBusinessUtilA.getMD5(newPassword));
				try {
					// Returns true only when updateUser does not throw NVAPIException; any other
					// exception is not caught here.
					NVRestFactory.getRestClient().updateUser(request);
					return true;
				} catch (NVAPIException e) {
					apiException = e;
					return false;
				}
				
			}

			@Override
			protected void onPostExecute(final Boolean result) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// Logout happens only when the user presses OK on the success dialog, not when the
				// request finishes.
				if(result){
					new AlertDialog.Builder(mainActivity)
							.setTitle(R.string.util_info_alert_title_str)
							.setMessage(R.string.succ_str)
							.setPositiveButton(R.string.util_info_alert_button_ok_str,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// The result is set before logout, so the calling activity
									// sees RESULT_OK once this one finishes.
									setResult(RESULT_OK);
									// user must log in again with the new password
									NetViewApp.app.logoutAPP(mainActivity, new NVAppListener(){
										@Override
										public void onUILogoutComplete() {
											// finish current activity
											mainActivity.finish();
											Intent it = new Intent(mainActivity,Guide02Activity.class);
											startActivity(it);
										}});
									
								}
							}).show();
				}else{//err
					// A false result only comes from the catch, so apiException is set whenever
					// this branch runs.
					if(apiException != null){
						new WarningDialog(mainActivity, apiException).show();
					}
				}
				super.onPostExecute(result);
			}
		};
		submitNewpasswordTask.execute(password);
	}
}
