/*
 * Shows a pull-to-refresh list of shared devices held by an NVDeviceNodeManager, with an optional
 * ad banner above it. onCreateView inflates the layout and wires the banner and its remove-ads
 * button. initCameraList then creates the manager and its adapter, and the manager's UI callbacks
 * redraw the adapter and close the list's refresh header. A pull on the list, or a resume while
 * needRefresh is set, triggers a refresh, and onStop halts the manager's refresh. Tapping a row
 * opens a device screen picked by serial prefix; other devices notify deviceSelectListener on a
 * tablet or start PhoneVideoActivity on a phone, and a long press opens a removal dialog.
 */
package com.melsatra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.melsatra.AirQualityActivity;
import com.melsatra.MySmartDeviceSettingActivity;
import com.melsatra.PIRActivity;
import com.melsatra.SmartSwitchActivity;
import com.melsatra.WeatherStationActivity;
import com.melsatra.activity.video.PadVideoActivity;
import com.melsatra.activity.video.PhoneVideoActivity;
import com.melsatra.adapter.ShareDeviceAdapter;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceNodeManager;
import com.melsatra.misc.RemoveFriendCameraDialog;
import com.melsatra.misc.WarningDialog;
import com.melsatra.widget.PullToRefreshListView;
import com.seldefen.eview.GCMIntentService;
import com.seldefen.eview.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FriendCamFragment extends Fragment {
    private PullToRefreshListView myviewListView = null;
    /**
     * Formats the time appended to the last-update text of the refresh header, as month-day and
     * 24-hour hour:minute.
     */
    private SimpleDateFormat      formatter      = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Set from outside through setOnDeviceSelectChangeListener and read only on a tablet; while it
     * is null, a tablet tap on such a device only logs.
     */
    PadVideoActivity.onDeviceSelectChangeListener deviceSelectListener;
    /**
     * Static, so every instance shares one flag; onResume triggers one list refresh while it is
     * true and then clears it, so another refresh needs other code to set it again.
     */
    public static boolean needRefresh = true;
    private ShareDeviceAdapter    adapter;
   

    /**
     * Replaced on each initCameraList call; the refresh listener, the item click handlers and
     * onStop read this field when they run, so they use whichever manager was created last.
     */
    NVDeviceNodeManager deviceNodeManager;
    View titleView ;
    
    AdView ads;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myview_main_layout,
                container, false);
        view.findViewById(R.id.navbar_back_button_tv).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.navbar_next_button_tv).setVisibility(View.INVISIBLE);
        titleView = view.findViewById(R.id.title);
        setAds(view);
        // On a tablet, hiddenAdsAndTitleView runs after this and hides the same container anyway.
        if(NVAppManager.getInstance().isShowAds() ){
        view.findViewById(R.id.ocam_layout_ad_ll).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.ocam_layout_ad_ll).setVisibility(View.GONE);
        }
        
        initCameraList(view);
        // isPad is passed as isShow. True hides the title and the ad container, and false shows
        // the title and leaves the ad container as isShowAds set it.
        hiddenAdsAndTitleView(NVAppManager.getInstance().isPad(), view);
        initCameraList(view);
        return view;
    }

    /**
     * Needs titleView already assigned, as onCreateView does before calling this. A true argument
     * hides the title and the ad container, and false makes the title visible, and the ad
     * container too while ads are shown.
     */
    public void hiddenAdsAndTitleView(boolean isShow,View view){
        if(isShow) {
            titleView.setVisibility(View.GONE);
            view.findViewById(R.id.ocam_layout_ad_ll).setVisibility(View.GONE);
        }else{
            titleView.setVisibility(View.VISIBLE);
            if (NVAppManager.getInstance().isShowAds()) {
                view.findViewById(R.id.ocam_layout_ad_ll).setVisibility(View.VISIBLE);
            }
            }
    }
    
    
    
    /**
     * Keeps the remove-ads button invisible until the banner reports a received ad. Tapping it
     * turns ads off app-wide through NVAppManager and hides the container at once, and later
     * onCreateView calls read that setting through isShowAds.
     */
    private void setAds(final View view) {
        ads  = (AdView)view.findViewById(R.id.ocam_adView1);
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
            public void onClick(View arg0) {
                NVAppManager.getInstance().setShowAds(false);
                view.findViewById(R.id.ocam_layout_ad_ll).setVisibility(View.GONE);
            }
        });
    }



    public void setOnDeviceSelectChangeListener(
            PadVideoActivity.onDeviceSelectChangeListener deviceSelectListener) {
        this.deviceSelectListener = deviceSelectListener;
    }
    
    /**
     * Pulling the list asks the manager to reload the shared devices; completion comes back
     * through the manager's UI callbacks, which close the refresh header.
     */
    private PullToRefreshListView.OnRefreshListener listener = new PullToRefreshListView.OnRefreshListener() {
        public void onRefresh() {
                deviceNodeManager.refreshSharedList();
        }
    };
    
    
    
    public void initCameraList(View view){
        try {
            myviewListView = (PullToRefreshListView) view.findViewById(R.id.myview_listview_id);
            myviewListView.setDividerHeight(0);            
            myviewListView.setOnRefreshListener(listener);
            // These callbacks use adapter, which is created just after the manager, so a refresh
            // must not report back before that assignment.
            deviceNodeManager = new NVDeviceNodeManager(getActivity()) {
                @Override
                public void onRequestStartUIRefresh() {                    
                }
                
                @Override
                public void onSuccessUIRefresh(boolean isLocal) {
                    adapter.notifyDataSetChanged();
                    // A local result only redraws the rows; a non-local result also closes the
                    // refresh header with the current time.
                    if (!isLocal) {
                        myviewListView.onRefreshComplete(getString(R.string.pulltorefresh_last_update) + formatter.format(new Date()));
                    }
                }
                
                @Override
                public void onErrorUIRefresh(NVAPIException exception) {
                    // Errors show a warning dialog and still close the refresh header, so the
                    // header does not stay in its refreshing state after a failure.
                    new WarningDialog(getActivity(), exception).show();
                    myviewListView.onRefreshComplete(getString(R.string.pulltorefresh_last_update) + formatter.format(new Date()));
                }
            };
           
            
            adapter = new ShareDeviceAdapter(getActivity(),deviceNodeManager);
            myviewListView.setAdapter(adapter);
            
            myviewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row 0 is ignored and other rows shift down by one to index the manager, so
                    // tapping row 3 selects device 2; a null node does nothing.
                    if (position != 0) {
                        NVDeviceNode deviceNode = deviceNodeManager.get(position - 1);
                        if (deviceNode != null) {
                            // The node is stored as the app's current device before any screen
                            // starts; the intents below carry no device of their own.
                            NVAppManager.getInstance().setCurrentDeviceNode(deviceNode, false);
                            MySmartDeviceSettingActivity.invokeFromMycameraList = false;
                            // The serial number prefix selects the screen for the device type
                            if (deviceNode.serialNumber.startsWith("2003")) {
                            	Intent intent = new Intent(getActivity(), PIRActivity.class);
           	                getActivity().startActivity(intent);
                            } else if (deviceNode.serialNumber.startsWith("2000")) {
                            	Intent intent = new Intent(getActivity(), SmartSwitchActivity.class);
           	                getActivity().startActivity(intent);
                            } else if (deviceNode.serialNumber.startsWith("2001")) {
                            	Intent intent = new Intent(getActivity(), WeatherStationActivity.class);
           	                getActivity().startActivity(intent);
                            } else if (deviceNode.serialNumber.startsWith("2002")) {
                            	Intent intent = new Intent(getActivity(), AirQualityActivity.class);
           	                getActivity().startActivity(intent);
                            } else {
                            	
                            
                            //判断是否是Pad
                            if(NVAppManager.getInstance().isPad()){
                                // On a tablet the selection goes to the listener, with false as
                                // its second argument, instead of starting an activity.
                                if(deviceSelectListener!=null){
                                    deviceSelectListener.onDeviceSelectChange(deviceNode,false);
                                }
                            }else{
                                Intent intent = new Intent(getActivity(), PhoneVideoActivity.class);
                                intent.putExtra("key_mode", 13);
                                    getActivity().startActivity(intent);
                                }
                            
                            Log.d("DEBUG", " On click  " + position + " " + id + " " + parent.toString() + " " + view.toString());
                            }
                        }
                    }
                }
            });
            // Returning false for row 0 leaves the event unconsumed. Every other row returns true,
            // even when no node is found and no dialog opens.
            myviewListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        return false;
                    } else {
                        NVDeviceNode deviceNode = deviceNodeManager.get(position - 1);
                            if (deviceNode != null) {
                                // The dialog gets the adapter, the manager and the zero-based
                                // device index, using the same position-minus-one mapping as a
                                // tap.
                                new RemoveFriendCameraDialog(getActivity(), myviewListView).setDialog(adapter, position - 1, deviceNodeManager).show();
                              
                            }
                    }                    
                    return true;
                }
            });
        } catch (Exception e){
            // Any failure while wiring the list is only printed, so onCreateView still returns its
            // view.
            e.printStackTrace();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only request code 5 is handled; a RESULT_OK result calls GCMIntentService.startGCM, as
    	// long as the fragment still has an activity.
    	switch(requestCode) {
    		case 5:
    	        if(resultCode == Activity.RESULT_OK){
    	            if(getActivity()!=null)
    	              GCMIntentService.startGCM(getActivity());
    	        }
    			break;
    	}
    }
    @Override
    public void onResume() {
        if (needRefresh) {
            
            if (myviewListView != null) {
                myviewListView.clickRefresh();
            }
            needRefresh =false;
        }
        super.onResume();
    }
    
    @Override
    public void onPause() {
        if (myviewListView != null) {
            // Leaving the screen closes any open refresh header, stamping it with the current
            // time.
            myviewListView.onRefreshComplete(getString(R.string.pulltorefresh_last_update) + formatter.format(new Date()));
        }
        super.onPause();
    }
    @Override
    public void onStop() {
        // Halts the manager's refreshing whenever the fragment stops; onResume triggers a refresh
        // again only while needRefresh is true.
        deviceNodeManager.stopRefresh();
        super.onStop();
    }
    
}
