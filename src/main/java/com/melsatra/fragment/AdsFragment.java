/*
 * Shows a banner ad inside an inflated layout, with a remove-ads control that becomes visible once
 * an ad is received. onCreateView inflates the layout and calls init, which fills the view fields
 * and wires the ad listener and the click handler. Clicking the control turns ads off in the
 * shared app manager and hides the ad container.
 */
package com.melsatra.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.melsatra.manager.NVAppManager;
import com.seldefen.eview.R;

public class AdsFragment extends Fragment{
    View adsView;
    View layout_ad_ll;
    AdView ads;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		adsView = inflater.inflate(R.layout.layout_ads, container, false);
		init(adsView);
		return adsView;
	}
	/**
	 * Must be called after onCreateView, since layout_ad_ll stays null until init runs.
	 */
	public void setVisibility(int visibility) {
		layout_ad_ll.setVisibility(visibility);
	}
	private void init(final View view) {
		ads = (AdView) view.findViewById(R.id.ocam_adView1);
		layout_ad_ll = view.findViewById(R.id.ocam_layout_ad_ll);
		// INVISIBLE keeps the control's layout space, so showing it in onReceiveAd does not shift
		// the layout.
		view.findViewById(R.id.remove_ads).setVisibility(View.INVISIBLE);
		ads.setAdListener(new AdListener() {
			
			@Override
			public void onReceiveAd(Ad arg0) {
				view.findViewById(R.id.remove_ads).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPresentScreen(Ad arg0) {
				
			}
			
			@Override
			public void onLeaveApplication(Ad arg0) {
				
			}
			
			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
				
			}
			
			@Override
			public void onDismissScreen(Ad arg0) {
				
			}
		});
		view.findViewById(R.id.remove_ads).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NVAppManager.getInstance().setShowAds(false);
				// GONE, unlike INVISIBLE, also frees the container's space in the layout.
				view.findViewById(R.id.ocam_layout_ad_ll).setVisibility(View.GONE);
			}
		});
	}

}
