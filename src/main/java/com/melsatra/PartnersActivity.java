/*
 * Simple page that sets the layout and title named by two fields, hides the next button and closes
 * on back.
 */
package com.melsatra;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.seldefen.eview.R;

/**
 * Plain page opened from the More tab: a title, its text and a back button.
 */
public class PartnersActivity extends NVBaseActivity {

	/** The page's layout and title; AgreementActivity sets its own. */
	int layoutId = R.layout.partners_layout, titleId = R.string.scr_partners_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The fields are read here, so a subclass must assign them in its constructor, which runs
		// before onCreate.
		setContentView(layoutId);
		TextView title = (TextView) findViewById(R.id.navbar_label_tv);
		title.setText(titleId);
		findViewById(R.id.navbar_next_button_tv).setVisibility(View.INVISIBLE);
		findViewById(R.id.navbar_back_button_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
