/*
 * Shows a camera's events as list rows, each with a thumbnail, the camera name, the event's time
 * and date, and a checkbox used in delete mode. Events arrive through addData or
 * notifyDataSetChanged(List), and both rebuild the selection map through initSelected. getView
 * reuses rows through Holder, and Holder.bind fills each row from one event. The selection map and
 * the delete-mode flag are static, so every instance of this adapter shares them. A thumbnail
 * comes from the local cache file when it exists; otherwise a placeholder is shown and, when
 * allowed, a download is started.
 */
package com.melsatra.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.application.NVAppConfig;
import com.melsatra.aws.android.AmazonClientManager;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.loadImage.ImageUtil;
import com.melsatra.loadImage.LoadImage;
import com.seldefen.eview.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceEventListAdapter extends BaseAdapter {

    /**
     * Keys are row positions, not event IDs, so any change to the data has to rebuild this map
     * through initSelected.
     */
    public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>(); // controller the check box for current and check box state
    /**
     * Returned by getDeletePosition when no row is checked.
     */
    public static int NO_DELETE_SELECT = -1;
    /**
     * Read by every Holder in bind to show or hide its checkbox.
     */
    private static boolean checkBoxed = false;
    /**
     * Static, so the newest adapter's camera name is the one shown on all rows.
     */
    private static String cameraName="";
    private List<NVDeviceEvent> data = new ArrayList<NVDeviceEvent>();
    private LayoutInflater mInflater;
    private Context context;
    private NVDeviceNode cameraNode;
    private AmazonClientManager clientManager;
    private HashMap<Long, Boolean> noNeedDownloadImage = new HashMap<Long, Boolean>();
    private NVUserCredential userCredential;

    public boolean isRefreshImage = true;

    public DeviceEventListAdapter(Context context, NVDeviceNode cameraNode, AmazonClientManager clientManager) {
        this.context = context;

        // cameraNode must be non-null here, since its name is read at once.
        cameraName=cameraNode.deviceName;
        this.cameraNode = cameraNode;
        this.clientManager = clientManager;
        // The credential is loaded once; its username is part of every image key built in
        // setImageUrl.
        userCredential = NVRestFactory.getKeyManager().loadUserCredential();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<NVDeviceEvent> getData() {
        return data;
    }

    /**
     * Inverts the flag for this position and redraws; the position must already be in isSelected,
     * which initSelected ensures for every row of the current data.
     */
    public void setCheckBoxCheck(int position) {
        // Stays false until initSelected runs, so redraws caused by ticking boxes do not reload
        // the thumbnails of rows that still show the same event.
        isRefreshImage = false;
        if (isSelected.get(position) == true) {
            isSelected.put(position, false);
            notifyDataSetChanged();
        } else {
            isSelected.put(position, true);
            notifyDataSetChanged();
        }
    }

    public void setDeleteMode(boolean isDel) {
        checkBoxed = isDel;
        notifyDataSetChanged();  
    }

    /**
     * Collects the events at checked positions in HashMap iteration order, not list order; with
     * positions 0 and 3 checked, it returns data[0] and data[3].
     */
    public List<NVDeviceEvent> getDeleteList() {
        List<NVDeviceEvent> deviceList = new ArrayList<NVDeviceEvent>();
        for (Map.Entry<Integer, Boolean> e : isSelected.entrySet()) {
            if (e.getValue()) {
                deviceList.add(data.get(e.getKey()));
            }
        }
        return deviceList;
    }

    /**
     * Returns the first checked key met while iterating the map, which need not be the smallest;
     * with nothing checked it returns -1.
     */
    public int getDeletePosition() {
        for (Map.Entry<Integer, Boolean> e : isSelected.entrySet()) {
            if (e.getValue()) {
                return e.getKey();
            }
        }
        return NO_DELETE_SELECT;
    }

    /**
     * Any key present suppresses the download, whatever Boolean it maps to.
     */
    private boolean needDown(Long eventID) {
        return !noNeedDownloadImage.containsKey(eventID);
    }

    // initialize checkbox is no chosen state
    public void initSelected() {
        isSelected.clear();
        isRefreshImage = true;
        for (int i = 0; i < data.size(); i++) {
            isSelected.put(i, false);
        }
    }

    public void addData(NVDeviceEvent data) {
        // Appending an event also clears every existing check.
        this.data.add(data);
        initSelected();
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged(List<NVDeviceEvent> data) {
        // The adapter keeps a copy, so later changes to the caller's list do not reach it.
        this.data = new ArrayList<NVDeviceEvent>();
        this.data.addAll(data);
        initSelected();
        notifyDataSetChanged();
    }

    public int getCount() {
        return data != null ? data.size() : 0;
    }

    public NVDeviceEvent getItem(int position) {
        // Returns null past the end; a negative position still reaches List.get.
        return position < getCount() ? data.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled row keeps its Holder in the view tag, so findViewById runs only when a row is
     * first inflated.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.movelist_item_layout, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.bind(data.get(position), context,position);

        return convertView;
    }  

    /**
     * Shared formatters give 24-hour time of day and the date with an abbreviated weekday name, in
     * the default locale.
     */
    private static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");  
    private static SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd E");  
    
    private class Holder {
        LoadImage iconView;
        /** The event whose picture iconView was last given. */
        NVDeviceEvent imageItem;
        TextView timeView,dateView,cnameView,tempView,humiView;
        CheckBox cb;

        public Holder(View convertView) {
            iconView = (LoadImage) convertView.findViewById(R.id.movelist_item_image_id);
            timeView = (TextView) convertView.findViewById(R.id.movelist_item_time_id);
            dateView = (TextView) convertView.findViewById(R.id.movelist_item_date_id);
            cnameView = (TextView) convertView.findViewById(R.id.movelist_item_cname_id);
            tempView = (TextView) convertView.findViewById(R.id.movelist_item_temp_tv);
            humiView = (TextView) convertView.findViewById(R.id.movelist_item_humi_tv);
            cb = (CheckBox) convertView.findViewById(R.id.movelist_item_cb);
        }

        /**
         * The cache path is IMAGE_PATH plus the key built from username, camera serial number and
         * event param, so the file for an event is found again without a download.
         */
        private void setImageUrl(NVDeviceEvent item) { 
            String imageKey = NVBusinessUtilA.getMCKey(
                                            userCredential.username,
                                            cameraNode.serialNumber, item.param);            
            String bucket = NVAppConfig.MC_BUCKETNAME_1;
            String localPath =  NVAppConfig.IMAGE_PATH + imageKey;

            // Clearing first keeps a recycled row from showing the previous event's picture while
            // the new one loads.
            iconView.setImageFile(null);                             
            if (ImageUtil.fileIsExists(localPath)) {               
                iconView.setImageFile(new File(localPath));          
            } else {            
                iconView.setBackgroundResource(R.drawable.lens_icon);                
                 // The download starts only when the event is not suppressed and an S3 client
                 // exists; if setImageUrl throws, the placeholder background stays.
                 if (needDown( item.eventID) && clientManager.s3() != null) { 
                     try {      
                         iconView.setImageUrl( localPath,  item.param, clientManager, bucket, imageKey, true);              
                     } catch (Exception e) {              
                    
                     }
                 }
            }

        }

        public void bind(NVDeviceEvent item, Context context, final int position) {            
            if (item != null) {      
                // Holders are compared by reference, so after a box is ticked a row redrawn with
                // the same event skips setImageUrl.
                if(isRefreshImage || item != imageItem){
                    imageItem = item;
                    setImageUrl(item);
                }
                cnameView.setText(cameraName);
                Log.w("item_test", "image_name2:"+item.param+"......."+ sdfTime.format(new Date(item.time)));
                timeView.setText(sdfTime.format(new Date(item.time)));
                dateView.setText(sdfDate.format(new Date(item.time)));

                cb.setTag(position);
                // A new listener is set on every bind so that it captures this row's current
                // position.
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setCheckBoxCheck(position);
                    }
                });
                // A position missing from the map is shown unchecked.
                cb.setChecked((isSelected.get(position)) != null ? isSelected.get(position) : false);
                if (checkBoxed) {
                    cb.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the row layout the same in both modes.
                    cb.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

}
