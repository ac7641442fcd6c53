/*
 * Two buttons each open AccountActivity, one with MODE_LOGIN and one with MODE_REGISTER in the
 * KEY_MODE extra. That extra picks which form AccountActivity shows first.
 */
package com.melsatra.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.seldefen.eview.R;

public class LoginOrReqsterActivity extends Activity {
    /**
     * Set in onCreate. AccountActivity.closeParentActivity does not finish this screen.
     */
    public static LoginOrReqsterActivity instance = null;
    public static boolean isNeedLogin = false;
    View.OnClickListener clickListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    Intent it;
	    // The switch has no default, so only login_btn and requster_btn start AccountActivity, and
	    // any other view does nothing.
	    switch (v.getId()) {
	    case R.id.login_btn:
		it = new Intent(LoginOrReqsterActivity.this, AccountActivity.class);
		it.putExtra(AccountActivity.KEY_MODE, AccountActivity.MODE_LOGIN);
		LoginOrReqsterActivity.this.startActivity(it);
		break;
	    case R.id.requster_btn:
		it = new Intent(LoginOrReqsterActivity.this, AccountActivity.class);
		it.putExtra(AccountActivity.KEY_MODE, AccountActivity.MODE_REGISTER);
		LoginOrReqsterActivity.this.startActivity(it);
		break;
	    }

	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
	super.onCreate(savedInstanceState);
	LoginOrReqsterActivity.instance = this;
	setContentView(R.layout.activity_login_regester);
	initViews();
    }

    private void initViews() {
	findViewById(R.id.login_btn).setOnClickListener(clickListener);
	findViewById(R.id.requster_btn).setOnClickListener(clickListener);
    }
}
