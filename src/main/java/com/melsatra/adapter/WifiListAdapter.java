/*
 * Shows the Wi-Fi networks a camera reports, one row each. A row has the network name, a lock for
 * secured networks, a signal-strength icon and a marker on the network the device is joined to.
 * The list given at construction is kept, and refreshWifiList replaces its contents in place, so
 * the caller's list object changes too.
 */
package com.melsatra.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamWiFi;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.seldefen.eview.R;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater = null;
    private List<NVCameraPluginParamWiFi> wifiList = null;
    private Context mainContext = null;
    /**
     * Row layout to inflate. It must contain the four view ids looked up in getView.
     */
    private int resourceId = 0;
    /**
     * Device whose current SSID marks the joined network.
     */
    private NVDeviceNode device;

    public WifiListAdapter(
        Context context,
        List<NVCameraPluginParamWiFi> wifiList, 
        int resourceId, 
        NVDeviceNode node
         ) {
        this.mainContext = context;
        this.wifiList = wifiList;
        this.resourceId = resourceId;
        this.device = node;
        this.layoutInflater = LayoutInflater.from(mainContext);

    }

    public void refreshWifiList(List<NVCameraPluginParamWiFi> wifis) {
        // Clears and refills the same list object, so getData and the caller's reference both see
        // the new entries.
        wifiList.clear();
        wifiList.addAll(wifis);
        notifyDataSetChanged();
    }
    
    public List<NVCameraPluginParamWiFi> getData() {
        return wifiList;
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Wi-Fi entry, or null past the list end.
        return (wifiList.size() <= position) ? null : wifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row view lookups, built fresh on each bind and stored as the view tag.
     */
    class WifiItem {
        ImageView signal;
        ImageView lock;
        TextView wifiState;
        TextView wifiName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("ItemAdapter", "getView " + position + " " + convertView + " " + parent);

        // A position at or past the end yields null.
        if (wifiList.size() <= position) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            // Recycled views are reused, but their children are looked up again on every bind.
            view = layoutInflater.inflate(resourceId, null);
        }

        // Errors while binding are printed, and the view is returned as far as it got.
        try {
            Log.d("ItemAdapter", "getView " + view.getHeight());
            
            WifiItem item = new WifiItem();
            item.signal = (ImageView) view.findViewById(R.id.wifi_item_signalImage_id);
            item.lock = (ImageView) view.findViewById(R.id.wifi_item_lockImage_id);
            item.wifiName = (TextView) view.findViewById(R.id.wifi_item_wifiname_id);
            item.wifiName.setText(wifiList.get(position).ssid);
            item.wifiState = (TextView) view.findViewById(R.id.wifi_item_state);
            
            // The joined marker shows only when the device has an SSID that equals this network's
            // SSID after trimming both; e.g. " Home" matches "Home".
            if(device.wifiSSID == null) {
                item.wifiState.setVisibility(View.GONE);
            } else if(wifiList.get(position).ssid.trim().equals(device.wifiSSID.trim())) {
                item.wifiState.setVisibility(View.VISIBLE);
            } else {
                item.wifiState.setVisibility(View.GONE);
            }
            
            // A missing encryption type counts as secured, so the lock shows. Only OPEN hides it,
            // and INVISIBLE keeps its space.
            if (wifiList.get(position).cryptType == null) {
                item.lock.setVisibility(View.VISIBLE);
            } else if(wifiList.get(position).cryptType.equals(NVCameraPluginParamWiFi.NVCameraWiFiCryptType.OPEN)) {
                item.lock.setVisibility(View.INVISIBLE);
            } else {
                item.lock.setVisibility(View.VISIBLE);
            }
            
            // level is bucketed: below 33 is bad, 33 to 65 medium, 66 and up good; e.g. 50 shows
            // medium.
            int signal = wifiList.get(position).level;
            if (signal < 33) {
                item.signal.setImageResource(R.drawable.signal_bad);
            } else if (signal < 66) {
                item.signal.setImageResource(R.drawable.signal_medium);
            } else {
                item.signal.setImageResource(R.drawable.signal_good);
            }

            view.setTag(item);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
