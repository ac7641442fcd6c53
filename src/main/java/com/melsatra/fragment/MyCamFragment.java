/*
 * Shows the user's devices in a pull-to-refresh list and sends each tap to the screen for that
 * kind of device. onCreateView builds an NVDeviceNodeManager subclass whose UI callbacks refresh
 * the adapter and close the pull header. It then wires the title bar, list, ad bar and login-mode
 * buttons, and only after that asks the manager for the owned and local lists. The manager must
 * exist before setEvents runs, because initMycamList hands it to MyDeviceAdapter and reads nodes
 * from it by list position. The public static needRefresh, true at start, triggers one refresh on
 * the next onResume and is then cleared.
 */
package com.melsatra.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.melsatra.AddCameraStep0Activity;
import com.melsatra.AddCameraStep1Activity;
import com.melsatra.AirQualityActivity;
import com.melsatra.GetLocalWiFiListActivity;
import com.melsatra.MySmartDeviceSettingActivity;
import com.melsatra.MySocketActivity;
import com.melsatra.PIRActivity;
import com.melsatra.SmartSwitchActivity;
import com.melsatra.WeatherStationActivity;
import com.melsatra.activity.account.AccountActivity;
import com.melsatra.activity.video.PadVideoActivity;
import com.melsatra.activity.video.PhoneVideoActivity;
import com.melsatra.adapter.MyDeviceAdapter;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceNodeManager;
import com.melsatra.misc.RemoveOwnCameraDialog;
import com.melsatra.misc.WarningDialog;
import com.melsatra.widget.PullToRefreshListView;
import com.seldefen.eview.GCMIntentService;
import com.seldefen.eview.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyCamFragment extends Fragment {
    private static final String TAG = "MycamActivity";
    /**
     * Static, so it keeps its last value (zero at first) until the idle pass queued by
     * measureListViewHeight writes a sixth of the list container height.
     */
    public static int listItemHeight;
    public static boolean needRefresh = true;
    private PullToRefreshListView mycamListView = null;
    private MyDeviceAdapter adapter;
    /**
     * Month-day and 24-hour time, appended to the last-update label each time the pull header
     * closes.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat ( "MM-dd HH:mm");
    TextView topbarRightView, topbarLeftView;
    AdView ads ;
    /**
     * Used only on a tablet for devices that are not smart devices: it receives the tapped node
     * instead of a video activity being launched, and while it is null such taps do nothing.
     */
    PadVideoActivity.onDeviceSelectChangeListener deviceSelectListener;
    View titleView;
    private NVDeviceNodeManager nodeManager = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mycam_main_layout, container, false);
        nodeManager = new NVDeviceNodeManager(getActivity()) {
            @Override
            public void onSuccessUIRefresh(boolean isLocal) {
                // Callbacks can arrive after the fragment is detached, when getString and
                // getActivity no longer work, so every UI step is guarded by isAdded.
                if(MyCamFragment.this.isAdded()) {
                    adapter.notifyDataSetChanged();
                    // A non-local result closes the pull header. Outside login mode the header is
                    // closed after any result, so it can run twice for one call.
                    if (!isLocal) {
                        mycamListView.onRefreshComplete(getString(R.string.pulltorefresh_last_update) + formatter.format(new Date()));
                    }
                    if(!NVAppManager.getInstance().isLoginMode(getActivity())){
                        mycamListView.onRefreshComplete(getString(R.string.pulltorefresh_last_update)+ formatter.format(new Date()));
                    }
                }
            }
            
            @Override
            public void onErrorUIRefresh(NVAPIException e) {
                if(MyCamFragment.this.isAdded()) {
                    // The header is closed on error too, so the spinner does not stay after the
                    // warning dialog.
                    new WarningDialog(getActivity(), e).show();
                    mycamListView.onRefreshComplete(getString(R.string.pulltorefresh_last_update) + formatter.format(new Date()));
                }
            }
    
            @Override
            public void onRequestStartUIRefresh() {}
        };
        // Order matters: setEvents finds the title and top bar views and creates the list and
        // adapter, which setNoLoginModeView, hiddenAdsAndTitleView, setListViewAddDeviceView and
        // the manager callbacks all use. The refresh is requested only once the adapter exists.
        setEvents(view);
        measureListViewHeight(view);
        setNoLoginModeView();
        setAds(view);
        hiddenAdsAndTitleView(NVAppManager.getInstance().isPad(), view);
        nodeManager.refreshOwnedAndLocalList();
        setListViewAddDeviceView(inflater);
        return view;
    }
    
    /**
     * Despite the parameter name, true hides both the ad bar and the title, and false shows the
     * title, and the ad bar too while ads are shown.
     */
    public void hiddenAdsAndTitleView(boolean isShow , View view) {
        // When ads are off, the false branch leaves the ad bar as setEvents left it, which is
        // GONE.
        if (isShow) {
            view.findViewById(R.id.ocam_layout_ad_ll).setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        } else {
            if (NVAppManager.getInstance().isShowAds()) {
                view.findViewById(R.id.ocam_layout_ad_ll).setVisibility(View.VISIBLE);
            }
            titleView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * On a tablet this must be set, or taps on camera rows have no effect.
     */
    public void  setOnDeviceSelectChangeListener (PadVideoActivity.onDeviceSelectChangeListener listener) {
        this.deviceSelectListener = listener;
    }

    private void measureListViewHeight(final View view) {
        // Once layout is done, size list items to a sixth of the list area
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            public boolean queueIdle() {
                // The idle handler runs after the first layout pass, so getHeight is real by then.
                // For example, a 600 px container gives rows of 100 px.
                listItemHeight = view.findViewById(R.id.mycam_listview_parent_fl).getHeight()/6;

                Log.i(TAG, "listView height: " + listItemHeight);
                // Returning false removes the handler, so the height is measured once per
                // onCreateView.
                return false;
            }
        });
    }
    
    /**
     * Tablet only: an add-device footer row whose icon and button both go to addDeviceClickListener.
     */
    private void setListViewAddDeviceView(LayoutInflater inflater) {
        // The phone layout has no footer row.
        if (NVAppManager.getInstance().isPad()) {
            View view = inflater.inflate(R.layout.add_device_item, null);
            mycamListView.addFooterView(view);
            view.findViewById(R.id.add_device_icon).setOnClickListener(addDeviceClickListener);
            view.findViewById(R.id.add_device_btn).setOnClickListener(addDeviceClickListener);
        }
    }
     
    public void setEvents(final View view) {
        titleView = view.findViewById(R.id.title);
        
        topbarRightView = (TextView) view.findViewById(R.id.navbar_next_button_tv);
        topbarLeftView = (TextView) view.findViewById(R.id.navbar_back_button_tv);
        // The left button stays hidden until setNoLoginModeView decides whether it shows.
        topbarLeftView.setVisibility(View.INVISIBLE);
        topbarRightView.setText(R.string.navbar_button_add_str);
        // Outside login mode setNoLoginModeView replaces this listener with one that does the same
        // thing.
        topbarRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCamera();
            }
        });
        
        // initMycamList needs nodeManager, which onCreateView creates before calling setEvents.
        initMycamList(view);
        
        // Initial ad bar visibility follows NVAppManager's stored choice. hiddenAdsAndTitleView,
        // called later, hides it on a tablet.
        if(NVAppManager.getInstance().isShowAds()){
            view.findViewById(R.id.ocam_layout_ad_ll).setVisibility(View.VISIBLE);
        }else
            view.findViewById(R.id.ocam_layout_ad_ll).setVisibility(View.GONE);
    }

    private void setAds(final View view) {
        // The remove-ads button starts INVISIBLE and appears only in onReceiveAd, so it is offered
        // only while an ad has loaded.
        ads = (AdView)view.findViewById(R.id.ocam_adView1);
        view.findViewById(R.id.remove_ads).setVisibility(View.INVISIBLE);
        ads.setAdListener(new AdListener() {
            @Override
            public void onDismissScreen(Ad ad) {}
            @Override
            public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {}
            @Override
            public void onLeaveApplication(Ad ad) {}
            @Override
            public void onPresentScreen(Ad ad) {}
            @Override
            public void onReceiveAd(Ad ad) {
                view.findViewById(R.id.remove_ads).setVisibility(View.VISIBLE);
            }
        });
        view.findViewById(R.id.remove_ads).setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the flag off in NVAppManager keeps the bar hidden in later setEvents and
                // hiddenAdsAndTitleView calls. The next line hides it now.
                NVAppManager.getInstance().setShowAds(false);
                view.findViewById(R.id.ocam_layout_ad_ll).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Both branches open AddCameraStep1Activity with the same slide-in animation. Only the "key
     * add mode" extra differs: 12 in login mode, 13 otherwise.
     */
    private void addCamera() {
        if (NVAppManager.getInstance().isLoginMode(getActivity())) {
            Intent netvueCamera = new Intent(getActivity(), AddCameraStep1Activity.class);
            netvueCamera.putExtra("key add mode", 12);
            startActivity(netvueCamera);
            getActivity().overridePendingTransition(R.anim.in_right2left, R.anim.out_right2left);
        } else {
            Intent netvueCamera = new Intent(getActivity(), AddCameraStep1Activity.class);
            netvueCamera.putExtra("key add mode", 13);
            startActivity(netvueCamera);
            getActivity().overridePendingTransition(R.anim.in_right2left, R.anim.out_right2left);
        }
    }

    /**
     * Runs after setEvents, because it uses the top bar views. Outside login mode both Add and
     * Login are shown; in login mode the Login button is hidden.
     */
    private void setNoLoginModeView(){
        if(!NVAppManager.getInstance().isLoginMode(getActivity()) ) {
            topbarRightView.setVisibility(View.VISIBLE);
            topbarRightView.setText(getActivity().getString(R.string.add));
            topbarRightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCamera();
                }
            });
            topbarLeftView.setVisibility(View.VISIBLE);
        } else {
            topbarLeftView.setVisibility(View.INVISIBLE);
        }

        // Text, colour and listener are set in both modes, so the Login button is ready whenever
        // it is shown.
        topbarLeftView.setText(getActivity().getString(R.string.button_login_str));
        topbarLeftView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        topbarLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLogin(getActivity());
            }
        });
}
    
    /**
     * Static, so any activity can show it. The which index follows the order of the string array:
     * 0 starts musicConfigWifi and 1 starts qrcodeConfigWifi, so reordering the labels means
     * changing the cases too.
     */
    public static void showWifiConfigView(final Activity activity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.wifi_config))
                .setItems(new String[]{activity.getString(R.string.addcam_step3_configue_select4), activity.getString(R.string.addcam_step3_configue_select3)}, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case 0:
                                    GetLocalWiFiListActivity.musicConfigWifi(activity);
                                    break;
                                case 1:
                                    GetLocalWiFiListActivity.qrcodeConfigWifi(activity);
                                    break;
                                }
                            }
                        }).setNegativeButton(activity.getString(R.string.cancel_str), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * finish only marks the caller for closing, so startActivity on it still works afterwards.
     * isNeedLogin is set before the launch so AccountActivity sees it when it starts.
     */
    public static void gotoLogin(Activity activity) {
        activity.finish();
        AccountActivity.isNeedLogin = true;
        Intent it = new Intent(activity, AccountActivity.class);
        it.putExtra("account_mode", 12);
        activity.startActivity(it);
    }
    
    /**
     * A field initializer, so it exists before onCreateView calls setListViewAddDeviceView. In
     * login mode it opens AddCameraStep0Activity with no extras; otherwise it opens
     * AddCameraStep1Activity with mode 13, as addCamera does.
     */
    View.OnClickListener addDeviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.add_device_btn:
            case R.id.add_device_icon:
                if (NVAppManager.getInstance().isLoginMode(getActivity()))
                    getActivity().startActivity(new Intent(getActivity(), AddCameraStep0Activity.class));
                else {
                    Intent netvueCamera = new Intent(getActivity(), AddCameraStep1Activity.class);
                    netvueCamera.putExtra("key add mode", 13);
                    getActivity().overridePendingTransition(R.anim.in_right2left, R.anim.out_right2left);
                    startActivity(netvueCamera);
                }
                break;
            }
        }
    };
    
    public void initMycamList(final View view) {
        // Any exception while wiring is only printed, which can leave the list partly set up.
        try {
            mycamListView = (PullToRefreshListView) view.findViewById(R.id.mycam_listview_id);
            mycamListView.setDividerHeight(0);
            adapter = new MyDeviceAdapter(getActivity(), nodeManager);
            mycamListView.setAdapter(adapter);
            mycamListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Wi-Fi state is read again on every pull and handed to the adapter before the
                    // lists reload.
                    WifiManager manager = (WifiManager) getActivity().getSystemService(
                            Context.WIFI_SERVICE);
                    adapter.isWifiEnabled = manager.isWifiEnabled();
                    nodeManager.refreshOwnedAndLocalList();
                }

            });
            
            mycamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
                    // Position 0 is the pull-to-refresh header, so node rows are offset by one: a
                    // tap on position 3 reads nodeManager.get(2).
                    if(position == 0)
                        return ;
                    NVDeviceNode node = null;
                    try {
                        // If get throws, for example because a stale index no longer exists, the
                        // stack trace is printed and the tap is ignored.
                        node = nodeManager.get(position-1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (node != null) {
                        // The current node and the invokeFromMycameraList flag are set before any
                        // launch, so whichever screen opens can find them.
                        NVAppManager.getInstance().setCurrentDeviceNode(node, true);
                        MySmartDeviceSettingActivity.invokeFromMycameraList = true;
                        // Smart devices are told apart by their serial number prefix
                        if (node.serialNumber.startsWith("2003")) {
                            Intent intent = new Intent(getActivity(), PIRActivity.class);
                            getActivity().startActivity(intent);
                        } else if (node.serialNumber.startsWith("2000")) {
                            Intent intent = new Intent(getActivity(), SmartSwitchActivity.class);
                            getActivity().startActivity(intent);
                        } else if (node.serialNumber.startsWith("2001")) {
                            Intent intent = new Intent(getActivity(), WeatherStationActivity.class);
                            getActivity().startActivity(intent);
                        } else if (node.serialNumber.startsWith("2002")) {
                            Intent intent = new Intent(getActivity(), AirQualityActivity.class);
                            getActivity().startActivity(intent);
                        } else if (node.serialNumber.startsWith("0300")) {
                            Intent intent = new Intent(getActivity(), MySocketActivity.class);
                            getActivity().startActivity(intent);
                        } else if (NVAppManager.getInstance().isPad()) {
                            if (deviceSelectListener != null) {
                                deviceSelectListener.onDeviceSelectChange(node, true);
                            }
                        } else{
                            Intent intent = new Intent(getActivity(), PhoneVideoActivity.class);
                            intent.putExtra("key_mode", 12);
                            getActivity().startActivity(intent);
                        }
                    }
                }
            });
            
            mycamListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // A long press on the header returns false, so the press is not consumed.
                    if(position == 0)
                        return false;
                    NVDeviceNode node = null;
                    try {
                        node = nodeManager.get(position-1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }    
                    // A node that fails to load still consumes the press, so no short click
                    // follows.
                    if (node == null) return true;
                    // Only nodes with a non-blank serverAddr can be removed. The dialog gets the
                    // node index, position minus one, along with the adapter and manager.
                    if (node.serverAddr != null && !node.serverAddr.trim().equals("")) {
                        RemoveOwnCameraDialog dialog = new RemoveOwnCameraDialog(getActivity(), mycamListView);
                        dialog.setDialog(adapter, position - 1, nodeManager).show();
                        Log.d("DEBUG", " On long click " + " " + position + " " + id + " " + parent.toString() + " " + itemView.toString());
                        return true;
                    } else {
                        // A local camera gets an error dialog instead, and the press is left
                        // unconsumed.
                        NVBusinessUtilA.getErrorAlertDialogWithMessage(getResources().getString(R.string.err_local_camera_delete), getActivity()).show();
                    }
                    return false;
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 2 reports a Wi-Fi setup result when the extra type is 1. Success shows a toast;
        // failure shows the returned errorMsg, or a default message if there is none.
        switch (requestCode) {
            case 2 :
                if (resultCode == Activity.RESULT_OK) {
                    int type = intent.getIntExtra("type", 0);
                    if (type == 1) {
                        boolean status = intent.getBooleanExtra("status", false);
                        String emsg = intent.getStringExtra("errorMsg");
                        if(status)
                            Toast.makeText(getActivity(), getResources().getString(R.string.succ_str), Toast.LENGTH_SHORT).show();
                        else {
                            if(emsg!= null)
                                NVBusinessUtilA.getErrorAlertDialogWithMessage(emsg, getActivity()).show();
                            else
                                NVBusinessUtilA.getErrorAlertDialogWithMessage(getResources().getString(R.string.setting_config_wifi_err), getActivity()).show();
                        }
                    }
                }
                break;
            case 5:
                if(resultCode ==  Activity.RESULT_OK){
                    // Request 5 starts GCM registration only on RESULT_OK. super runs for every
                    // request code afterwards.
                    GCMIntentService.startGCM(getActivity());
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onResume() {
        // The flag is consumed once: it is cleared even when the list is null, so no refresh is
        // retried later.
        if (needRefresh) {
            if (mycamListView != null)
                mycamListView.clickRefresh();
            needRefresh = false;
            Log.w("Refresh", "Refresh........");
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops any refresh in progress and closes the header, so the list is not left spinning
        // when the fragment comes back.
        nodeManager.stopRefresh();
        if (mycamListView != null)
            mycamListView.onRefreshComplete(getString(R.string.pulltorefresh_last_update)+ formatter.format(new Date()));
        super.onPause();
    }
}
