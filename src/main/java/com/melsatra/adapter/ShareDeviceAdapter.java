/*
 * Lists device nodes from a node manager as rows with a type icon, an optional saved picture, the
 * device name, an online dot, the owner name and a fixed info text. getView inflates or recycles a
 * row, keeping a Holder as the view's tag, and Holder.bind fills it from the node at that
 * position.
 */
package com.melsatra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.android.common.NVUtils;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVDeviceNodeManager;
import com.seldefen.eview.R;

public class ShareDeviceAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater = null;
    private Context mainContext = null;
    NVDeviceNodeManager deviceNodeManager;
    
    public ShareDeviceAdapter(Context context, NVDeviceNodeManager deviceNodeManager) {
        this.layoutInflater = LayoutInflater.from(context);
        this.deviceNodeManager = deviceNodeManager;
        this.mainContext = context;
    }

    @Override
    public int getCount() {
        return deviceNodeManager.size();
    }

    @Override
    public NVDeviceNode getItem(int position) {
        return deviceNodeManager.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when nodes are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if(convertView == null) {
            convertView = layoutInflater.inflate(R.layout.myview_item_layout, null);
            // Holder is an inner class, so it is created through this adapter instance and reads
            // the adapter's context.
            holder = this.new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Binds on every call, fresh or recycled, so a recycled row is overwritten by the new
        // node.
        holder.bind(deviceNodeManager.get(position),mainContext,position);
        return convertView;
    }

    
    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    private class Holder {
        public ImageView iconView;
        public ImageView onlineView;
        public TextView dnameView;
        public TextView onameView;
        public TextView cinfoView;

        public Holder(View convertView) {
            this.iconView = (ImageView) convertView.findViewById(R.id.myview_item_camera_id);
            this.onlineView = (ImageView) convertView.findViewById(R.id.myview_item_online_id);
            this.dnameView = (TextView) convertView.findViewById(R.id.myview_item_dname_id);
            this.onameView = (TextView) convertView.findViewById(R.id.myview_item_oname_id);
            this.cinfoView = (TextView) convertView.findViewById(R.id.myview_item_cinfo_id);
        }
        
        public void bind(NVDeviceNode item, Context context, int position) {
            // A null node leaves the row unchanged, which for a recycled row means the previous
            // node's content.
            if(item != null) {
                
                    // The serial prefix picks the icon: 2000 switch, 2001 temperature/humidity,
                    // 2002 air quality, anything else camera. The switch bitmap's height also
                    // sizes the saved picture.
                    Bitmap iconBit = BitmapFactory.decodeResource(mainContext.getResources(), R.drawable.device_switch_icon);
                         if (item.serialNumber.startsWith("2000")) {
                        this.iconView.setImageBitmap(iconBit);
                    } else if (item.serialNumber.startsWith("2001")) {
                        this.iconView.setImageResource(R.drawable.device_temp_humi_icon);
                    } else if (item.serialNumber.startsWith("2002")) {//空气传感器
                        this.iconView.setImageResource(R.drawable.device_air_quality_icon);
                    } else {
                        this.iconView.setImageResource(R.drawable.device_camera_icon);
                    }
                    // A picture saved under the serial in the files directory replaces the type
                    // icon when it decodes. If the file is missing, decodeFile returns null and
                    // the type icon stays.
                    String path = mainContext.getFilesDir().getAbsolutePath() + "/" + item.serialNumber + ".png";
                    Bitmap bit = BitmapFactory.decodeFile(path);
                    if(bit != null)
                    iconView.setImageBitmap(NVUtils.toRoundBitmap(bit, iconBit.getHeight(),iconBit.getHeight()));
                    
                // Appending an empty string turns a null name or owner into the text null.
                this.dnameView.setText(item.deviceName + "");
                // The online flag is unboxed directly, so it must be set on every node shown here.
                this.onlineView.setImageResource(item.online ? R.drawable.green_dot : R.drawable.red_dot);
                this.onameView.setText(item.ownerName + "");
                // The info column always shows two dashes.
                this.cinfoView.setText("--");
            }
            
        }
    }
}
