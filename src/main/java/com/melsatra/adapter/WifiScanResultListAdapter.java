/*
 * Backs a list view of Wi-Fi scan results. Each row is inflated from the given layout resource or
 * reused, then filled with the network's SSID, a hidden lock icon and a signal image chosen from
 * the result's level. getView stores the level in the mRssi field and then calls getLevel, which
 * reads it back, so the two must run in that order on one thread. Positions at or past the list
 * end yield null from getView and getItem.
 */
package com.melsatra.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldefen.eview.R;

import java.util.List;

public class WifiScanResultListAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater = null;
	private List<ScanResult> wifiList = null;
	private Context mainContext = null;
	private int    resourceId = 0;
	/**
	 * Integer.MAX_VALUE marks that no reading has been stored yet; getLevel maps it to -1.
	 */
	private int    mRssi      = Integer.MAX_VALUE;
	public WifiScanResultListAdapter (Context context, List<ScanResult> data, int resourceId){
		this.mainContext = context;
		this.wifiList    = data;
		this.resourceId  = resourceId;
		this.layoutInflater     = LayoutInflater.from(mainContext);
	}
	/**
	 * Returns null for a position at or past the list size. Any exception while binding is
	 * printed, and the view is still returned, possibly half filled.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View returnView = null;
		Log.d("ItemAdapter", "getView "+position+" "+convertView+" "+parent);
		if(this.wifiList.size() <= position){
			return null;
		}else{
			if(convertView == null){
				returnView = layoutInflater.inflate(resourceId, null);
			}else{
				returnView = convertView;
			}
			try{
				ScanResult rs = wifiList.get(position);
				Log.d("ItemAdapter", "getView "+returnView.getHeight());
				WifiItem item = new WifiItem();
				item.signal = (ImageView) returnView.findViewById(R.id.wifi_item_signalImage_id);
				item.lock = (ImageView) returnView.findViewById(R.id.wifi_item_lockImage_id);
				item.wifiName = (TextView) returnView.findViewById(R.id.wifi_item_wifiname_id);
				item.wifiName.setText(rs.SSID);
				item.lock.setVisibility(View.INVISIBLE);
				// Kept in a field rather than a local because getLevel takes no argument and reads
				// the level stored here.
				mRssi = rs.level;
				int signalLevel = getLevel(); 
				// Levels 0 and 1 both show the bad icon. A value outside 0 to 3 sets no image, so
				// a reused row keeps its previous one.
				if(signalLevel == 0){
					item.signal.setImageResource(R.drawable.signal_bad);
				} else if (signalLevel == 1) {
					item.signal.setImageResource(R.drawable.signal_bad);
				} else if (signalLevel == 2) {
					item.signal.setImageResource(R.drawable.signal_medium);
				} else if (signalLevel == 3) {
					item.signal.setImageResource(R.drawable.signal_good);
				}
				returnView.setTag(item);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return returnView;
	}

	/**
	 * Buckets the last stored RSSI into 4 levels, 0 to 3, through WifiManager.
	 */
	int getLevel() {
		if(mRssi == Integer.MAX_VALUE){
			return -1;
		}else{
			return WifiManager.calculateSignalLevel(mRssi, 4);
		}
	}
	
	@Override
	public int getCount() {
		return wifiList == null ? 0 : wifiList.size();
	}

	@Override
	public Object getItem(int position) {
		if(this.wifiList.size() <= position){
			return null;
		}else{
			return this.wifiList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an entry when the list changes.
		return position;
	}
	class WifiItem {
		ImageView signal;
		ImageView lock;
		TextView  wifiName;
	}
}
