/*
 * Shows one camera's live or replayed video inside a support Fragment, using a player obtained
 * from a bound background service. onCreateView builds the container and overlay views, init must
 * then supply the device and listener before onStart binds the service, and onServiceConnected
 * hands over the service's handler and any running player. play() creates the VideoPlayView, binds
 * the player to it and starts playback. The player reports back through the handler's messages,
 * which mostly become calls to updateCamStateView, the only method here that calls
 * model.updateCamState. iTaskType, iStartTime and autoplay select live or replay mode and are
 * shared by replay, livePlay and the service callback, while onStop releases or hands off the
 * player, unbinds, and adds counted stream bytes to a per-user total.
 */
package com.melsatra.android.media.player.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvenix.business.NVBusinessUtil;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.android.media.player.CameraPlayer;
import com.melsatra.android.service.BackService;
import com.melsatra.android.service.BackServiceControlInterf;
import com.melsatra.application.NVApp;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceOpenInfoResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceNodeManager;
import com.melsatra.manager.NVDeviceRegistManager;
import com.melsatra.netviewalibs.R;
import com.melsatra.widget.VideoPlayView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the anonymous Handler subclass in the handler field, which holds a
 * reference to this fragment.
 */
@SuppressLint("HandlerLeak") public class CamPlayFragment extends Fragment {
/**
 * The comparison is strictly greater than 11, so API level 11 itself gives false.
 */
private static final boolean HONEYCOMB_PLUS = (Build.VERSION.SDK_INT > 11); 
    private static final String               TAG                                             = "cameraFragement";
    public static final String                totalLength                                     = "totallength";

    /**
     * SD card states carried in msg.obj of handler message 24 during replay, valued 0 to 3 in
     * declaration order; the switch there compares against them.
     */
    private static final int                  CAM_SD_STATE_UNAVAILABLE                        = 0;
    private static final int                  CAM_SD_STATE_AVAILABLE                          = CAM_SD_STATE_UNAVAILABLE      + 1;
    private static final int                  CAM_SD_STATE_PLAYTOEND                          = CAM_SD_STATE_AVAILABLE        + 1;
    private static final int                  CAM_SD_STATE_OUTOFRANGE                         = CAM_SD_STATE_PLAYTOEND        + 1;

    /**
     * Public and static, so one value is shared by every instance; onStop reads it together with
     * VoIPOn to choose between switching a running player to VoIP mode and calling releaseVideo.
     */
    public static boolean VoIPEnabled                                     = false; // disable by default
    public static  boolean THEnabled       =false;

    /**
     * canStartPickReplay, replay and the replay branch of onActivityResult set it to 2, and
     * livePlay sets it back to 1; prepareVideo passes it to the player, and updateCamStateView and
     * showOrHideFloatText read it.
     */
    private int                               iTaskType                                       = 1;    // 1:直播 2:回看
    private                                   DateFormat formatter                             = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    private NVDeviceNode cameraNode = null;
    private NVCameraPluginInfo                currPluginInfo                                  = null;
    private                                   BackServiceControlInterf backServiceController  = null;
    /**
     * Set only by init; updateCamStateView calls it without a null check, so init must run before
     * any state change reaches the view.
     */
    OnUICamUpdateListener camUpdateListener;
    boolean isChange = true;
    CamPlayerModel model;
    Activity mainActivity;
    /**
     * Created in initBaseView but attached only when resizePlayerView adds it to playerLL;
     * setScreenInfoView adds the overlays to it before that.
     */
    private FrameLayout borderView;     //最后所有的布局都显示在这个view上面
    TextView leftView,rightView,upView,downView;
    TextView replayTime,countStreamData;        //回看拖动时显示的时间，视频码流
    NVDeviceNodeManager nodeManager;
    private Spinner ratioSpinner;
    /**
     * Filled by model.loadLastImage on READY and made invisible when a connection starts.
     */
    ImageView lastImage;//最后一帧的照片
    private LinearLayout playerLL=null;    //视频画面的容器
    Configuration newConfig;
    /**
     * The service's handler, set in onServiceConnected and cleared in onServiceDisconnected;
     * prepareVideo sends it message 2 and releaseVideo message 3, and play() does nothing while it
     * is null.
     */
    private Handler                           serviceHandler;
    /**
     * Milliseconds. Message 25 sets it from seconds times 1000, and each UpdateReplayTimeTask run
     * adds 1000.
     */
    public long                               startTimeFixed                                  = 0;     //回放开始时间
    /**
     * videoW and videoH form an aspect ratio, 4:3 until message 23 replaces them with the player's
     * reported size.
     */
    private            int      videoW=4;                         //视频宽
    private            int      videoH=3;                         //视频高
    /**
     * Bytes summed from message 27 while not on Wi-Fi; onStop adds it to the stored per-user total
     * and zeroes it only after that put succeeds.
     */
    private long                              totalStreamDataLength;
    private long                     tempStreamDataLength  ;
    private                    UpdateReplayTimeTask updateReplayTimeTask;
    /**
     * Runs on the Timer's own thread, so it touches no views and instead posts the formatted time
     * as message 26, which the handler writes into replayTime. The clock advances before
     * formatting, so with startTimeFixed at 90000 the first run, which happens at once, shows
     * 91000 ms.
     */
    private final class UpdateReplayTimeTask extends TimerTask{
        @Override
        public void run() {
            startTimeFixed=startTimeFixed+1000;
            // The clock keeps advancing while no VideoPlayView exists; only the display update is
            // skipped.
            if (videoPlayView!=null) {
                String time = formatter.format(new Date(startTimeFixed));
                handler.obtainMessage(26, time).sendToTarget();
            }
        }

    }

    /**
     * Created lazily by message 25, and cancelled and nulled by cleanReplayTimeTask.
     */
    private                    Timer updateReplayTimer;
    /**
     * When true, onServiceConnected clears it and clicks the play button once; replay and
     * onActivityResult set it.
     */
    private boolean                 autoplay = false;
    boolean                     dissapperFlag = false;
    /**
     * Built in prepareCameraPlayer and removed and nulled when the state becomes STOPPED.
     */
    private               VideoPlayView videoPlayView = null;
    private               CameraPlayer  cameraPlayer = null;

    boolean isShowSpinner=true;
    private boolean isWifiConnected = false;

    private boolean isShowDegreeView = false;

    /**
     * mainActivity is set in onCreateView, so this must be called after it, and onStart reads
     * model, so it must also run before onStart. Starting the service here, besides binding it in
     * onStart, keeps the service running after onStop unbinds.
     */
    public void init(NVDeviceNode cameraNode,OnUICamUpdateListener camUpdateListener) {
        this.cameraNode = cameraNode;
        model = new CamPlayerModel(mainActivity,cameraNode,this);
        this.camUpdateListener=camUpdateListener;
        mainActivity.startService(new Intent(BackService.ServiceName).setPackage(mainActivity.getPackageName()));
    }

    /**
     * Before init, model is null and only the field changes.
     */
    public void changeDeviceNode(NVDeviceNode device) {
        cameraNode = device;
        if (model != null) {
            model.changeDeviceNode(cameraNode);
            model.loadLastImage(lastImage);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	 // cameraNode is first taken from the app manager here; init or changeDeviceNode may
    	 // replace it later.
    	 View view = inflater.inflate(R.layout.fg_camera_player, container, false);

        mainActivity = getActivity();
        cameraNode = NVAppManager.getInstance().getCurrentDeviceNode();
        // Must come before setData, because setScreenInfoView adds its overlays to the borderView
        // that initBaseView creates.
        initBaseView(view);//初始化打开视频的布局
         setData();
        return view;
    }
    private void setData() {
    	  // Only shows a notice when external storage is not mounted; the overlays are still
    	  // built.
    	  if(!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
              NVBusinessUtilA.getNoticeAlertDialogWithMessage(R.string.error_sd_unmounted_str, mainActivity).show();
          }
          setScreenInfoView();
	}
    /**
     * Looks up the layout's views and creates borderView; the play button's click is the single
     * entry into play().
     */
    private void initBaseView(View view){
        playerLL=(LinearLayout) view.findViewById(R.id.ocam_player_id);
        lastImage = (ImageView)view.findViewById(R.id.ocam_last_image_id);
        playView=(ImageView)view.findViewById(R.id.ocam_play_id);
        playProgress=(LinearLayout) view.findViewById(R.id.ocam_progress_id);
		playerLL.setLongClickable(true);
		borderView=new FrameLayout(getActivity());
		playView.setOnClickListener(buttonClick);        //播放、回看按钮
    }
    /**
     * 设置是否显示方向箭头提示
     * @param isShow
     */
    public void setShowGestureArrow(boolean isShow) {
        if (isShow) {
            isShowDegreeView = true;
        } else {
            isShowDegreeView = false;
        }
    }
    protected boolean isShowDegreeView() {
        return isShowDegreeView;
    }
    /**
     * 显示方向箭头提示View，3秒后隐藏
     * @param left 判断是左转还是右转控制
     * @param leftDegree 左转还是右转多少度
     * @param up 判断是上转还是下转控制
     * @param upDegree 上转还是下转多少度 
     */
    protected void showDegreeView(boolean left,int leftDegree,boolean up,int upDegree) {
        // An arrow appears only when its degree is non-zero, and the boolean picks the side; for
        // example (true, 0, false, 15) shows just the down arrow. All four arrows share the one
        // loaded animation.
        Animation anim=AnimationUtils.loadAnimation(mainActivity, R.anim.degree_view);
        if(leftDegree!=0){
            if (left) {
                leftView.setVisibility(View.VISIBLE);
                leftView.startAnimation(anim);
            }else {
                rightView.setVisibility(View.VISIBLE);
                rightView.startAnimation(anim);
            }
        }
        if(upDegree!=0){
            if (up) {
                upView.setVisibility(View.VISIBLE);
                upView.startAnimation(anim);
            }else {
                downView.setVisibility(View.VISIBLE);
                downView.startAnimation(anim);
            }
        }
        // The 3000 ms wait runs on a pool thread so the UI thread is not blocked, and the hiding
        // is posted back with runOnUiThread because views may only be changed on the UI thread.
        // All four arrows are hidden whichever ones were shown.
        NVApp.getPool().execute(new Runnable() {
         
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mainActivity.runOnUiThread(new Runnable() {
                
                    @Override
                    public void run() {
                        leftView.setVisibility(View.INVISIBLE);
                        leftView.clearAnimation();
                        rightView.setVisibility(View.INVISIBLE);
                        rightView.clearAnimation();
                        upView.setVisibility(View.INVISIBLE);
                        upView.clearAnimation();
                        downView.setVisibility(View.INVISIBLE);
                        downView.clearAnimation();
                    }
                });
            }
        });
        
      
    }
    /**
     * 在画面上下左右添加方向控制提示View 
     */
    private void setDegreeControlPromptView() {
        // Puts one arrow centered on each edge of borderView at 0.8 alpha, initially invisible;
        // resizePlayerView later calls bringToFront on all four, so they must exist before any
        // resize.
        if (borderView != null) {
            FrameLayout.LayoutParams paramsLeft =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.LEFT |Gravity.CENTER_VERTICAL);
            FrameLayout.LayoutParams paramsRight =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT |Gravity.CENTER_VERTICAL);
            FrameLayout.LayoutParams paramsUp =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            FrameLayout.LayoutParams paramsDown =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM |Gravity.CENTER_HORIZONTAL);
            leftView = new TextView(getActivity());
            rightView = new TextView(getActivity());
            upView = new TextView(getActivity());
            downView = new TextView(getActivity());
            leftView.setBackgroundResource(R.drawable.icon_arrowl);
            downView.setBackgroundResource(R.drawable.icon_arrowd);
            upView.setBackgroundResource(R.drawable.icon_arrowu);
            rightView.setBackgroundResource(R.drawable.icon_arrowr);
            leftView.setAlpha(0.8f);
            downView.setAlpha(0.8f);
            upView.setAlpha(0.8f);
            rightView.setAlpha(0.8f);
            borderView.addView(leftView,paramsLeft);
            borderView.addView(rightView,paramsRight);
            borderView.addView(upView,paramsUp);
            borderView.addView(downView,paramsDown);
            leftView.setVisibility(View.INVISIBLE);
            downView.setVisibility(View.INVISIBLE);
            upView.setVisibility(View.INVISIBLE);
            rightView.setVisibility(View.INVISIBLE);
        }
       
    }
    /**
     * 点击宝宝音乐
     */
    public void showBabyMusic() {
        model.showBabyMusicListView();
    }
    /**
     * 开始说话
     */
    public void startTalk() {
        // serviceHandler is passed as it is, so before the service connects the model receives
        // null; the other talk and recording calls below do the same.
        model.startTalk(serviceHandler);
    }
    /**
     * 开始视频录制
     */
    public void startVideoRecord() {
        model.startRecording(serviceHandler);
    }
    /**
     * 停止视频录制
     */
    public void stopVideoRecord() {
        model.stopRecording(serviceHandler);
    }
    /**
     * 停止说话
     */
    public void stopTalk() {
        model.stopTalk(serviceHandler);
    }
    /**
     * 获取视频录制的内容的路径
     */
    public String getVideoRecordPath() {
        return model.getVideoPath();
    }
    /**
     * 保存截屏
     * @return  返回图片保存的路径
     */
    public String saveCaptureImage(){
        // Needs a VideoPlayView, which exists only after play() has prepared one and until the
        // STOPPED state removes it.
        Bitmap image=videoPlayView.getDrawingCache();
        return model.saveCaptureImage(image);
    }

	/**
	 * replay, livePlay and onServiceConnected also reach play() through this listener by calling
	 * performClick on the play button.
	 */
	OnClickListener buttonClick=new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId()==R.id.ocam_play_id) {
				play();

			}
		}
	};
   public void play() {
        // An offline device gets an error dialog; an online device with no service handler yet
        // gets nothing at all.
        if(!cameraNode.isConnectable()) {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(mainActivity.getString(R.string.error_notonline_str), mainActivity).show();
        } else {
            if(serviceHandler != null) {
                prepareCameraPlayer();
                prepareVideo();
            }
        }
    }
   /**释放视频
    * 释放视频的两种情况1:返回，切换摄像头：不显示最后一帧，显示上一次停留的图片
    * 2：横竖屏切换，打开其他页面显示最后一帧
    */
    public void releaseVideo() {
        if (serviceHandler!=null) {
            serviceHandler.obtainMessage(3).sendToTarget();
        }
        cleanReplayTimeTask();
        tempStreamDataLength=0;
        // This needs the overlays from setScreenInfoView, as does cleanReplayTimeTask with
        // replayTime, so releaseVideo must not run before onCreateView.
        countStreamData.setText("");
        // Only this fragment's reference is dropped; no close() is called here.
        cameraPlayer=null;
        releaseOnStop = true;

    }
   public String getVideoPath(){
       return model.getVideoPath();
   }

	
    /**
     * 重新布局Player View的大小
     */
    private void resizePlayerView() {
        // initPlayerViewSize computes the view size from the videoW:videoH ratio, and both
        // containers are then re-added with that size. Nothing happens before a VideoPlayView
        // exists.
        if (videoPlayView != null) {
            videoPlayView.initPlayerViewSize(videoW,videoH,getActivity());
            // Both views are detached first because addView throws IllegalStateException for a
            // child that already has a parent; removeView does nothing for a view that is not a
            // child.
            if (borderView.getChildCount()>0) {
                borderView.removeView(videoPlayView);
            }
            if (playerLL.getChildCount()>0) {
            	  playerLL.removeView(borderView);
            }
            // The video view is added last and so is drawn above the overlays, which is why the
            // spinner and arrows are brought to the front again below.
            borderView.addView(videoPlayView,new ViewGroup.LayoutParams(videoPlayView.getViewWidth(), videoPlayView.getViewHeight()));
            playerLL.addView(borderView,new ViewGroup.LayoutParams(videoPlayView.getViewWidth(),videoPlayView.getViewHeight()));
            videoPlayView.resizeView(videoPlayView.getViewWidth(), videoPlayView.getViewHeight());
            showOrHideFloatText();
            ratioSpinner.bringToFront();
            leftView.bringToFront();
            downView.bringToFront();
            upView.bringToFront();
            rightView.bringToFront();
        }
    }
    //横竖屏切换时显示的画面
    public void setVerticalOrHorizView() {
        // Portrait always hides the spinner and the rate text; landscape shows the spinner only
        // when isShowSpinner allows it.
        if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
        	ratioSpinner.setVisibility(View.GONE);
        	countStreamData.setVisibility(View.GONE);
		}else{
			if (isShowSpinner) {
				ratioSpinner.setVisibility(View.VISIBLE);
			}
			countStreamData.setVisibility(View.VISIBLE);
			countStreamData.bringToFront();
			((TextView) ratioSpinner.getChildAt(0)).setTextColor(mainActivity.getResources().getColor(R.color.white));
			((TextView) ratioSpinner.getChildAt(0)).setShadowLayer(1, 1, 1, mainActivity.getResources().getColor(R.color.black));
			((TextView) ratioSpinner.getChildAt(0)).setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
		}
    }
    //横竖屏的切换时，根据当前的播放状态，来显示或者隐藏字体
    private final void showOrHideFloatText() {
        // The replay clock is visible only in replay mode, and the rate text is managed here only
        // while not on Wi-Fi, shown in landscape and gone in portrait.
        if (iTaskType == 2) {
            replayTime.setVisibility(View.VISIBLE);
            replayTime.bringToFront();
        } else {
            replayTime.setVisibility(View.INVISIBLE);
        }
        if (!isWifiConnected) {
            if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
                countStreamData.setVisibility(View.GONE);
            }else{
                countStreamData.setVisibility(View.VISIBLE);  
                countStreamData.bringToFront();
            }
        }
    }
    //给屏幕添加的信息
    private void setScreenInfoView() {
        // replayTime uses plain ViewGroup params and so sits at the FrameLayout's default
        // top-left, the rate text at the right and the spinner at the left. The spinner starts
        // hidden until showQualitySelectView shows it.
        replayTime = new TextView(mainActivity);
        replayTime.setTextColor(Color.WHITE);
        replayTime.setTextSize(19.0f);
        replayTime.setShadowLayer(1, 1, 1, mainActivity.getResources().getColor(R.color.black));
        borderView.addView(replayTime,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        countStreamData = new TextView(mainActivity);
        countStreamData.setTextColor(Color.WHITE);
        countStreamData.setShadowLayer(1, 1, 1, mainActivity.getResources().getColor(R.color.black));
        countStreamData.setTextSize(19.0f);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.RIGHT);
        borderView.addView(countStreamData,params);
        FrameLayout.LayoutParams params2=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.LEFT);
        ratioSpinner=initQualitySelectView(ratioSpinner, R.color.white);
        borderView.addView(ratioSpinner,params2);
        ratioSpinner.setVisibility(View.GONE);
        setDegreeControlPromptView();
    }
     
    /**初始化视频质量选择器
     * @param spinner
     * @param color
     */
    public Spinner  initQualitySelectView(Spinner spinner,final int color){
        // A null spinner is replaced by a new one, so callers must use the returned value. The
        // selected list position is passed straight to the player as its quality level, so
        // selecting the second entry of quality_str_array calls setMediaQualityLevel(1), and the
        // array order must follow the levels.
        if (spinner==null) {
            spinner = new Spinner(mainActivity);
        }
        ArrayAdapter<String> sp_adapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.quality_str_array));
        sp_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(sp_adapter);
        // Selects the first entry without animating the change.
        spinner.setSelection(0,false);
        ((TextView) spinner.getChildAt(0)).setTextColor(mainActivity.getResources().getColor(color));
        ((TextView) spinner.getChildAt(0)).setShadowLayer(1, 1, 1, mainActivity.getResources().getColor(R.color.black));
        ((TextView) spinner.getChildAt(0)).setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(mainActivity.getResources().getColor(color));
                ((TextView) parent.getChildAt(0)).setShadowLayer(1, 1, 1, mainActivity.getResources().getColor(R.color.black));
                ((TextView) parent.getChildAt(0)).setGravity(Gravity.CENTER_HORIZONTAL
                        | Gravity.CENTER_VERTICAL);
                if (cameraPlayer != null) {
                    cameraPlayer.setMediaQualityLevel(position);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
               ((TextView) parent.getChildAt(0)).setTextColor(mainActivity.getResources().getColor(color));
               ((TextView) parent.getChildAt(0)).setShadowLayer(1, 1, 1, mainActivity.getResources().getColor(R.color.black));
               ((TextView) parent.getChildAt(0)).setGravity(Gravity.CENTER_HORIZONTAL
                       | Gravity.CENTER_VERTICAL);
            }
        });
        return spinner;
    }
    /**
     * PrepareCP
     */
    private void prepareCameraPlayer() {
        // Reuses a player already held, for example one taken over in onServiceConnected, and asks
        // the service for a new one only when none is held. Without a player it logs and stops
        // before any view is built.
        if (cameraPlayer == null && backServiceController != null) {
            cameraPlayer = backServiceController.newCameraPlayer();
        }
        if (cameraPlayer == null) {
            Log.d(TAG, "PrepareCP: failed to get camera player");
            return;
        }
        model.bindPlayer(cameraPlayer);
        // The thumbnail is 73 px below 240 dpi, and 146 times the density from 240 dpi up, so
        // density 1.5 gives 219.
        int thumbSize = 73;
        DisplayMetrics dm = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.densityDpi >= 240) {
            thumbSize = (int) (146 * dm.density);
        }
        // The two image file names come from the serial number, e.g. serial ABC gives ABC.png and
        // ABC_ori.png.
        videoPlayView = new VideoPlayView(mainActivity, 0, 0, thumbSize, cameraNode.serialNumber + ".png", cameraNode.serialNumber +
                "_ori.png");
        videoPlayView.initOnTouchListener(getActivity(),playerLL, camUpdateListener, model);
        resizePlayerView();
        // The player is bound to the view and to this fragment's handler only after
        // resizePlayerView has attached the view.
        cameraPlayer.bind(videoPlayView, handler);
    }

    private void prepareVideo() {
        if (cameraPlayer != null) {
            // iStartTime is passed in both modes; livePlay does not reset it.
            cameraPlayer.init(cameraNode,NVRestFactory.getKeyManager(),iTaskType,iStartTime);
            if (serviceHandler != null)
                serviceHandler.obtainMessage(2).sendToTarget();
            // Clearing releaseOnStop means the following onStop will not close this player.
            releaseOnStop = false;
        }
    }

    public int getCurrTaskType() {
        return iTaskType;
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart " + this);
        mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        releaseOnStop = false;
        // model comes from init, which must have run by now.
        if (model.getCamState() != CamPlayerModel.STATE_PLAYING) {
            updateCamStateView(CamPlayerModel.STATE_READY);
        }
        model.notificationCancel();
        if (backServiceController == null) {
            Log.d("OCAM", "onStart: bind ");
            mainActivity.bindService(new Intent(BackService.ServiceName).setPackage(mainActivity.getPackageName()), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    @Override
    public void onStop() {
        Log.d(TAG, "onStop " + this);
        Log.e(TAG, "release? " + releaseOnStop);
        isChange = false;
        if (releaseOnStop) {
            Log.d("OCAM", "onStop:  releaes ");
            if (cameraPlayer != null) {
                cameraPlayer.close();
                cameraPlayer = null;
            }
            if (backServiceController != null) {
                backServiceController.setCurrentCameraPlayer(null);
            }
            model.notificationCancel();
        }
        // While VoIPEnabled is false, the else branch runs and releaseVideo is called on every
        // stop.
        if (VoIPEnabled && VoIPOn) {
            if (cameraPlayer != null) {
                Log.d("OCAM", "onStop: VoIP ");
                cameraPlayer.changeVoIPMode(true);
                model.initNotification();
            }
        } else {
            releaseVideo();
        }
        if (backServiceController != null) {
            Log.d("OCAM", "onStop: unbind ");
            mainActivity.unbindService(serviceConnection);
            // Nulling the controller lets the next onStart bind again.
            backServiceController = null;
        }
        // The count is stored only while not on Wi-Fi, in login mode and with a saved user
        // credential.
        if (!isWifiConnected) {
            if (NVAppManager.getInstance().isLoginMode(getActivity())) {
                JSONObject configKVDB = NVAppManager.getInstance().getKVDB();
                if (NVRestFactory.getKeyManager().loadUserCredential() != null) {
                    // The key is the user name followed by "totallength", e.g. user "u" gives
                    // "utotallength". What this screen counted is added to the stored total.
                    String key = NVRestFactory.getKeyManager().loadUserCredential().username + totalLength;
                    try {
                        // optLong gives 0 for a missing key, so the first save stores just this
                        // count; a stored 5000 plus a counted 1200 becomes 6200. If put throws,
                        // the count is kept for the next stop.
                        configKVDB.put(key, configKVDB.optLong(key) + totalStreamDataLength);
                        totalStreamDataLength = 0;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        super.onStop();
    }
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        setVerticalOrHorizView();
		this.newConfig = newConfig;
		if (newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE) {
		    WindowManager.LayoutParams attrs =  mainActivity.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN; //隐藏手机最上面一条状态栏的通知信息
            mainActivity.getWindow().setAttributes(attrs);
			mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);// 横屏时布局可延伸到屏幕之外
		}else{
		    WindowManager.LayoutParams attrs =  mainActivity.getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消隐藏手机最上面一条状态栏的通知信息
            mainActivity.getWindow().setAttributes(attrs);
            mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);//取消布局延伸
		}
        // Refits the player to the new screen width after the window flags change.
        if (videoPlayView!=null) {
            videoPlayView.resetDragView();
            videoPlayView.clearAnimation();
            resizePlayerView();  
        }     
	}

	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        if (requestCode == 2) {
	            if (data != null) {
	                // stime is read from the extras and must be present, since its millisecond
	                // value is handed to replay.
	                Calendar stime = (Calendar) data.getExtras().get("stime");
	                Calendar etime = (Calendar) data.getExtras().get("etime");
	                replay(stime.getTimeInMillis());
	                // autoplay is set on result code 1 even when replay refused to start, so the
	                // next service connection then clicks play.
	                if (resultCode == 1) {
	                	autoplay = true;
	                }
	            }
	        } else if (requestCode == 1) {
	            // Releasing before play() makes prepareCameraPlayer ask the service for a fresh
	            // player.
	            releaseVideo();
	            play();
	        }
	    }
	/**
	 * Clears the shown time and stops the one-second clock; replayTime must already exist from
	 * setScreenInfoView.
	 */
	private void cleanReplayTimeTask(){
	    replayTime.setText("");
	    if(updateReplayTimer != null) {
            updateReplayTimer.cancel();
            updateReplayTimer = null;
        }
        if (updateReplayTimeTask != null) {
            updateReplayTimeTask.cancel();
            updateReplayTimeTask = null;
        }
	}
	        
	/**
	 * 状态：501 未播放，502 连接中，503 播放中，504 对讲中，505 录像中，506 已停止
	 */
	public void updateCamStateView(int newState) {
	    // A repeated state is ignored, so messages 6 and 12 arriving one after the other act only
	    // once.
	    if (model.getCamState() == newState) return;
        switch (newState) {
	        // Hides the player and the spinner and shows the play button and the last saved image.
	        case CamPlayerModel.STATE_READY:
	            showPlayer(false);
	            showPlayButton(true);
	            showPlayProgress(false);
	            showQualitySelectView(false);
	            camUpdateListener.onPlayerReady();
	            model.loadLastImage(lastImage); 
	            break;
	        case CamPlayerModel.STATE_CONNECTING:
	            // Coming from TALKING or RECORDING, the view is left as it is, but the state still
	            // becomes CONNECTING.
	            if (model.getCamState()!=CamPlayerModel.STATE_TALKING&& model.getCamState()!=CamPlayerModel.STATE_RECORDING) {
	                if (lastImage != null)
	                    lastImage.setVisibility(View.INVISIBLE);
	                showPlayer(true);
	                showPlayButton(false);
	                showPlayProgress(true);
	                camUpdateListener.onPlayerConnecting();
	            }
	            break;
	        case CamPlayerModel.STATE_PLAYING:
	            // The listener receives the previous state and the task type. The button and
	            // progress are hidden only when coming from CONNECTING, and the quality spinner is
	            // offered only for live video.
	            camUpdateListener.onPlaying(model.getCamState(),iTaskType);
	            switch (model.getCamState()) {
	            case CamPlayerModel.STATE_CONNECTING:
	                showPlayButton(false);
	                showPlayProgress(false);
	                break;
	            }
	            if (iTaskType != 2) {
	                showQualitySelectView(true);
	            }
	            break;
	        case CamPlayerModel.STATE_TALKING:
	            // Only a change from PLAYING notifies the listener, but the new state is stored in
	            // every case.
	            if (model.getCamState() == CamPlayerModel.STATE_PLAYING) {
	                camUpdateListener.onTalking();
	                //设置视频质量的显示
                    showQualitySelectView(true);
	            }
	            break;
	        case CamPlayerModel.STATE_RECORDING:
	            if (model.getCamState() == CamPlayerModel.STATE_PLAYING) {
	                camUpdateListener.onRecording();
	            }
	            break;
	        case CamPlayerModel.STATE_STOPPED:
	            camUpdateListener.onStop(model.getCamState());
	            // The inner switch has only a default branch, so the video view is always removed
	            // and dropped here.
	            switch (model.getCamState()) {
	        
	            default:
	               
	                if (videoPlayView!=null) {
	                    borderView.removeView(videoPlayView);
	                    playerLL.removeView(borderView);
	                    videoPlayView = null;
	                }
	                showQualitySelectView(false);
	                break;
	            }
	            break;
	        // An unknown state is logged and is still stored by the line after the switch.
	        default:
	            Log.d("ocam", "unknown state:" + newState);
	            break;
	        }
	    model.updateCamState(newState);
	}

    /**
     * Creates the node manager once; on a successful refresh, cameraNode is replaced by the node
     * with the same serial number when the manager has one.
     */
    private void updateDevice() {
        if (nodeManager==null) {
            nodeManager = new NVDeviceNodeManager(getActivity()) {
                @Override
                public void onRequestStartUIRefresh() {
                }
                @Override
                public void onSuccessUIRefresh(boolean isLocal) {
                    if (nodeManager.getBySerialNumber(cameraNode.serialNumber)!=null) {
                        cameraNode = nodeManager.getBySerialNumber(cameraNode.serialNumber);
                    }
                }
                @Override
                public void onErrorUIRefresh(NVAPIException e) {
                }
            };
        }
        nodeManager.refreshNode(cameraNode);

    }
	    /** 注册局域网的摄像机 */
	    NVDeviceRegistManager registDeviceManager = new NVDeviceRegistManager() {
	        @Override public void onUIGetDeviceInfoSuccess(final NVRestAPIGetDeviceOpenInfoResponse resInfo, String sn) {
	        }
	        @Override public void onUIRequestError(NVAPIException exception) {
	        }
	        @Override public void onUIRegistDeviceToUserSuccess() {
	        }
	        @Override
	        public void onUIStartRequest() {
	        }
	    };

	    /**
	     * Only a node reachable locally is registered, and only when a key manager and a saved
	     * user credential exist.
	     */
	    private void registLocalDevice(){
	        if (cameraNode.reachable==NVDeviceNode.NodeReachable.LOCAL) {
	             if ((NVRestFactory.getKeyManager()!=null)&&(NVRestFactory.getKeyManager().loadUserCredential()!=null)) {
	                 registDeviceManager.asyncRegistLocalDeviceToUser(cameraNode.serialNumber);
	             }  
	        }
	    }

    /**
     * Created on the thread that constructs the fragment, so messages are handled on that thread's
     * looper, which is why the Timer task and the player report through it. Most codes map to a
     * state change in updateCamStateView.
     */
    Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
            case 3:
                updateCamStateView(CamPlayerModel.STATE_CONNECTING);
                break;
            // Shows the network error only if the activity is not finishing, then releases and
            // returns to READY.
            case 4:
                if (!mainActivity.isFinishing()) {
                    NVBusinessUtilA.getInfoAlertDialogWithMessage(R.string.error_net_str, mainActivity).show();
                }
                releaseVideo();
                updateCamStateView(CamPlayerModel.STATE_READY);
                break;
            // Registers the camera to the user when it was reached locally.
            case 5:
                registLocalDevice();
                break;
            case 6:
            case 12:
                updateCamStateView(CamPlayerModel.STATE_PLAYING);
                break;
            // Releases, returns to READY and refreshes the device node from the server.
            case 9:
                releaseVideo();
                updateCamStateView(CamPlayerModel.STATE_READY);
                updateDevice();
                break;
            case 10:
                updateCamStateView(CamPlayerModel.STATE_STOPPED);
                break;
            case 11:
                updateCamStateView(CamPlayerModel.STATE_TALKING);
                break;
            case 13:
                updateCamStateView(CamPlayerModel.STATE_RECORDING);
                break;
            case 14:
                releaseVideo();
                break;
            // Releases only when the activity itself is finishing.
            case 15:
                if (CamPlayFragment.this.getActivity().isFinishing()) {
                    releaseVideo();
                }
                break;
            // Hands the finished recording's path and name from the model to the listener.
            case 16:
            	camUpdateListener.onVideoRecordComplete(model.getVideoPath(),model.getVideoName());

            	break;
            // Any object that is not plugin info is ignored.
            case 18:
                if (msg.obj instanceof NVCameraPluginInfo) {
                    currPluginInfo = (NVCameraPluginInfo) msg.obj;
                    camUpdateListener.onPluginInfoUpdate(currPluginInfo);
                }
                break;
            case 23:
                // 视频尺寸
                videoW = msg.arg1;
                // Resizes at once with the new ratio, e.g. arg1 16 and arg2 9 give a 16:9 view.
                videoH = msg.arg2;
                resizePlayerView();
                break;
            // Outside replay mode this message is ignored. In replay mode playback always stops
            // and returns to READY, then a notice depends on the state; AVAILABLE shows none.
            case 24:
                // 回看时摄像机SD卡状态
                if (iTaskType == 2) {
                    int camSDState = (Integer) msg.obj;
                    updateCamStateView(CamPlayerModel.STATE_READY);
                    releaseVideo();
                    switch (camSDState) {
                    case CAM_SD_STATE_AVAILABLE:
                        break;
                    case CAM_SD_STATE_UNAVAILABLE:
                        NVBusinessUtilA.getInfoAlertDialogWithMessage(R.string.notice_camsd_unavail, mainActivity).show();
                        break;
                    case CAM_SD_STATE_PLAYTOEND:
                        NVBusinessUtilA.getInfoAlertDialogWithMessage(R.string.notice_reply_to_end, mainActivity).show();
                        break;
                    case CAM_SD_STATE_OUTOFRANGE:
                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                        builder.setTitle(R.string.util_info_alert_title_str)
                                .setMessage(R.string.notice_no_video_found)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        }).setNegativeButton(android.R.string.cancel, null)
                                .create().show();
                        break;
                    }
                }
                break;
            // With an object, the Long seconds become milliseconds, e.g. 90 gives 90000; without
            // one, the one-second clock starts.
            case 25:
                // 回看时间：带时间则设置起始时间，否则开始计时
                if (msg.obj != null) {
                    Long longtime = (Long) msg.obj;
                    startTimeFixed = longtime*1000;
                } else {
                    if (updateReplayTimer == null) {
                        updateReplayTimer = new Timer();
                    }
                    if (updateReplayTimeTask == null) {
                        updateReplayTimeTask = new UpdateReplayTimeTask();
                    }
                    // Runs at once, then every 1000 ms. cleanReplayTimeTask cancels both objects
                    // and nulls them, because a cancelled Timer or TimerTask cannot be scheduled
                    // again; the next message 25 then creates fresh ones.
                    updateReplayTimer.schedule(updateReplayTimeTask,0,1000);
                } 
                break;
            // Sent by UpdateReplayTimeTask with the formatted time.
            case 26:
                replayTime.setText((CharSequence)msg.obj);
                break;
            // Ignored entirely while on Wi-Fi.
            case 27:
                if (isWifiConnected) {
                    return;
                }
                // Data used: the bytes the player received since its last report.
                totalStreamDataLength += (Long) msg.obj;
                break;
            // The "T:" prefix is removed and the text trimmed, so "T: 120KB/s" becomes "120KB/s"
            // for both the overlay and the listener.
            case 31:
                // 码流
                if (msg.obj!=null) {
                    String s = (String)msg.obj;
                    countStreamData.setText(s.replace("T:", "").trim());
                    camUpdateListener.onRateUpdate(s.replace("T:", "").trim());
                }
                break;
            }
        }
    };

    /** 后台服务连接回调 */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Android calls this when the connection is lost; the fragment drops both service
        // references and shows STOPPED.
        @Override public void onServiceDisconnected(ComponentName name) {
            backServiceController = null;
            serviceHandler = null;
            updateCamStateView(CamPlayerModel.STATE_STOPPED);

        }

        // A player already held by the service is either resumed out of VoIP mode or discarded.
        // Afterwards a pending autoplay starts playback through the play button.
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            backServiceController = (BackServiceControlInterf) service;
            serviceHandler = backServiceController.getServiceHandler();
            if (backServiceController != null) {
                Log.d("OCAM", "onBind: get bsc ");
                cameraPlayer = backServiceController.getCurrentCameraPlayer();
                model.bindPlayer(cameraPlayer);
                if (cameraPlayer != null) {
                    Log.d("OCAM", "onStart: cp != null ");
                    // Only an active player in VoIP mode is kept; any other held player is closed
                    // and dropped.
                    if (cameraPlayer.isActive() && cameraPlayer.isVoIPOn()) {
                        if (cameraNode != null) {
                            // When the player belongs to this camera, the view is rebuilt around
                            // it and VoIP mode is turned off so video shows again. For another
                            // camera, the service is told to stop with message 3 and the reference
                            // is dropped.
                            if (cameraNode.serialNumber.equals(cameraPlayer.PLAYER_NAME)) {
                                updateCamStateView(CamPlayerModel.STATE_CONNECTING);
                                prepareCameraPlayer();
                                cameraPlayer.changeVoIPMode(false);
                            } else {
                                serviceHandler.obtainMessage(3).sendToTarget();
                                cameraPlayer = null;
                            }
                        }
                    } else {
                        cameraPlayer.close();
                        cameraPlayer = null;
                    }
                }
            }
            if (autoplay) {
                autoplay = false;
                if (playView!= null) {				//自动打开摄像机，代码的方式
					playView.performClick();
				}
            }
        }
    };

    /**
     * playView and playProgress are the play button and connecting indicator, switched by
     * showPlayButton and showPlayProgress.
     */
    private LinearLayout playProgress;
    ImageView playView;
    /**
     * Set by releaseVideo, cleared by prepareVideo and onStart; onStop closes a held player only
     * while it is true.
     */
    private boolean releaseOnStop = false;
    /**
     * Always true in this class, so VoIPEnabled alone decides the VoIP branch in onStop.
     */
    private boolean VoIPOn = true;
    
    public boolean isTalking() {
        return model.getCamState() == CamPlayerModel.STATE_TALKING;
    }
    public boolean isRecording(){
    	return model.getCamState()==CamPlayerModel.STATE_RECORDING;
    }
    /**
     * Shows the spinner only for firmware version 7 or higher, when asked and in landscape;
     * version 6, or no node (version 0), always hides it. isShowSpinner is not consulted here.
     */
    private void showQualitySelectView(boolean isShow) {
        if (ratioSpinner!=null) {
            int ver=0;
            if (cameraNode != null) {
                ver=NVBusinessUtil.getCameraRomVerNum(cameraNode.currentFirmware);
            }
            if (ver>=7) {
                if (isShow) {
                    ratioSpinner.setVisibility(View.VISIBLE);
                    if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
                        ratioSpinner.setVisibility(View.GONE);
                    } 
                } else {
                    ratioSpinner.setVisibility(View.GONE);
                }
            }else {
                ratioSpinner.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Playback is released before the check; with no storage server address, an error is shown and
     * isChange is left unchanged.
     */
    public void canShare() {
        releaseVideo();
        if (cameraNode.serverAddr == null || cameraNode.serverAddr.trim().equals("")) {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(mainActivity.getString(R.string.setting_storage_unavailable), mainActivity).show();
            return;
        }
        isChange = false;
    }
	    //显示或隐藏播放器
	    private void showPlayer(boolean show) {
	        if (playerLL != null) {
	            if (show) {
	                playerLL.setVisibility(View.VISIBLE);
	            } else {
	            	playerLL.setVisibility(View.INVISIBLE);
	            }
	        }
	    }

	    private void showPlayButton(boolean show) {
	        if (playView != null) {
	            if (show) {
	            	playView.setVisibility(View.VISIBLE);
	            } else {
	            	playView.setVisibility(View.INVISIBLE);
	            }
	        }

	    }

	    private void showPlayProgress(boolean show) {
	        if (playProgress != null) {
	            if (show) {
	            	playProgress.setVisibility(View.VISIBLE);
	            } else {
	            	playProgress.setVisibility(View.INVISIBLE);
	            }
	        }

	    }
    /**
     * Playback is released and replay mode set only when the device is online and reports an SD
     * card; otherwise an error dialog is shown and false returned.
     */
    public boolean canStartPickReplay() {
        if (!cameraNode.isConnectable()) {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(mainActivity.getString(R.string.error_notonline_str), mainActivity).show();
            return false;
        }
        // sdcard is a Boolean, so null counts as no card.
        if (cameraNode.sdcard == null || !cameraNode.sdcard) {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(R.string.notice_camsd_unavail, mainActivity).show();
            return false;
        }
        releaseVideo();
        iTaskType = 2;
        return true;
    }
    public void audioPress(boolean isOpen) {
        // The three toggles pass the same model call with different change codes.
        model.changePlaySetting(CamPlayerModel.CHANGE_AUDIO, isOpen);
    }
    public void flipPress(boolean isOpen) {
        model.changePlaySetting(CamPlayerModel.CHANGE_FLIP, isOpen);
    }
    
    public void lightPress(boolean isOpen){
        model.changePlaySetting(CamPlayerModel.CHANGE_LIGHT, isOpen);
    }
    public void degreeControl(boolean left,int leftDegree,boolean up,int upDegree) {
       model.cameraDegreeControlWrite(left, leftDegree, up, upDegree);
    }
    /**
     * Read only by setVerticalOrHorizView when switching to landscape.
     */
    public void showVideoQualitySpinner(boolean isShow) {
        isShowSpinner = isShow;
    }
    public String getCurrCapturePath() {
        return model.getCurrCapturePath();
    }
	    /**
	     * After canStartPickReplay has released playback and set replay mode, this stores the
	     * start time, arms autoplay and clicks play; a refused check changes nothing.
	     */
	    public void replay(Long startTime) {
	        if (canStartPickReplay()) {
	            iStartTime = startTime;
	            autoplay = true;
	            iTaskType = 2;
	            if (playView!=null) {
	            	playView.performClick();
	            }
	        }
	    }

    /**
     * Switches to live mode; playback restarts only when isNowPlaying is true.
     */
    public void livePlay(boolean isNowPlaying) {
        iTaskType = 1;
        if (isNowPlaying) {
            if (playView != null)
                playView.performClick();
        }
    }
    /**
     * The same Animation object is started on the player container, play button and last image so
     * they move together.
     */
    public void startAnimation(Animation animation) {
    	playerLL.startAnimation(animation);
    	playView.startAnimation(animation);
    	lastImage.startAnimation(animation);
	}
	    public void clearAnimation() {
	    	playerLL.clearAnimation();
	    	playView.clearAnimation();
	    	lastImage.clearAnimation();
		}
	    /**
	     * Milliseconds for replay start, passed to the player by prepareVideo.
	     */
	    private Long iStartTime = 0L;

}
