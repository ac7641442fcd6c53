/*
 * Shows the motion events of the device node selected in the app manager, with pull-to-refresh,
 * load-more, a delete mode and a notice popup that can be turned off. The shared event manager
 * singleton does the fetching and deleting. It is initialised with this screen's handler, which
 * receives its REQUEST_* messages, pushes the manager's data into the adapter, stops the list's
 * refresh and load-more indicators and opens or closes the progress dialog. List actions only call
 * reset, next or delete on the manager and set isListViewRefresh, which decides whether the next
 * prepare message shows a blocking dialog.
 */
package com.melsatra;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.adapter.DeviceEventListAdapter;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NetViewApp;
import com.melsatra.application.NVAppConfig;
import com.melsatra.aws.android.AmazonClientManager;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceEventManager;
import com.melsatra.widget.PullListView;
import com.seldefen.eview.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoveListActivity extends NVBaseActivity {

    private static final String TAG      = "movelist";

    /**
     * Key in the app's JSON key-value config. Once the hide button stores false under it,
     * setEvents no longer builds the notice popup.
     */
    private String              SHOW_NOTICE = "movelistactivity_show_notice";
    private MoveListActivity    mainActivity = null;
    ProgressDialog              pd;
    /**
     * Static, so one client manager, built from the saved AWS credentials, is kept across
     * instances of this screen and is handed to both the event manager and the adapter.
     */
    public static AmazonClientManager clientManager = null;
    DeviceEventListAdapter      mAdapter = null;
    private PullListView        moveListView = null;
    private NVDeviceNode        cameraNode;

    public boolean              isEditing = false;
    private TextView            editView;
    View                        loadingView;
    /**
     * True when the request came from the pull list's own refresh or load-more gesture, which has
     * its own indicator, so REQUEST_PREPARE skips the progress dialog; false for the first load,
     * the more button and deletes.
     */
    boolean                     isListViewRefresh = false;
    private PopupWindow         noticeWindow;

    /**
     * Built on the main thread, so it runs on the main looper and can touch views; it is given to
     * the event manager in onCreate and again in onRestart.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case NVDeviceEventManager.REQUEST_ERROR:
                dismissProgressDialog();
                moveListView.stopRefresh();
                moveListView.stopLoadMore();
                // Error messages carry the API exception in obj; it is turned into user text and
                // shown in an alert after both list indicators are stopped.
                NVAPIException e = (NVAPIException) msg.obj;
                String errorString = NVBusinessUtilA.getAPIReturnMessage(e, mainActivity);
                NVBusinessUtilA.getErrorAlertDialogWithMessage(errorString,mainActivity).show();
                break;
            case NVDeviceEventManager.REQUEST_PREPARE:
                if(!isListViewRefresh){
                    showDialog();
                }
                break;
            case NVDeviceEventManager.REQUEST_DELETE_SUCCESS:
                // After a delete the adapter is refilled from the manager's current data rather
                // than from its own delete list.
                mAdapter.notifyDataSetChanged(NVDeviceEventManager.getinstance().getData());
                dismissProgressDialog();
                break;
            case NVDeviceEventManager.REQUEST_LIST_SUCCESS:
                List<NVDeviceEvent> data = NVDeviceEventManager.getinstance().getData();
                mAdapter.notifyDataSetChanged(data);
                moveListView.stopRefresh();
                moveListView.stopLoadMore();
                dismissProgressDialog();
                break;
            default :
                break;
            }
            // Runs after every message, including unknown ones, so the empty view always follows
            // the adapter's current contents.
            showEmptyView();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        setContentView(R.layout.movelist_main_layout);

        cameraNode = NVAppManager.getInstance().getCurrentDeviceNode();

        // Without a selected device there is nothing to list, and the init call and setEvents
        // would dereference cameraNode, so the screen closes before anything is built.
        if (cameraNode == null) {
            finish();
            return;
        }

        if(clientManager == null){
            clientManager = new AmazonClientManager(NVBusinessUtilA.getAWSCredentialSP(mainActivity));
        }
        pd = new ProgressDialog(mainActivity);
        // Binds the manager to this device id and this handler; it must come before the reset
        // below, so that replies reach this screen.
        NVDeviceEventManager.getinstance().init(handler, clientManager, NetViewApp.getPool(), cameraNode.deviceID);

        // Only warns when external storage is not mounted; the list still loads.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            NVBusinessUtilA.getNoticeAlertDialogWithMessage(R.string.error_sd_unmounted_str,mainActivity).show();

        }

        setEvents();
        // Clearing the flag first makes the initial load show the progress dialog; reset is the
        // call used here for every full reload.
        isListViewRefresh = false;
        NVDeviceEventManager.getinstance().reset();
    }

    private void showEmptyView() {
        // An empty adapter shows the loading layout; any events hide it.
        if (mAdapter.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
            showMoreButtonView(true);
        } else {
            loadingView.setVisibility(View.GONE);
            showMoreButtonView(false);
        }
    }

    private void showMoreButtonView(boolean isShow) {
        if (isShow) {
            findViewById(R.id.more_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.progressBar1).setVisibility(View.GONE);
        } else {
            findViewById(R.id.more_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.progressBar1).setVisibility(View.GONE);
        }
    }

    private void showDialog(){
        // Each prepare builds and shows a new dialog and replaces pd; the one created in onCreate
        // is not shown anywhere.
        pd = NVBusinessUtilA.getProgressDialogWithMessage(null, mainActivity);
        pd.show();
    }

    private void dismissProgressDialog(){
        // Errors from cancel are ignored, so a reply that arrives while the screen is closing
        // cannot crash it.
        try {
            if(pd!=null && pd.isShowing()){
                pd.cancel();
            }
        } catch (Exception e) {
        }

    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.more_btn:
                // The more button reloads from the start, with the blocking dialog because the
                // flag is cleared.
                NVDeviceEventManager.getinstance().reset();
                isListViewRefresh = false;
                break;
            case R.id.navbar_next_button_tv:
                // The first tap enters delete mode and relabels the button as done. The second tap
                // leaves delete mode and sends the checked events to the manager only if there are
                // any, with the dialog shown for that request.
                if (isEditing) {
                    isEditing = !isEditing;
                    editView.setText(R.string.navbar_button_delete_str);
                    mAdapter.setDeleteMode(false);
                    List<NVDeviceEvent> deleteList = mAdapter.getDeleteList();
                    if (!deleteList.isEmpty()) {
                        NVDeviceEventManager.getinstance().delete(deleteList);
                        isListViewRefresh = false;
                    }
                } else {
                    isEditing = !isEditing;
                    mAdapter.setDeleteMode(true);
                    editView.setText(R.string.navbar_button_done_str);
                }
                break;
            default:
                break;
            }

        }
    };

    public void setEvents() {
        moveListView = (PullListView) findViewById(R.id.movelist_listview_id);
        editView = (TextView) findViewById(R.id.navbar_next_button_tv);
        editView.setText(R.string.navbar_button_delete_str);
        TextView text = (TextView) findViewById(R.id.navbar_label_tv);
        text.setText(R.string.navbar_label_motion_str);
        loadingView = findViewById(R.id.movelist_loading_ll);
        findViewById(R.id.more_btn).setOnClickListener(onClickListener);
        editView.setOnClickListener(onClickListener);
        // Enables the footer's load-more, which triggers onLoadMore below.
        moveListView.setPullLoadEnable(true);
        moveListView.setXListViewListener(new PullListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                NVDeviceEventManager.getinstance().reset();
                isListViewRefresh = true;
            }

            @Override
            public void onLoadMore() {
                // next asks the manager for more events; the flag suppresses the dialog because
                // the footer shows its own progress.
                NVDeviceEventManager.getinstance().next();
                isListViewRefresh = true;
            }
        });

        View back = findViewById(R.id.navbar_back_button_tv);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.finish();
            }
        });
        mAdapter = new DeviceEventListAdapter(this,cameraNode,clientManager);
        mAdapter.setDeleteMode(false);
        moveListView.setAdapter(mAdapter);
        moveListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Every scroll callback sets the adapter's isRefreshImage flag.
                mAdapter.isRefreshImage = true;
            }
        });

        moveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(isEditing){
                    CheckBox cb = (CheckBox) view.findViewById(R.id.movelist_item_cb);
                    cb.setChecked(!cb.isChecked());
                    // List positions are one ahead of the adapter data, so position - 1 is the data
                    // index.
                    mAdapter.setCheckBoxCheck(position - 1);
                } else {
                    // Outside delete mode the tapped event becomes the manager's current one, and
                    // its picture path is IMAGE_PATH + lowercase username + "/" + serial + "/" +
                    // param + ".jpg". For user "Ann", serial "S1" and param "123" this gives
                    // IMAGE_PATH + "ann/S1/123.jpg". The path and the file name "123.jpg" go to
                    // CaptureShareActivity.
                    NVDeviceEventManager.getinstance().setCurrShowEvent(mAdapter.getData().get(position - 1));
                    Intent intent = new Intent(mainActivity, CaptureShareActivity.class);
                    NVUserCredential u = NVRestFactory.getKeyManager().loadUserCredential();
                    String localPath= NVAppConfig.IMAGE_PATH+u.username.toLowerCase()+"/"+ cameraNode.serialNumber+"/"+mAdapter.getData().get(position-1).param+".jpg";
                    intent.putExtra("imagepath",localPath);
                    intent.putExtra("imagename",mAdapter.getData().get(position-1).param+".jpg");
                    mainActivity.startActivity(intent);
                }


            }
        });
        
        // Defaults to showing the notice. A missing key makes getBoolean throw, and the catch
        // keeps it true, so only a stored false hides it.
        boolean showNotice = true;
        try {
            JSONObject configKVDB = NVAppManager.getInstance().getKVDB();
            if (configKVDB != null) {
                showNotice = configKVDB.getBoolean(SHOW_NOTICE);
            }
            Log.i("---","show_notice_inMoveList_act:"+showNotice);
        } catch (Exception e) {
             showNotice = true;
            e.printStackTrace();
        }
        if(showNotice){
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            findViewById(R.id.movelist_include);
            final View contentView = getLayoutInflater().inflate(R.layout.movelist_window, null);
            // The popup is as wide as the screen and as tall as its content.
            noticeWindow = new PopupWindow(contentView, dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Tapping the popup body only dismisses it for now; the hide button also stores false
            // under SHOW_NOTICE and saves the config, so later visits skip it.
            contentView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (noticeWindow != null && noticeWindow.isShowing()) {
                        noticeWindow.dismiss();
                        Log.i("contentView", "contentView is click");
                    }
                }
            });
            View hideWindowButton = contentView.findViewById(R.id.hide_window_bt);
            hideWindowButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (noticeWindow != null && noticeWindow.isShowing()) {
                        noticeWindow.dismiss();
                        try {
                            NVAppManager.getInstance().getKVDB().put(SHOW_NOTICE, false);
                            NVBusinessUtilA.saveConfigKVDB(NVAppManager.getInstance().getKVDB(),
                                    mainActivity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

                @Override
                public boolean queueIdle() {
                    
                    try {
                        if(NVAppManager.getInstance().getKVDB().has(SHOW_NOTICE)){
                            NVAppManager.getInstance().getKVDB().getBoolean(SHOW_NOTICE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        }
    }

    public void showDownloading() {
        this.loadingView.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // |= adds the fullscreen bit and keeps the other window flags; hideDownloading clears only
        // that bit with &= ~.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    public void hideDownloading() {
        this.loadingView.setVisibility(View.GONE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A picture screen opened from this list re-inits the shared manager with its own handler:
        // it is taken back, and the list reloaded with what arrived meanwhile.
        NVDeviceEventManager.getinstance().init(handler, clientManager, NetViewApp.getPool(), cameraNode.deviceID);
        NVDeviceEventManager.getinstance().reset();
    }

    @Override
    protected void onStart() {
        Log.d("MyLOG", "onStart " + this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d("MyLOG", "onResume " + this);
        super.onResume();
        NotificationManager mNotificationManager = (NotificationManager)mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);  
        // Clears all of this app's notifications each time the screen comes to the front.
        mNotificationManager.cancelAll();
    }

    @Override
    protected void onPause() {
        Log.d("MyLOG", "onPause " + this);
        // The popup is dismissed on pause so that it is not left showing over a window that is
        // going away.
        if(noticeWindow!=null && noticeWindow.isShowing()) noticeWindow.dismiss();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d("MyLOG", "onStop " + this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("MyLOG", "onDestroy " + this);
        super.onDestroy();

        // The shared manager is cleared once this screen is destroyed.
        NVDeviceEventManager.getinstance().clear();
    }

}
