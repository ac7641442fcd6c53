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
	 * viewId must be a layout resource id; onCreateView inflates it directly. It goes in the
	 * arguments, which the system keeps when it recreates the fragment with the no-argument
	 * constructor.
	 */
	public CamHelpFragment(int viewId) {
		this.viewId = viewId;
		Bundle args = new Bundle();
		args.putInt("viewId", viewId);
		setArguments(args);
	}
	public CamHelpFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewId = getArguments().getInt("viewId");
		// Inflated without attaching; the container only supplies layout params.
		return inflater.inflate(viewId, container, false);
	}

}
