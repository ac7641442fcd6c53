/*
 * Agreement page that reuses PartnersActivity, whose layout and title fields are set in the
 * constructor before onCreate reads them.
 */
package com.melsatra;

import com.seldefen.eview.R;

/**
 * The user agreement page: PartnersActivity with its own layout and title.
 */
public class AgreementActivity extends PartnersActivity {

	public AgreementActivity() {
		layoutId = R.layout.agreement_layout;
		titleId = R.string.scr_agreement_title;
	}
}
