/*
 * Shows device event images, or just the one image passed in the intent, in a swipeable pager, and
 * lets the user share, email or save the image on screen. onCreate reads the image path and name
 * from the intent, picks the current device id and builds the AWS client manager; findView then
 * wires the pager and adapter, and buildMainView wires the buttons. The page-change listener keeps
 * imageFilePath and imageName pointing at the visible page, and every button reads those fields
 * when clicked. Pull-to-refresh asks NVDeviceEventManager for newer or older events, and its
 * results return through the handler given to init.
 */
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
	/**
	 * Kept so the anonymous listeners below can reach the activity.
	 */
	private CaptureShareActivity mainActivity = null;
	/**
	 * Starts as the "imagepath" extra and is replaced on every page selection; share, email and
	 * save all read it when clicked.
	 */
	private String imageFilePath;
	/**
	 * Used as the gallery title and to build the path given to the media scanner; in event mode it
	 * becomes the event's param plus ".jpg".
	 */
	private String imageName;
	private long deviceId;

	private SharedPreferences mPrefs;
	AmazonClientManager clientManager;
	private PullToRefreshViewPager viewPager;
	DeviceEventShowAdapter eventShowAdapter;
	/**
	 * True when the manager had no events, so the adapter holds only the intent's image and page
	 * changes leave imageName alone.
	 */
	private boolean isFromLocalCamera;
	TextView imageCount;
	String FILENAME = "AndroidSSO_data";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPrefs = getPreferences(Context.MODE_PRIVATE);
		setContentView(R.layout.capture_main_layout);
		imageFilePath = getIntent().getStringExtra("imagepath");
		imageName = getIntent().getStringExtra("imagename");
		// A null deviceID becomes 0, so the primitive deviceId never unboxes null; this id is what
		// findView passes to the event manager's init.
		if(NVAppManager.getInstance().getCurrentDeviceNode().deviceID!=null){
			deviceId = NVAppManager.getInstance().getCurrentDeviceNode().deviceID;
		}else{
			deviceId = 0;
		}
		// The client manager is built from the credentials NVBusinessUtilA returns for this
		// activity and is handed to the event manager in findView.
		if (clientManager == null) {
			clientManager = new AmazonClientManager(
					NVBusinessUtilA.getAWSCredentialSP(mainActivity));
		}

		// finish() does not return from onCreate, so findView and buildMainView still run before
		// the activity closes.
		if (imageFilePath == null) {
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
		

		imageCount = (TextView)findViewById(R.id.title_tv);

		NVDeviceEvent showEvent = NVDeviceEventManager.getinstance().getCurrShowEvent();
		NVDeviceNode node = NVAppManager.getInstance().getCurrentDeviceNode();
		
		// init must run before getData below; it also registers this activity's handler as the
		// receiver of the REQUEST_* messages.
		NVDeviceEventManager.getinstance().init(handler, clientManager, NVApp.getPool(), deviceId);
		
		// With events loaded, the pager allows pulling both ways and the adapter starts from
		// getDataSetFirst(showEvent); with 5 events the counter reads "1/5".
		if (!NVDeviceEventManager.getinstance().getData().isEmpty()) {
			isFromLocalCamera = false;
			viewPager.setMode(PullToRefreshBase.Mode.BOTH);
			eventShowAdapter = new DeviceEventShowAdapter(this, NVDeviceEventManager.getinstance().getDataSetFirst(showEvent),
					node, NVDeviceEventManager.getinstance().getAmazonClientManager(), isFromLocalCamera);
			imageCount.setText("1"+"/"+eventShowAdapter.getCount());
		} else {
			// With no events, the adapter gets one synthetic event whose param holds the file
			// path, refresh is off, and the counter text is left as the layout sets it.
			viewPager.setMode(PullToRefreshBase.Mode.DISABLED);
			isFromLocalCamera = true;
			List<NVDeviceEvent> data= new ArrayList<NVDeviceEvent>();
			NVDeviceEvent e = new NVDeviceEvent();
			e.param = imageFilePath;
			data.add(e);
			eventShowAdapter = new DeviceEventShowAdapter(this, data,
					node, NVDeviceEventManager.getinstance().getAmazonClientManager(), isFromLocalCamera);
		}
		viewPager.getRefreshableView().setAdapter(eventShowAdapter);
		
		viewPager.getRefreshableView().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The counter is 1-based: selecting index 2 of 7 pages shows "3/7".
				imageFilePath = eventShowAdapter.getImagePath(position);
				if(!isFromLocalCamera){
					// In event mode the name comes from the event's param, so a param of "abc"
					// saves as "abc.jpg".
					imageName = eventShowAdapter.getData().get(position).param+".jpg";
				}
				
				imageCount.setText((position+1)+"/"+eventShowAdapter.getCount());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
		});
	}

	public void buildMainView() {
		final TextView shareButton = (TextView) findViewById(R.id.navbar_next_button_tv);
		shareButton.setText(R.string.capture_main_shareto_str);
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the current image as a file URI with type image/jpeg through a chooser, so
				// the user picks the target app.
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageFilePath)));
				share.setType("image/jpeg");
				startActivity(Intent.createChooser(share, getResources().getText(R.string.capture_main_share_chooser_str)));
			}
		});

		final TextView backButton = (TextView) findViewById(R.id.navbar_back_button_tv);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mainActivity.finish();
			}
		});

		ImageView emailOption = (ImageView) findViewById(R.id.capture_opt_mail_id);
		emailOption.setImageDrawable(NVBusinessUtilA.getImageStateListDrawable(R.drawable.shareicon_03_active, mainActivity));
		emailOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The subject and body come from string resources, the body starting with two
				// blank lines before the tail text, and the current image is attached as a stream.
				Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.fromParts(
						"mailto", "", null));
				emailIntent.setType("plain/text");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
						.getString(R.string.email_default_subject));
				emailIntent.putExtra(Intent.EXTRA_TEXT,
						"\n\n"+getResources()
						.getString(R.string.email_default_texttail));// 内容
				emailIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(imageFilePath)));
				mainActivity.startActivity(Intent.createChooser(emailIntent, mainActivity.getResources()
						.getString(R.string.email_chooser_str)));
			}
		});

		ImageView saveOption = (ImageView) findViewById(R.id.capture_opt_save_id);
		saveOption.setImageDrawable(NVBusinessUtilA.getImageStateListDrawable(R.drawable.shareicon_05_active, mainActivity));
		saveOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 目前只做保存到相册操作
				boolean saved = false;
				try {

					String imageUrl = null;
					try {
						imageUrl = MediaStore.Images.Media.insertImage(
								getContentResolver(),
								imageFilePath,
								imageName,
								mainActivity.getResources().getString(
										R.string.save_image_desc_str));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					if (imageUrl != null) {
						saved = true;
						// The scan path is the public DCIM directory joined with imageName by a
						// slash.
						MediaScannerConnection.scanFile(
								CaptureShareActivity.this,
								new String[] { Environment
										.getExternalStoragePublicDirectory(
												Environment.DIRECTORY_DCIM)
										.getPath() + "/" + imageName }, null,null);
					}

				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

				if (saved) {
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
		// Only request code 15 is handled: a cancelled result there shows the success toast, and
		// every other code or result is only logged.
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

	/**
	 * Pull-down calls reset for the newest events and pull-up calls next for older ones; both
	 * answer asynchronously through the handler, which ends the refresh spinner.
	 */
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

	/**
	 * Runs on the main thread when NVDeviceEventManager reports; the list cases push the manager's
	 * current data into the adapter, and the delete case does so without ending a refresh.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case NVDeviceEventManager.REQUEST_DELETE_SUCCESS: // 获取到事件列表
			{
				eventShowAdapter.notifyDataSetChanged(NVDeviceEventManager.getinstance().getData());
				break;
			}
			case NVDeviceEventManager.REQUEST_LIST_SUCCESS: // 获取到最新列表
			{
				List<NVDeviceEvent> data = NVDeviceEventManager.getinstance().getData();
				eventShowAdapter.notifyDataSetChanged(data);
				viewPager.onRefreshComplete();
				
				break;
			}
			// The spinner is stopped first so an error never leaves it running; msg.obj must be an
			// NVAPIException, and no dialog is shown for an activity that is finishing.
			case NVDeviceEventManager.REQUEST_ERROR: // 服务器返回错误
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
