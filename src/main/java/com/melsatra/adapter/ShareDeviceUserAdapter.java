/*
 * Lists the users a device is shared with; each row shows the recipient name and a checkbox for
 * picking shares to remove. Loading through notifyDataSetChanged(List) keeps only enabled shares.
 * Selection is held in a static map from row position to flag, reset to all false whenever the
 * data changes. Checkbox visibility follows the static checkBoxed flag, so both are shared by
 * every instance. getDeleteList turns the checked positions back into share objects.
 */
package com.melsatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melsatra.common.webapi.pojo.sharing.NVDeviceSharing;
import com.seldefen.eview.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDeviceUserAdapter extends BaseAdapter{
   
    private final List<NVDeviceSharing> data = new ArrayList<NVDeviceSharing>();
    private LayoutInflater mInflater;
    private Context context;
    /**
     * When true, rows show their checkboxes. It is read on each bind, so the adapter must be
     * notified after it changes.
     */
    public static boolean checkBoxed = false;
    /**
     * Keys are row positions from 0 to size minus 1.
     */
    public static HashMap<Integer,Boolean> isSelected = new HashMap<Integer,Boolean>();
    public static int NO_DELETE_SELECT = -1;
    public ShareDeviceUserAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public List<NVDeviceSharing> getData() {
    	return data;
    }
    
    public List<NVDeviceSharing> getDeleteList() {
    	List<NVDeviceSharing> deleteList = new ArrayList<NVDeviceSharing>();
    	// Positions come from the map, so the map must match the current data. For example, with
    	// three shares and position 1 checked, it returns the second share.
    	for(Map.Entry<Integer,Boolean> e: isSelected.entrySet()) {
    		if(e.getValue()) {
    			deleteList.add(data.get(e.getKey()));
    		}
    	}
    	return deleteList;
    	
    }
    
    public void initSelected() {
        // Clearing first drops keys for positions that no longer exist after a removal.
        isSelected.clear();
        for(int i = 0;i< data.size();i++){
    		isSelected.put(i, false);
    	}
    }

    public void addData(NVDeviceSharing data) {
        this.data.add(data);
        // Any add resets all checks to false.
        initSelected();
        notifyDataSetChanged();
    }
    
    public void removeData(List<NVDeviceSharing> dataList) {
        // Removal matches by the shares' equals, and the selection is reset because positions
        // move.
        this.data.removeAll(dataList);
        initSelected();
        notifyDataSetChanged();
    }
    
    public void notifyDataSetChanged(List<NVDeviceSharing> data){
    	this.data.clear();
    	for(NVDeviceSharing s : data) {
    		// Disabled shares are dropped; for example, five shares with two disabled give three
    		// rows.
    		if(s.enable) this.data.add(s);
    	}
    	initSelected();
    	// The base no-argument notify is called directly; this overload only shares its name.
    	super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (data != null) ? data.size() : 0;
    }

    @Override
    public NVDeviceSharing getItem(int position) {
        // A position at or past the end gives null, which bind treats as nothing to show.
        return (position < getCount()) ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	Holder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.revoke_item_layout, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.bind(getItem(position),context,position);

        return convertView;
    }

    /**
     * Static nested class, so it reaches the selection map and visibility flag only through the
     * adapter's static fields.
     */
    static class Holder {
        /**
         * 对方用户名
         */
        private TextView userName_tv;
        private CheckBox checkBox;
        
        public Holder(View view) {
            userName_tv = (TextView) view.findViewById(R.id.revoke_item_friend_id);
            checkBox = (CheckBox) view.findViewById(R.id.revoke_item_friend_cb);
        }

        public void bind(final NVDeviceSharing item, Context context,final int position) {
           if(item != null) {
               userName_tv.setText(item.toUsername);
               
    			// The tag and the listener both record this row's position, and both are replaced
    			// when a recycled row is bound again.
    			checkBox.setTag(position);
    			checkBox.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					// Toggles the stored flag for this position. Unboxing it expects
    					// initSelected to have put the position in the map.
    					if(isSelected.get(position)) {
    						isSelected.put(position, false);
    					} else {
    						isSelected.put(position, true);
    					}
    				}});
    			// A position missing from the map shows as unchecked.
    			checkBox.setChecked(isSelected.get(position) != null ? isSelected.get(position) : false);
    	        if(ShareDeviceUserAdapter.checkBoxed) {
    	        	checkBox.setVisibility(View.VISIBLE);
                } else {
                	// INVISIBLE keeps the checkbox's space, so names stay aligned when selection
                	// mode is toggled.
                	checkBox.setVisibility(View.INVISIBLE);
                }
    			
           }
        }
    }
}
