/*
 * Offers two ways in: an account button that opens AccountActivity in login mode, and a local
 * button that starts the app without an account and finishes the guide screens. Two help links
 * open NVDialogActivity with a help text. instance is static so
 * AccountActivity.closeParentActivity can finish this screen.
 */
package com.melsatra.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melsatra.NVDialogActivity;
import com.melsatra.app.NetViewApp;
import com.seldefen.eview.R;

public class Guide02Activity extends Activity {
    /**
     * Set in onCreate so AccountActivity.closeParentActivity can finish this screen.
     */
    public static Guide02Activity instance = null;
    public static boolean isNeedLogin = false;
    View.OnClickListener clickListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.account_btn:
		Intent it = new Intent(Guide02Activity.this, AccountActivity.class);
		// Login mode is fixed here, and AccountActivity's own links let the user switch to
		// sign-up.
		it.putExtra(AccountActivity.KEY_MODE, AccountActivity.MODE_LOGIN);
		Guide02Activity.this.startActivity(it);
		break;
	    case R.id.account_help_tv:
		NVDialogActivity.goToNVDialogActivity(Guide02Activity.this, getString(R.string.account_help));
		break;

	    case R.id.local_btn:
		// false starts the app without an account, unlike the true passed after login. The next
		// call also finishes this screen through instance.
		NetViewApp.startAppActivity(false, instance);
		AccountActivity.closeParentActivity();
		break;
	    case R.id.local_help_tv:
		NVDialogActivity.goToNVDialogActivity(Guide02Activity.this, getString(R.string.local_help));
		break;
	    default:
		break;
	    }

	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

	setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
	super.onCreate(savedInstanceState);
	// Set before initViews so the local button can pass instance as the context.
	Guide02Activity.instance = this;
	setContentView(R.layout.activity_guide02);
	initViews();
    }

    private void initViews() {
	findViewById(R.id.account_btn).setOnClickListener(clickListener);
	findViewById(R.id.account_help_tv).setOnClickListener(clickListener);
	findViewById(R.id.local_btn).setOnClickListener(clickListener);
	findViewById(R.id.local_help_tv).setOnClickListener(clickListener);

    }

}
