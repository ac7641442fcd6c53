package com.melsatra.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("ValidFragment")
public class CamHelpFragment extends Fragment {
	int viewId;
	/**
	 * viewId must be a layout resource id; onCreateView inflates it directly.
	 */
	public CamHelpFragment(int viewId) {
		this.viewId = viewId;
	}
	public CamHelpFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; the container only supplies layout params.
		return inflater.inflate(viewId, container, false);
	}

}
