/*
 * Presents login and register buttons that start AccountActivity, passing an account_mode extra of
 * 12 from the login button and 13 from the register button. onCreateView stores both buttons in
 * fields before calling setClickListeners, which reads them.
 */
package com.melsatra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.activity.account.AccountActivity;
import com.seldefen.eview.R;

/**
 * Subclasses supply playerNeedStop, which runs before either button opens AccountActivity.
 */
public abstract class LoginOrRegFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflated with no parent, so layout parameters on the layout's root are not applied from
		// a container.
		View v = inflater.inflate(R.layout.fg_login_regist, null);
		loginView = v.findViewById(R.id.to_login);
		registerView = v.findViewById(R.id.to_reqister);
		setClickListeners();
		return v;
	}
	private void goToAccountActivity(int mode){
		Intent it = new Intent(getActivity(), AccountActivity.class);
		it.putExtra("account_mode", mode);
		startActivity(it);
	}
	
	/**
	 * Must run after loginView and registerView are assigned, because it dereferences both fields.
	 */
	public void setClickListeners(){
		loginView.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playerNeedStop();
				goToAccountActivity(12);
			}
		});
		registerView.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playerNeedStop();
				goToAccountActivity(13);
			}
		});
	}
	
	
	View loginView ;
	View registerView;
	
	public abstract void playerNeedStop();
}
