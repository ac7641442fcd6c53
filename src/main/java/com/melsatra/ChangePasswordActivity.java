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
	
	private TextView repassword_back_button_id;
	private TextView repassword_submit_button_id;
	private TextView repassword_navbar_label_id;
	
	private EditText more_username_old;
	private EditText more_username_new;
	private EditText more_username_new2;
	private String passWord;
	private NVUserCredential nvUserCredentials;
	private AsyncTask<String, Void,  Boolean> submitNewpasswordTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changepassword_main_layout);
		nvUserCredentials = NVRestFactory.getKeyManager().loadUserCredential();
		initiew();
		
		if (nvUserCredentials != null){
			passWord = nvUserCredentials.passhash;
		}
	}
	
	public void initiew(){
		repassword_back_button_id = (TextView)mainActivity.findViewById(R.id.navbar_back_button_tv);
		repassword_submit_button_id = (TextView)mainActivity.findViewById(R.id.navbar_next_button_tv);
		repassword_submit_button_id.setText(R.string.navbar_button_submit_str);
		repassword_navbar_label_id = (TextView)mainActivity.findViewById(R.id.navbar_label_tv);
		repassword_navbar_label_id.setText(R.string.navbar_label_changepassword_str);
		more_username_old = (EditText)mainActivity.findViewById(R.id.more_username_old);
		more_username_new = (EditText)mainActivity.findViewById(R.id.more_username_new);
		more_username_new2 = (EditText)mainActivity.findViewById(R.id.more_username_new2);
		
		
		repassword_back_button_id.setOnClickListener(this);
		repassword_submit_button_id.setOnClickListener(this);
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_back_button_tv:
			mainActivity.finish();
			break;

		case R.id.navbar_next_button_tv:
			String old_password = more_username_old.getText().toString();
			String new_password = more_username_new.getText().toString();
			String renew_password = more_username_new2.getText().toString();
			
			int validateCameraNamecode = NVBusinessUtil.validatePassword(new_password);
			Log.e("MyLog", "password change requested");
			
			if (!NVBusinessUtilA.getMD5(old_password.trim()).equals(passWord)){
				String message = getResources().getString(R.string.changepassword_error_old_password_incorrect);
				NVBusinessUtilA.getErrorAlertDialogWithMessage(message, mainActivity).show();
			}
			else if (!new_password.equals(renew_password)){
				String message = getResources().getString(R.string.changepassword_error_two_new_password_unmatch);
				NVBusinessUtilA.getErrorAlertDialogWithMessage(message, mainActivity).show();
			}
			else if (validateCameraNamecode != 0)
				NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA
						.getMessageByUtilCode(validateCameraNamecode, mainActivity),
						mainActivity).show();
			else{
				startSubmitNewpasswordTask(new_password);
			}
				
			break;
		default:
			break;
		}
	}
	
	public void startSubmitNewpasswordTask(String newpd) {
		if (submitNewpasswordTask != null) {
			try {
				submitNewpasswordTask.cancel(true);
				submitNewpasswordTask = null;
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}

		submitNewpasswordTask = new AsyncTask<String, Void, Boolean>() {
			NVRestAPICreateUserPasswordResetResponse rsp;
			NVAPIException nVAPIException = null;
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
				NVRestAPIUpdateUserRequest request = new NVRestAPIUpdateUserRequest(NVBusinessUtilA.getMD5(newPassword));
				try {
					NVRestFactory.getRestClient().updateUser(request);
					return true;
				} catch (NVAPIException e) {
					nVAPIException = e;
					return false;
				}
				
			}

			@Override
			protected void onPostExecute(final Boolean result) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if(result){
					new AlertDialog.Builder(mainActivity)
							.setTitle(R.string.util_info_alert_title_str)
							.setMessage(R.string.succ_str)
							.setPositiveButton(R.string.util_info_alert_button_ok_str,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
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
					if(nVAPIException != null){
						new WarningDialog(mainActivity, nVAPIException).show();
					}
				}
				super.onPostExecute(result);
			}
		};
		submitNewpasswordTask.execute(newpd);
	}
}
