package com.melsatra;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.seldefen.eview.R;

/**
 * Plain page opened from the More tab: a title, its text and a back button.
 */
public class AgreementActivity extends NVBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.agreement_layout);
		TextView title = (TextView) findViewById(R.id.navbar_label_tv);
		title.setText(R.string.scr_agreement_title);
		findViewById(R.id.navbar_next_button_tv).setVisibility(View.INVISIBLE);
		findViewById(R.id.navbar_back_button_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
