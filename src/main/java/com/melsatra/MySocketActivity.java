/*
 * Controls two switchable sockets over HTTP, each with an on, an off and a state URL, through
 * NVUtils.sendHttpCommand on background threads. onCreate wires both switches and starts
 * GetStateTask, which reads both states into toggle1, toggle2 and the switch images. The two
 * switches update differently. SwitchTask flips toggle1 only when the reply is 1 and otherwise
 * shows a network error. SwitchTask2 flips toggle2 before sending and ignores the reply. While a
 * task runs, the affected switch is hidden and its progress bar is shown.
 */
package com.melsatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.android.common.NVUtils;
import com.melsatra.manager.NVAppManager;
import com.seldefen.eview.R;

import java.util.ArrayList;

import org.json.JSONException;

public class MySocketActivity extends NVBaseActivity {

	private Activity mainActivity;
	private View progressBar1, progressBar2;
	private ImageView switch1, switch2;

	private static final String TAG = "MySocketActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysocket_layout);
		mainActivity = this;
		TextView navTextView = (TextView)findViewById(R.id.navbar_label_tv);
		navTextView.setText("My Socket");
		TextView setting = (TextView)findViewById(R.id.navbar_next_button_tv);
		setting.setText(getString(R.string.navbar_label_setting));
		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Stores configtype as intelsocket in the app's KV store before the Wi-Fi list
					// opens. A JSONException is only printed, and the list still opens.
					NVAppManager.getInstance().getsKVDB().put("configtype", "intelsocket");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent i = new Intent(mainActivity, GetLocalWiFiListActivity.class);
				startActivity(i);
			}
		});
		
		View back = findViewById(R.id.navbar_back_button_tv);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		switch1 = (ImageView) findViewById(R.id.mysocket_switch1_iv);
		switch2 = (ImageView) findViewById(R.id.mysocket_switch2_iv);
		
		// The field defaults (switch 1 on, switch 2 off) show until GetStateTask replaces them
		// with the read states.
		switch1.setImageResource(toggle1 ? R.drawable.switch_on : R.drawable.switch_off);
		switch2.setImageResource(toggle2 ? R.drawable.switch_on : R.drawable.switch_off);
		progressBar1 = findViewById(R.id.progressBar1);
		progressBar2 = findViewById(R.id.progressBar2);
		switch1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The URL follows the current state: with toggle1 true the off command is sent,
				// otherwise the on command.
				new SwitchTask().execute(toggle1 ? offUri : onUri);
			}
		});
		switch2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SwitchTask2().execute(toggle2 ? offUri2 : onUri2);
			}
		});
		
		new GetStateTask().execute();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Local copies of each socket's state, where true means on. The click listeners read them to
	 * choose the next command, and the tasks write them on the UI thread.
	 */
	private boolean toggle1 = true;
	private boolean toggle2 = false;
	
	/**
	 * The cmd/0 and cmd/1 URLs are the off and on commands for ss0; the next pair does the same
	 * for ss1.
	 */
	private String offUri = "http://smartsocket.example:8182/device/ss0/cmd/0";
	private String onUri = "http://smartsocket.example:8182/device/ss0/cmd/1";
	private String offUri2 = "http://smartsocket.example:8182/device/ss1/cmd/0";
	private String onUri2 = "http://smartsocket.example:8182/device/ss1/cmd/1";
	
	/**
	 * State queries; a reply of 1 is read as on, and any other value as off.
	 */
	private String getStateUri = "http://smartsocket.example:8182/device/ss0/cmd/2";
	private String getStateUri2 = "http://smartsocket.example:8182/device/ss1/cmd/2";
	
	private final class GetStateTask extends AsyncTask<Void, Void, ArrayList<Integer>> {
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			switch1.setVisibility(View.INVISIBLE);
			progressBar1.setVisibility(View.VISIBLE);
			switch2.setVisibility(View.INVISIBLE);
			progressBar2.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		@Override
		protected ArrayList<Integer> doInBackground(Void... params) {
			// Both queries run one after the other in this single background call, so the list
			// always holds two entries: index 0 for socket 1 and index 1 for socket 2.
			int rt = NVUtils.sendHttpCommand(getStateUri);
			int rt2 = NVUtils.sendHttpCommand(getStateUri2);
			ArrayList<Integer> states = new ArrayList<Integer>();
			states.add(rt);
			states.add(rt2);
			return states;
		}
		@Override
		protected void onPostExecute(ArrayList<Integer> result) {
			// Any reply other than 1, including error values, shows the switch as off.
			if(result.get(0) == 1) {
				toggle1 = true;
				switch1.setImageResource(R.drawable.switch_on);
			} else {
				toggle1 = false;
				switch1.setImageResource(R.drawable.switch_off);
			}
			
			if(result.get(1) == 1) {
				toggle2 = true;
				switch2.setImageResource(R.drawable.switch_on);
			} else {
				toggle2 = false;
				switch2.setImageResource(R.drawable.switch_off);
			}
			switch1.setVisibility(View.VISIBLE);
			progressBar1.setVisibility(View.INVISIBLE);
			switch2.setVisibility(View.VISIBLE);
			progressBar2.setVisibility(View.INVISIBLE);
			super.onPostExecute(result);
		}
		
	}
	
	private final class SwitchTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			switch1.setVisibility(View.INVISIBLE);
			progressBar1.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(String... params) {
			 int rt = NVUtils.sendHttpCommand(params[0]);
			 Log.e(TAG, "rt: " + rt);
			 return rt;
		}
		@Override
		protected void onPostExecute(Integer result) {
			// Example: with toggle1 true, offUri is sent. A reply of 1 sets toggle1 false and
			// shows switch_off; any other reply keeps toggle1 true and raises the alert.
			if(result == 1) {
				toggle1 = !toggle1;
				switch1.setImageResource(toggle1 ? R.drawable.switch_on : R.drawable.switch_off);
			} else if (!isFinishing()) {
				AlertDialog alertDialog = new AlertDialog.Builder(mainActivity)
				.setMessage(R.string.error_net_str)
				.setPositiveButton(android.R.string.ok, null)
				.create();
				alertDialog.show();
			}
			switch1.setVisibility(View.VISIBLE);
			progressBar1.setVisibility(View.INVISIBLE);
			super.onPostExecute(result);
		}
		
	}
	
	private final class SwitchTask2 extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Flipped before the request is sent, so the new image appears whatever the socket
			// replies.
			toggle2 = !toggle2;
			switch2.setVisibility(View.INVISIBLE);
			progressBar2.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(String... params) {
			// The reply is discarded, since this task's result type is Void.
			NVUtils.sendHttpCommand(params[0]);
			 return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(toggle2) {
				switch2.setImageResource(R.drawable.switch_on);
			} else {
				switch2.setImageResource(R.drawable.switch_off);
			}
			switch2.setVisibility(View.VISIBLE);
			progressBar2.setVisibility(View.INVISIBLE);
			super.onPostExecute(result);
		}
		
	}
}
