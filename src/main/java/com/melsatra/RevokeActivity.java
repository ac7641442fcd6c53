/*
 * Lists the users the current device is shared with, and lets the user add a sharing by username
 * or remove selected ones. Each onResume starts GetShareListTask, whose result fills the lazily
 * created shareAdapter. The add button checks the name locally and against the adapter's rows
 * before AddShareTask creates the sharing on the server and appends a row. The back button toggles
 * the adapter's static edit flag; in edit mode the confirm button hands the adapter's delete list
 * to DeleteShareTask. Each task shows a progress dialog, makes its REST call in doInBackground and
 * touches views only in onPostExecute.
 */
package com.melsatra;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.adapter.ShareDeviceUserAdapter;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateDeviceSharingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteDeviceSharingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceSharingsRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateDeviceSharingResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceSharingsResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.sharing.NVDeviceSharing;
import com.melsatra.manager.NVAppManager;
import com.melsatra.misc.WarningDialog;
import com.seldefen.eview.R;

import java.util.List;

/** 分享设置 */ 
public class RevokeActivity extends NVBaseActivity {
	
	/**
	 * Self reference so the anonymous listeners and the inner tasks can pass the activity as a
	 * Context and call finish on it.
	 */
	private RevokeActivity mainActivity = null;
	/**
	 * Device whose sharings are listed, read from NVAppManager in onCreate; its deviceID goes into
	 * every fetch and add request.
	 */
	private NVDeviceNode cameraNode;
	
	private ListView sharingListView;
	
	private TextView backView;
	private TextView confirmView;
	
	/**
	 * Null until initAdapter first runs, after which the same instance is kept for the activity's
	 * lifetime; the navbar handlers test it for null.
	 */
	private ShareDeviceUserAdapter shareAdapter;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		// the edit mode is static: a screen left in it opens again in normal mode, as its labels do
		ShareDeviceUserAdapter.checkBoxed = false;
        // Window features have to be requested before setContentView, so this call comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        cameraNode= NVAppManager.getInstance().getCurrentDeviceNode();		
        // finish() does not return from onCreate, so the layout and events below are still set up
        // when there is no current device.
        if(cameraNode == null)
        	this.finish();
        
		setContentView(R.layout.revoke_main_layout);
		
		setEvents();		
    }
	
	/**
	 * Binds the navbar and list views and installs the click handlers; the back button doubles as
	 * the edit toggle and the next button as done or delete, with their labels following the
	 * adapter's static checkBoxed flag.
	 */
	public void setEvents(){
		confirmView = (TextView)findViewById(R.id.navbar_next_button_tv);
		confirmView.setText(R.string.navbar_button_done_str);
		
		backView = (TextView)findViewById(R.id.navbar_back_button_tv);
		backView.setText(R.string.navbar_button_edit_str);
		backView.setBackgroundResource(R.drawable.button_background_view);
		
		TextView textView = (TextView)findViewById(R.id.navbar_label_tv);
		textView.setText(R.string.share_list_str);
		
		Button addShareButton = (Button)findViewById(R.id.share_addshare_id);
		
		sharingListView = (ListView)findViewById(R.id.revoke_listview_id);
		
		// Outside edit mode, or before any list exists, this button acts as done and closes the
		// screen; in edit mode it deletes the rows the adapter collected, and does nothing when
		// none are selected.
		confirmView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// delete execute
				if ( shareAdapter == null || ShareDeviceUserAdapter.checkBoxed == false){
					mainActivity.finish();
				}else {
					List<NVDeviceSharing> deleteList = shareAdapter.getDeleteList();
					if ( !deleteList.isEmpty() ){
						new DeleteShareTask(deleteList).execute();
					}
				}
			}
		
		});
		
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before the first successful fetch or add the adapter is null, so the edit toggle
				// is ignored.
				if ( shareAdapter != null){
					// Leaving edit mode: labels return to done and edit, and the redraw lets every
					// row reflect the cleared flag.
					if ( ShareDeviceUserAdapter.checkBoxed ) {						
						confirmView.setText(R.string.navbar_button_done_str);
						backView.setText(R.string.navbar_button_edit_str);
						ShareDeviceUserAdapter.checkBoxed = false;
						shareAdapter.notifyDataSetChanged();
					}else{
						// Entering edit mode: the flag is set before the redraw so the rows are
						// rebuilt with it, and the buttons then read delete and done.
						ShareDeviceUserAdapter.checkBoxed = true;
						shareAdapter.notifyDataSetChanged();
						confirmView.setText(R.string.navbar_button_delete_str);
						backView.setText(R.string.navbar_button_done_str);
					}
				}
				
			}
		});
		
		/** 按钮被按下 */
		addShareButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The name comes from the share_fname_id field, trimmed; validateUsername returns
				// 0 for a valid name, and any other code is turned into an alert message.
				TextView editText = (TextView) mainActivity.findViewById(R.id.share_fname_id);
			            
	        	String userName = editText.getText().toString().trim();				
				int validateUsernameCode = NVBusinessUtilA.validateUsername(userName);
				
				if ( validateUsernameCode == 0 ){
					// the list may not have loaded yet: the new row then goes into an empty one
					initAdapter();
					//判重
		        	for (NVDeviceSharing s : shareAdapter.getData()) 
		        	{
		        		if ( userName.equals(s.toUsername) ){
		            		NVBusinessUtilA.getErrorAlertDialogWithMessage(R.string.is_exit, mainActivity).show();
		            		return;
		            	}
					}	        	
		        	new AddShareTask(userName, cameraNode.deviceID).execute();	    		
				}else{					
					NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(validateUsernameCode, mainActivity), mainActivity).show();
				}
			}
		});
		
		// Row clicks are received and ignored.
		sharingListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {	
			}
		});
	}
	
	/**
	 * Starts a new fetch task each time; called from onResume so the list is reloaded whenever the
	 * screen returns to the foreground.
	 */
	public void displayRevokeList() {
		try {
			new GetShareListTask(cameraNode.deviceID).execute();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	/**
	 * Repeated calls keep the same adapter instance and only set it on the ListView again.
	 */
	private void initAdapter() {
		if ( shareAdapter == null){
			shareAdapter = new ShareDeviceUserAdapter(this);
		}
		sharingListView.setAdapter(shareAdapter);
	}
	
	@Override
	protected void onResume() {
		Log.d("MyLOG", "onResume " + this);
		displayRevokeList();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		Log.d("MyLOG", "onPause " + this);
		super.onPause();
	}
	
	/**
	 * Fetches the device's sharings with the v1 call; doInBackground stores the response or the
	 * exception in fields that onPostExecute reads on the UI thread.
	 */
	class GetShareListTask extends AsyncTask<String, Void, Boolean>{
		ProgressDialog pd;
		NVAPIException apiException;
		NVRestAPIGetDeviceSharingsResponse resp;
		Long deviceID;
		
		public GetShareListTask(Long deviceID){
			this.deviceID = deviceID;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the request and dismissed in onPostExecute whatever
			// the outcome.
			pd = NVBusinessUtilA.getProgressDialogWithMessage(null, mainActivity);
			pd.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			NVRestAPIGetDeviceSharingsRequest request = new NVRestAPIGetDeviceSharingsRequest(deviceID, NVRestAPIGetDeviceSharingsRequest.NVGetDeviceSharingsCallVersion.v1);
			try {
				resp = NVRestFactory.getRestClient().getDeviceSharings(request);
			} catch (NVAPIException e) {
				e.printStackTrace();
				apiException = e;
				// false sends onPostExecute down the error path, where apiException is set.
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(pd != null && pd.isShowing()){
				pd.dismiss();
			}
			if(result){
				try{
				if(resp != null){
					// The adapter exists only after the first successful fetch or add. Until then
					// the navbar buttons treat the list as absent.
					initAdapter();
					// Passes the server's sharing list to the adapter for display.
					shareAdapter.notifyDataSetChanged(resp.sharings);
					
					//set focus
					sharingListView.setFocusable(true);
					// setItemsCanFocus(false) keeps focus on the list itself rather than on views
					// inside the rows.
					sharingListView.setItemsCanFocus(false);
					sharingListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				}
				}catch(Exception e){
					
				}
				
			}else{
				// On failure the message is only logged; unlike the add and delete tasks, no
				// dialog is shown.
				if(apiException != null){
					Log.d("sharedlist", NVBusinessUtilA.getAPIReturnMessage(apiException,mainActivity));
				}
			}
		}
		
	}
	
	/**
	 * Creates one sharing for userName on deviceID; both values come through the constructor, so
	 * the execute parameters are unused.
	 */
	class AddShareTask extends AsyncTask<List<String>, Void, Boolean>{
		ProgressDialog pd;
		NVAPIException apiException;
		String userName;
		Long deviceID;
		NVRestAPICreateDeviceSharingResponse rsp;
		public AddShareTask(String name, Long deviceID){
			userName = name;
			this.deviceID = deviceID;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = NVBusinessUtilA.getProgressDialogWithMessage(null, mainActivity);
			pd.show();
		}

		@Override
		protected Boolean doInBackground(List<String>... params) {
			
			NVRestAPICreateDeviceSharingRequest request = new NVRestAPICreateDeviceSharingRequest(deviceID,userName,true);
			try {
				rsp = NVRestFactory.getRestClient().createDeviceSharing(request);
			} catch (NVAPIException e) {
				e.printStackTrace();
				apiException = e;
				return false;
			}
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(pd != null && pd.isShowing()){
				pd.dismiss();
			}
			if(result){
				// The new row is built locally from the returned sharingID and the entered name,
				// with enable false, instead of fetching the list again.
				NVDeviceSharing sharing = new NVDeviceSharing();
				sharing.sharingID = rsp.sharingID;
				sharing.toUsername = userName;
				sharing.enable = false;
				// shareAdapter is non-null here because the add click runs initAdapter before
				// starting this task.
				shareAdapter.addData(sharing);
			}else{
				if(apiException!=null){
					new WarningDialog(mainActivity, apiException).show();					
				}
			}
		}
	}
	

	/**
	 * Deletes each selected sharing by its sharingID, in list order, with one request per item.
	 */
	class DeleteShareTask extends AsyncTask<List<Object>, Void, Boolean>{
		ProgressDialog pd;
		NVAPIException apiException;
		List<NVDeviceSharing> deleteList;
		public DeleteShareTask(List<NVDeviceSharing> list){
			deleteList = list;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = NVBusinessUtilA.getProgressDialogWithMessage(null, mainActivity);
			pd.show();
		}

		@Override
		protected Boolean doInBackground(List<Object>... params) {
			try {
				// The first failing request ends the loop; sharings already deleted stay deleted
				// on the server, while onPostExecute then leaves every row in the adapter.
				for(NVDeviceSharing s : deleteList){
					NVRestAPIDeleteDeviceSharingRequest request = new NVRestAPIDeleteDeviceSharingRequest(s.sharingID);
					NVRestFactory.getRestClient().deleteDeviceSharing(request);
				}
			} catch (NVAPIException e) {
				apiException = e;
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(pd != null && pd.isShowing()){
				pd.dismiss();
			}
			if(result){
	            Toast.makeText(mainActivity, getResources().getString(R.string.error_ok_str), Toast.LENGTH_LONG).show();

	            // A delete can only start in edit mode, which needs the adapter, so this only
	            // attaches the existing adapter again before the removed rows are dropped.
	            initAdapter();
				shareAdapter.removeData(deleteList);
			}else{
				if(apiException!=null){
					new WarningDialog(mainActivity, apiException).show();					
				}
			}
		}
		
	}
}
