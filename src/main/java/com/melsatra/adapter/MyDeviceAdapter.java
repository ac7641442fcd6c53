/*
 * Binds each device node from a node manager to a list row, showing a type icon, an optional saved
 * picture, the name, an unread badge, a reachability dot, an SD-card mark and firmware-upgrade
 * controls. getView reads the node at the row's position and either inflates a new row or reuses a
 * recycled one through its holder. It also sets the click listeners again on every bind, so they
 * act on that row's current node. Tapping the upgrade button sends a request on a background pool.
 * upgradeButtonViewChange then moves the row through its in-progress, sent and failed looks on the
 * UI thread.
 */
package com.melsatra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.MoveListActivity;
import com.melsatra.android.common.NVUtils;
import com.melsatra.app.NetViewApp;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUpgradeMessageToDeviceRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceFirmwareUpgradeState;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.fragment.MyCamFragment;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceNodeManager;
import com.melsatra.misc.MycamItem;
import com.melsatra.misc.WarningDialog;
import com.seldefen.eview.R;

import java.io.File;

public class MyDeviceAdapter extends BaseAdapter {
    private final String TAG = "MycamAdapter";
    
    private LayoutInflater layoutInflater = null;
    /**
     * Source of rows: both the count and the node for each position come from it, so it must hold
     * its current contents whenever the list asks for a row.
     */
    private NVDeviceNodeManager nodeManager = null;
    /**
     * Used for inflation, resources, starting screens and posting view changes back from the pool
     * thread, which is why it is an Activity and not a plain Context.
     */
    private Activity mainContext = null;
    
    public boolean isWifiEnabled = true; 

    public boolean showDelete = false;
    /**
     * State codes for upgradeButtonViewChange: 1 is request sent, -1 is request failed, 0 is
     * request in progress.
     */
    public static int SUCCESS = 1;
    public static int ERROR = -1;
    public static int RUNNING = 0;
    
    public MyDeviceAdapter(
            Activity context,
            NVDeviceNodeManager nodeManager
    ) {
        this.mainContext = context;
        this.nodeManager = nodeManager;
        this.layoutInflater = LayoutInflater.from(mainContext);
    }

    @Override
    public int getCount() {
        // The row count follows the manager directly, so additions and removals show once
        // notifyDataSetChanged is called.
        return nodeManager.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; the node for a row is only reached through the manager inside
        // getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("ItemAdapter", "getView " + position + " " + convertView + " " + parent);

        // A position at or past the manager's size, e.g. size 3 and position 3, yields null
        // instead of reading the manager.
        if (nodeManager.size() <= position) {
            return null;
        }

        final MycamItem item;
        final NVDeviceNode node = nodeManager.get(position);
        
        // On first use the layout is inflated, each child is looked up once into the holder, and
        // the holder is stored as the view tag. Recycled rows get the holder back from the tag, so
        // findViewById is not repeated.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.mycam_item_layout, null);
            item = new MycamItem();
            item.iconView = (ImageView) convertView.findViewById(R.id.mycam_item_camera_id);
            item.onlineView = (ImageView) convertView.findViewById(R.id.mycam_item_online_id);
            item.dnameView = (TextView) convertView.findViewById(R.id.mycam_item_dname_id);
            item.alertView = (TextView) convertView.findViewById(R.id.mycam_item_alert_id);
            item.storageView = (ImageView) convertView.findViewById(R.id.mycam_item_storage_id);
            item.update_pb = (ProgressBar)convertView.findViewById(R.id.update_pb);
            item.update_btn = (Button)convertView.findViewById(R.id.update_btn);
            item.update_tv = (TextView)convertView.findViewById(R.id.update_tv);
            item.update_ll = (RelativeLayout)convertView.findViewById(R.id.update_ll);
            // A black text shadow of radius 1 at offset 1,1 is set once per inflated row, since it
            // does not depend on the node.
            item.update_tv.setShadowLayer(1, 1, 1, mainContext.getResources().getColor(R.color.black));
            convertView.setTag(item);
        } else {
            item = (MycamItem) convertView.getTag();
        }
        // Row height comes from the fragment's shared value and is applied again on every bind, so
        // a recycled row picks up the current height.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, MyCamFragment.listItemHeight));
        
        
        // Any exception while binding is printed and swallowed, and the row is still returned as
        // far as it was bound.
        try {
            Log.d("ItemAdapter", "getView " + convertView.getHeight());
            // The listener is set again on each bind because a recycled row may now show a
            // different node. The closure captures this bind's node.
            item.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows whose server address is null or only blank ignore icon taps.
                    if (node.serverAddr == null || node.serverAddr.trim().equals("")) {
                        return;
                    }
                    
                    Intent intent = new Intent(mainContext, MoveListActivity.class);
                    // The current device is the captured node, the one this row shows.
                    NVAppManager.getInstance().setCurrentDeviceNode(node, true);
                    mainContext.startActivity(intent);
                }
            });

            String cameraid = node.serialNumber;
            
            // The switch icon is decoded on every bind. Besides serving as the switch icon, its
            // height sets the size a saved picture is scaled to.
            Bitmap iconBit = BitmapFactory.decodeResource(mainContext.getResources(), R.drawable.device_switch_icon);
            // The serial prefix picks the icon: "2000" is switch, "2001" is temperature/humidity,
            // "2002" is air quality, and anything else, a missing serial too, is camera.
            if (cameraid != null && cameraid.startsWith("2000")) {
                item.iconView.setImageBitmap(iconBit);
            } else if (cameraid != null && cameraid.startsWith("2001")) {
                item.iconView.setImageResource(R.drawable.device_temp_humi_icon);
            } else if (cameraid != null && cameraid.startsWith("2002")) {//空气传感器
                item.iconView.setImageResource(R.drawable.device_air_quality_icon);
            } else {
                item.iconView.setImageResource(R.drawable.device_camera_icon);
            }
            Bitmap bit = null;
            // A picture named after the serial in the app's files directory overrides the type
            // icon when it exists and decodes. For example, serial 2001AB gives the file
            // 2001AB.png there.
            if (cameraid != null) {
                StringBuilder builder = new StringBuilder();
                builder.append(mainContext.getFilesDir().getAbsolutePath());
                builder.append("/");
                builder.append(cameraid);
                builder.append(".png");
                // From here on cameraid holds the file path, not the serial.
                cameraid = builder.toString();
                File file = new File(cameraid);
                if (file.exists()) {
                    bit = BitmapFactory.decodeFile(cameraid);
                }
            }
            if(bit != null) {
                // The picture is rounded into a square whose side is the switch icon's height, so
                // custom pictures match the built-in icon size.
                item.iconView.setImageBitmap(NVUtils.toRoundBitmap(bit, iconBit.getHeight(),iconBit.getHeight()));
            }

            // The serial is used when no name is set; if the serial is also missing, the text
            // shows as null.
            item.dnameView.setText(node.deviceName != null ? node.deviceName : node.serialNumber + "");
            // unread is boxed: null or zero hides the badge, and e.g. 5 shows the text 5.
            if (node.unread != null && node.unread > 0) {
                item.alertView.setText(String.valueOf(node.unread));
                item.alertView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
                // shift.
                item.alertView.setVisibility(View.INVISIBLE);
            }

            // Cloud-reachable nodes show green when online and red otherwise, and a null online
            // flag counts as offline. Local-only nodes show blue and unknown ones gray. A null
            // reachable value leaves the dot from the row's previous bind.
            if (node.reachable == NVDeviceNode.NodeReachable.BOTH_CLOUD_LOCAL
                    || node.reachable == NVDeviceNode.NodeReachable.CLOUD) {
                if (node.online != null && node.online)
                    item.onlineView.setImageResource(R.drawable.green_dot);
                else
                    item.onlineView.setImageResource(R.drawable.red_dot);

            } else if (node.reachable == NVDeviceNode.NodeReachable.LOCAL) { // 只能局域网在线
                item.onlineView.setImageResource(R.drawable.blue_dot);
            } else if (node.reachable == NVDeviceNode.NodeReachable.UNKNOWN) {
                item.onlineView.setImageResource(R.drawable.gray_dot);
            }

            // The SD-card mark shows only when sdcard is true; null counts as no card.
            if (node.sdcard != null && node.sdcard) {
                item.storageView.setVisibility(View.VISIBLE);
                item.storageView.setImageResource(R.drawable.stat_notify_sdcard);
            } else {
                item.storageView.setVisibility(View.GONE);
            }
            
            // A null server address hides the storage mark even when a card is present; a blank
            // but non-null address does not.
            if(node.serverAddr == null) {
                item.storageView.setVisibility(View.GONE);
            }
            
            // The upgrade area applies only to an online node whose upgrade state is set and is
            // not NO_UPDATE; states are compared by name. A state other than ready, upgrading or
            // downloading passes this test but matches neither branch, so the upgrade views keep
            // what the recycled row last showed.
            if (node.upgradeState != null&& 
                    !node.upgradeState.name().equals(NVDeviceFirmwareUpgradeState.NO_UPDATE.name()) && 
                    node.online != null && node.online) 
            {
                if (node.upgradeState.name().equals(NVDeviceFirmwareUpgradeState.READY_FOR_UPGRADE.name())) {
                    item.update_ll.setVisibility(View.VISIBLE);
                    item.update_btn.setVisibility(View.VISIBLE);
                    item.update_pb.setVisibility(View.GONE);
                    item.update_btn.setEnabled(true);
                    item.update_btn.setText(mainContext.getString(R.string.str_update));
                    item.update_tv.setVisibility(View.GONE);
                    item.update_tv.clearAnimation();
                    // The listener captures this bind's node and holder, so the request targets
                    // the device the row shows now.
                    item.update_btn.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            upgradeDevice(node, item);
                        }
                    });
                } else if(node.upgradeState.name().equals(NVDeviceFirmwareUpgradeState.UPGRADING.name()) || 
                        node.upgradeState.name().equals(NVDeviceFirmwareUpgradeState.DOWNLOADING.name())) 
                {
                    item.update_ll.setVisibility(View.VISIBLE);
                    item.update_btn.setVisibility(View.GONE);
                    item.update_pb.setVisibility(View.GONE);
                    item.update_btn.setEnabled(false);
                    item.update_tv.setVisibility(View.VISIBLE);
                    item.update_tv.setText(mainContext.getString(R.string.str_updateing));
                    item.update_tv.clearAnimation();
                    // Upgrading and downloading share one look: a pulsing in-progress label with
                    // no button.
                    startAnimation(item.update_tv);
                }
            } else {
                // Clearing the animation stops a pulse left over from a recycled row.
                item.update_ll.setVisibility(View.GONE);
                item.update_btn.setVisibility(View.GONE);
                item.update_pb.setVisibility(View.GONE);
                item.update_tv.setVisibility(View.GONE);
                item.update_tv.clearAnimation();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private void startAnimation(TextView view){
        // Scales from 90% to full size about the view's top-left corner over one second. It
        // repeats without end until clearAnimation is called.
        Animation anim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        view.startAnimation(anim);
    }
    
    /**
     * The request runs on the app pool, off the UI thread. Every view change goes through
     * upgradeButtonViewChange, which posts to the UI thread.
     */
    private void upgradeDevice(final NVDeviceNode needUpdate, final MycamItem item) {
        NetViewApp.getPool().execute(new Runnable() {
            
            @Override
            public void run() {
                try {
                    // The in-progress look is posted before the request and the sent look after it
                    // succeeds; a failure posts the error look that brings the button back.
                    upgradeButtonViewChange(RUNNING, item);
                    NVRestAPICreateUpgradeMessageToDeviceRequest r = 
                            new NVRestAPICreateUpgradeMessageToDeviceRequest(needUpdate.deviceID);
                    NVRestFactory.getRestClient().createUpgradeMessageToDevice(r);
                    upgradeButtonViewChange(SUCCESS, item);
                } catch (NVAPIException e) {
                    e.printStackTrace();
                    upgradeButtonViewChange(ERROR, item);
                    new WarningDialog(mainContext, e).show();
                }
            }
        });
    }
    
    /**
     * state is one of SUCCESS, ERROR or RUNNING. Any other value changes nothing.
     */
    public void upgradeButtonViewChange(final int state, final MycamItem item) {
        // Posting keeps every view change on the UI thread, whatever thread calls. Changes run in
        // the order posted, so RUNNING from upgradeDevice lands before its SUCCESS or ERROR.
        this.mainContext.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                                
                // SUCCESS shows the same pulsing label that getView uses for UPGRADING or
                // DOWNLOADING, so the row looks the same before and after the node's state
                // changes.
                if (state == SUCCESS) {
                    item.update_pb.setVisibility(View.GONE);
                    item.update_btn.setVisibility(View.GONE);
                    item.update_tv.setVisibility(View.VISIBLE);
                    item.update_tv.setText(R.string.str_updateing);
                    item.update_tv.clearAnimation();
                    startAnimation(item.update_tv);
                    
                } else if (state == ERROR) {
                    item.update_tv.clearAnimation();
                    item.update_pb.setVisibility(View.GONE);
                    // The button comes back with the click listener from its last bind still
                    // attached, so tapping it sends the request again.
                    item.update_btn.setVisibility(View.VISIBLE);
                    item.update_tv.setVisibility(View.GONE);
                    item.update_btn.setText(R.string.str_update);
                    
                } else if (state == RUNNING) {
                    item.update_tv.clearAnimation();
                    // RUNNING shows only the spinner, hiding both the button and the label.
                    item.update_pb.setVisibility(View.VISIBLE);
                    item.update_tv.setVisibility(View.GONE);
                    item.update_btn.setVisibility(View.GONE);
                }
            }
        });
    }

}
