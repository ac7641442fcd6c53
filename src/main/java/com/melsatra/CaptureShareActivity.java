package com.melsatra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.adapter.DeviceEventShowAdapter;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.animation.CubeTransformer;
import com.melsatra.application.NVApp;
import com.melsatra.aws.android.AmazonClientManager;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceEventManager;
import com.melsatra.widget.pullToRefreshViewPager.PullToRefreshBase;
import com.melsatra.widget.pullToRefreshViewPager.PullToRefreshViewPager;
import com.seldefen.eview.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class CaptureShareActivity extends NVBaseActivity {
	private CaptureShareActivity mainActivity = null;
	private String imagefilepath;
	private String imagename;
	private long deviceId;

	private SharedPreferences mPrefs;
	AmazonClientManager clientManager;
	private PullToRefreshViewPager viewPager;
	DeviceEventShowAdapter eventShowAdapter;
	private boolean isFromLocalCamera;
	TextView image_count;
	String FILENAME = "AndroidSSO_data";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPrefs = getPreferences(Context.MODE_PRIVATE);
		setContentView(R.layout.capture_main_layout);
		imagefilepath = getIntent().getStringExtra("imagepath");
		imagename = getIntent().getStringExtra("imagename");
		if(NVAppManager.getInstance().getCurrentDeviceNode().deviceID!=null){
			deviceId = NVAppManager.getInstance().getCurrentDeviceNode().deviceID;
		}else{
			deviceId = 0;
		}
		if (clientManager == null) {
			clientManager = new AmazonClientManager(
					NVBusinessUtilA.getAWSCredentialSP(mainActivity));
		}

		if (imagefilepath == null) {
			finish();
		}

		findView();
		buildMainView();
	}

	private void findView(){
		viewPager = (PullToRefreshViewPager) findViewById(R.id.vPager);
		viewPager.setScrollingWhileRefreshingEnabled(true);
		viewPager.setOnRefreshListener(onRefreshListener);
		viewPager.getRefreshableView().setPageTransformer(true, new CubeTransformer());
		

		image_count = (TextView)findViewById(R.id.title_tv);

		NVDeviceEvent showEvent = NVDeviceEventManager.getinstance().getCurrShowEvent();
		NVDeviceNode node = NVAppManager.getInstance().getCurrentDeviceNode();
		
		NVDeviceEventManager.getinstance().init(handeler, clientManager, NVApp.getPool(), deviceId);
		
		if (!NVDeviceEventManager.getinstance().getData().isEmpty()) {
			isFromLocalCamera = false;
			viewPager.setMode(PullToRefreshBase.Mode.BOTH);
			eventShowAdapter = new DeviceEventShowAdapter(this, NVDeviceEventManager.getinstance().getDataSetFirst(showEvent),
					node, NVDeviceEventManager.getinstance().getAmazonClientManager(), isFromLocalCamera);
			image_count.setText("1"+"/"+eventShowAdapter.getCount());
		} else {
			viewPager.setMode(PullToRefreshBase.Mode.DISABLED);
			isFromLocalCamera = true;
			List<NVDeviceEvent> data= new ArrayList<NVDeviceEvent>();
			NVDeviceEvent e = new NVDeviceEvent();
			e.param = imagefilepath;
			data.add(e);
			eventShowAdapter = new DeviceEventShowAdapter(this, data,
					node, NVDeviceEventManager.getinstance().getAmazonClientManager(), isFromLocalCamera);
		}
		viewPager.getRefreshableView().setAdapter(eventShowAdapter);
		
		viewPager.getRefreshableView().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				imagefilepath = eventShowAdapter.getImagePath(position);
				if(!isFromLocalCamera){
					imagename = eventShowAdapter.getData().get(position).param+".jpg";
				}
				
				image_count.setText((position+1)+"/"+eventShowAdapter.getCount());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
		});
	}

	public void buildMainView() {
		final TextView navbar_send_button_tv = (TextView) findViewById(R.id.navbar_next_button_tv);
		navbar_send_button_tv.setText(R.string.capture_main_shareto_str);
		navbar_send_button_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagefilepath)));
				share.setType("image/jpeg");
				startActivity(Intent.createChooser(share, getResources().getText(R.string.capture_main_share_chooser_str)));
			}
		});

		final TextView navbar_back_button_tv = (TextView) findViewById(R.id.navbar_back_button_tv);
		navbar_back_button_tv.setVisibility(View.VISIBLE);
		navbar_back_button_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mainActivity.finish();
			}
		});

		ImageView email_opt = (ImageView) findViewById(R.id.capture_opt_mail_id);
		email_opt.setImageDrawable(NVBusinessUtilA.getImageStateListDrawable(R.drawable.shareicon_03_active, mainActivity));
		email_opt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.fromParts(
						"mailto", "", null));
				emailIntent.setType("plain/text");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
						.getString(R.string.email_default_subject));
				emailIntent.putExtra(Intent.EXTRA_TEXT,
						"\n\n"+getResources()
						.getString(R.string.email_default_texttail));// 内容
				emailIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(imagefilepath)));
				mainActivity.startActivity(Intent.createChooser(emailIntent, mainActivity.getResources()
						.getString(R.string.email_chooser_str)));
			}
		});

		ImageView save_opt = (ImageView) findViewById(R.id.capture_opt_save_id);
		save_opt.setImageDrawable(NVBusinessUtilA.getImageStateListDrawable(R.drawable.shareicon_05_active, mainActivity));
		save_opt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 目前只做保存到相册操作
				boolean succ = false;
				try {

					String imageurl = null;
					try {
						imageurl = MediaStore.Images.Media.insertImage(
								getContentResolver(),
								imagefilepath,
								imagename,
								mainActivity.getResources().getString(
										R.string.save_image_desc_str));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					if (imageurl != null) {
						succ = true;
						MediaScannerConnection.scanFile(
								CaptureShareActivity.this,
								new String[] { Environment
										.getExternalStoragePublicDirectory(
												Environment.DIRECTORY_DCIM)
										.getPath() + "/" + imagename }, null,null);
					}

				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

				if (succ) {
					Toast.makeText(mainActivity, R.string.succ_str,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mainActivity, R.string.failed_str,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("captureactivity", "reqcode=" + requestCode + " resultCode = "
				+ resultCode);

		switch (requestCode) {
		case 15: {
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(mainActivity, R.string.succ_str,
						Toast.LENGTH_LONG).show();

			}

			break;
		}

		default:
			break;
		}
	}

	private PullToRefreshBase.OnRefreshListener2<ViewPager> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ViewPager>() {
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ViewPager> refreshView) {
			// 下拉的时候获取最新的事件列表
			NVDeviceEventManager.getinstance().reset();
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ViewPager> refreshView) {
			// 上拉的时候获取过去的事件列表
			NVDeviceEventManager.getinstance().next();
		}
	};

	Handler handeler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 19: // 获取到事件列表
			{
				eventShowAdapter.notifyDataSetChanged(NVDeviceEventManager.getinstance().getData());
				break;
			}
			case 20: // 获取到最新列表
			{
				List<NVDeviceEvent> data = NVDeviceEventManager.getinstance().getData();
				eventShowAdapter.notifyDataSetChanged(data);
				viewPager.onRefreshComplete();
				
				break;
			}
			case -10: // 服务器返回错误
			{
				viewPager.onRefreshComplete();
				NVAPIException e = (NVAPIException) msg.obj;
				if (!isFinishing()) {
					NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getAPIReturnMessage(e, CaptureShareActivity.this), CaptureShareActivity.this).show();
				}
				break;
			}
			
			default:
				break;
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
	}
}
