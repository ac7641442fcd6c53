/*
 * Per-camera state behind the player fragment. Talk and record clicks are debounced and turned
 * into numeric Handler messages for the UI to act on. Files are named under external storage for
 * recordings and snapshots, and the last saved thumbnail is loaded into an ImageView. Plugin
 * settings (PTZ, flip, light, audio, lullaby) go through deviceControl. That method writes them
 * straight to the bound player's controller while camState is playing, and otherwise sends them as
 * short messages on a background thread. camState changes only through updateCamState, so the
 * owner must report every transition, and bindPlayer must be called before recording or PTZ do
 * anything.
 */
package com.melsatra.android.media.player.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.melsatra.android.media.player.CameraPlayer;
import com.melsatra.application.NVAppConfig;
import com.melsatra.clientj.camera.NVCameraControlFactory;
import com.melsatra.clientj.camera.control.NVCameraControllerInterf;
import com.melsatra.clientj.camera.control.NVCameraShortMessageSenderInterf;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamAudio;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamFlip;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamLight;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamLullaby;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamPTZ;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.netviewalibs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

public class CamPlayerModel {
	
	/**
	 * Codes for changePlaySetting's type argument; any other value is ignored there.
	 */
	public static final int CHANGE_FLIP 	= 11;
	public static final int CHANGE_LIGHT 	= 12;
	public static final int CHANGE_AUDIO 	= 13;
	
	public static final int STATE_UNKNOWN 	= 500;
	public static final int STATE_READY 	= 501;
	public static final int STATE_CONNECTING= 502;
	public static final int STATE_PLAYING	= 503;
	public static final int STATE_TALKING	= 504;
	public static final int STATE_RECORDING	= 505;
	public static final int STATE_STOPPED	= 506;
	private int camState = STATE_UNKNOWN;
	NVDeviceNode cameraNode;
	CamPlayFragment player;
	private String imageName;
	private String videoPath;
	private String aacPath;
	private String h264Path;
	private NotificationManager notificationManager;

	private CameraPlayer cameraPlayer;
	/**
	 * Timestamps for the 1000 ms click debounce in startTalk and startRecording, kept separately
	 * so one control doesn't block the other.
	 */
	private long lastTalkClick = 0;
	private long lastRecordClick = 0;
	/**
	 * The same id is used to post and to cancel, so initNotification replaces any earlier notice
	 * and notificationCancel removes it.
	 */
	private final int NOTIFY_ID = 0x6f;
	private Activity activity;
	
	public CamPlayerModel(Activity activity, NVDeviceNode node,
										CamPlayFragment player) {
		this.activity = activity;
		cameraNode = node;
		this.player = player;
	}
	
	public void changeDeviceNode(NVDeviceNode node) {
	    cameraNode = node;
	}
	
	public void bindPlayer(CameraPlayer cameraPlayer){
		this.cameraPlayer = cameraPlayer;
	}
	
	public int getCamState() {
		return camState;
	}

	public void updateCamState(int camState) {
		this.camState = camState;
	}
	
	
	public void startRecording(Handler handler){
		long now  = Calendar.getInstance().getTimeInMillis();
		// The timestamp is stored before the state check, so even an ignored click restarts the
		// window. Example: clicks at 0 and 600 ms mean the second is dropped, and a click at 1200
		// ms passes.
		if(now - lastRecordClick < 1000){
			return ;
		}else{
			lastRecordClick = now;
		}
		
		if(camState == STATE_RECORDING){
			return;
		}
		
		// Fresh paths are built on every accepted start, so each recording gets new files. Message
		// 6 is sent only when a player is bound, because only then are the paths handed to its
		// controller.
		prepareRecordPath();
		
		if(cameraPlayer != null){
			cameraPlayer.getPlayerController().setRecordPath(videoPath, h264Path, aacPath);
			if(handler != null)
				handler.obtainMessage(6).sendToTarget();
		}
	}
	
	public void stopRecording(Handler handler){
		// Message 7 is sent only while recording; this path has no debounce.
		if(camState == STATE_RECORDING){
			if(handler != null)
				handler.obtainMessage(7).sendToTarget();	
		}
	}
	
	public void stopTalk(Handler handler){
		if(camState == CamPlayerModel.STATE_TALKING){
			if(handler != null)
			     handler.obtainMessage(5).sendToTarget();
		}
	}
	
    public void startTalk(Handler handler){
    	long now  = Calendar.getInstance().getTimeInMillis();
    	if(now - lastTalkClick < 1000){
    		return;
    	}else{
			lastTalkClick = now;
		}
    	
    	// Acts as a toggle: message 4 starts talk and message 5 stops it, chosen by the current
    	// camState.
    	if(camState != CamPlayerModel.STATE_TALKING){
        	if(handler != null)
        		handler.obtainMessage(4).sendToTarget();
        } else {
        	if(handler != null)
        		handler.obtainMessage(5).sendToTarget();
        }
    }
	
	
	public void notificationCancel() {
		if(notificationManager != null){
			notificationManager.cancel(NOTIFY_ID);
			// Clearing the manager makes a repeat call a no-op until initNotification runs again.
			notificationManager = null;
		}
	}

	public void initNotification() {
		Notification notification = new Notification(R.drawable.play_button_active ,
				activity.getString(R.string.owncam_isplaying_background),  
				System.currentTimeMillis());        
		// SINGLE_TOP with the activity's own class brings back the existing screen when it sits on
		// top of the stack. FLAG_AUTO_CANCEL removes the notice once it is tapped, and
		// cameraNode.deviceName serves as its title.
		Intent i = new Intent(activity  , activity.getClass());
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);  
		notification.setLatestEventInfo(activity ,  cameraNode.deviceName  , 
				activity.getString(R.string.own_click_enter) , 
				PendingIntent.getActivity(activity , 0, i, 0));  
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(NOTIFY_ID, notification); 
	}
	
	public void prepareRecordPath() {
		// Recordings go under a directory with no leading dot, while snapshots use the
		// dot-prefixed one in saveCaptureImage. mkdir creates only the last directory level.
		String tempdir = Environment.getExternalStorageDirectory() +  "/"+  NVAppConfig.APP_RES_ROOT_NAME;
		Log.d("tempdir", tempdir);
		
		if (tempdir!=null && !tempdir.equals("")) {
			File fp = new File(tempdir);
			if (!fp.exists()) {
				fp.mkdir();
			}
			
			// Each name calls new Date() separately, so the .mp4, .264 and .aac names can differ
			// by a millisecond.
			String videoName = new Date().getTime()+ ".mp4";
			videoPath = tempdir+"/"+videoName;
			
			String h264Name = new Date().getTime() + ".264";
			h264Path = tempdir+"/"+h264Name;
			
			String aacName = new Date().getTime()+ ".aac";
			aacPath = tempdir+"/"+aacName;
		}
		
	}	
	
	
	public String getVideoPath() {
		return videoPath;
	}
	
	public String getVideoName() { 
		// A fixed name, independent of videoPath.
		return "Netvue.mp4";
	}

	public void loadLastImage(ImageView lastImageView) {
		if (lastImageView != null) {
			Drawable draw = null;
			String serial = cameraNode.serialNumber;
			if (serial != null) {
				// Thumbnails are read from app-private storage as <serial>_ori.png. When the
				// serial is null or the file is missing, the view gets the black color resource
				// instead, and its visibility is left as it was.
				String orfPath = activity.getFilesDir().getAbsolutePath() + "/" + serial + "_ori.png";
				File of = new File(orfPath); 
				if (of.exists()) {
					Bitmap bitOri = BitmapFactory.decodeFile(orfPath);
					draw = new  BitmapDrawable(bitOri);
				}
			}
			
			if (draw != null) {
				lastImageView.setImageDrawable(draw);
				lastImageView.setVisibility(View.VISIBLE);
			}else { 
				lastImageView.setImageResource(R.color.black);
			}
		}
	}
	
	public void showBabyMusicListView() {
		// The one info object is shared by every click of this dialog. Item indexes 0 to 2 map to
		// SONG1 to SONG3.
		final NVCameraPluginInfo info = new NVCameraPluginInfo();
		new AlertDialog.Builder(activity)
	    .setTitle("Music")
	    .setItems(new String[]{"Song1","Song2","Song3"}, new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
			NVCameraPluginParamLullaby param = null;
			switch (which) {
			case 0:
				param = new NVCameraPluginParamLullaby(NVCameraPluginParamLullaby.NVCameraPluginLullabyName.SONG1);
				break;
				
			case 1:
				param = new NVCameraPluginParamLullaby(NVCameraPluginParamLullaby.NVCameraPluginLullabyName.SONG2);
				break;
				
			case 2:
				param = new NVCameraPluginParamLullaby(NVCameraPluginParamLullaby.NVCameraPluginLullabyName.SONG3);
				break;

			default:
				break;
			}
			
			info.type = NVCameraPluginInfo.NVCameraPluginType.LULLABY;
			info.param = param;
			deviceControl(info);
		  }
	})
	.setNegativeButton(activity.getString(R.string.cancel_str) ,new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			  dialog.dismiss();
		  }
	})
	.show();
	}
	
	/**
	 * Meaningful only after saveCaptureImage has set imageName; before that the path ends in
	 * "null".
	 */
	public String getCurrCapturePath() {
		return Environment.getExternalStorageDirectory() +  "/." +  NVAppConfig.APP_RES_ROOT_NAME + "/" + imageName;
	}

	public String saveCaptureImage(Bitmap image) {
		String res = null;
		if (image != null) {
			// The directory, with its dot prefix, must match the one getCurrCapturePath builds, or
			// that path won't point at the saved file.
			String tempdir = Environment.getExternalStorageDirectory() +  "/." +  NVAppConfig.APP_RES_ROOT_NAME;
			Log.d("tempdir", tempdir);
			
			if (tempdir!=null && !tempdir.equals("")) {
				File fp = new File(tempdir);
				if (!fp.exists()) {
					fp.mkdir();
				}
				
				// imageName is set before the write so getCurrCapturePath points at this file.
				this.imageName = new Date().getTime()+ ".png";
				String imgpath = tempdir+"/"+imageName;
				FileOutputStream stream;
				try {
					stream = new FileOutputStream(imgpath);
					// PNG is lossless, so the quality value of 100 has no effect. A failed write
					// is only logged, and the file name is still returned.
					image.compress(Bitmap.CompressFormat.PNG, 100, stream);
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Returns the bare file name rather than the full path, or null when image is
				// null.
				res = imageName;
			}
		}
		
		return res;
	}
	
	public void cameraDegreeControlWrite(boolean left ,int leftDegree , boolean up , int upDegree){
		// Does nothing unless a player is bound. When the player's degree view is visible, it is
		// updated before the command is sent.
		if(cameraPlayer == null )
			return ;
		
		if(player != null && player.isShowDegreeView()){
			 player.showDegreeView(left, leftDegree, up, upDegree);
		}
		
		NVCameraPluginInfo info = new NVCameraPluginInfo();
		NVCameraPluginParamPTZ param = new NVCameraPluginParamPTZ();
		
		info.type = NVCameraPluginInfo.NVCameraPluginType.PTZ;
		param.left = left;
		param.leftDegree = leftDegree;
		param.up = up;
		param.upDegree = upDegree;
		info.param = param;
		deviceControl(info);
	}
	
	public void changePlaySetting(int type, boolean isOpen) {
		NVCameraPluginInfo info = new NVCameraPluginInfo();
		
		switch (type) {
		case CHANGE_FLIP:
			NVCameraPluginParamFlip paramFlip = new NVCameraPluginParamFlip(isOpen);
			info.type = NVCameraPluginInfo.NVCameraPluginType.FLIP;
			info.param = paramFlip;
			deviceControl(info);
			break;
		case CHANGE_LIGHT:
			NVCameraPluginParamLight paramLight = new NVCameraPluginParamLight(isOpen);
			info.type = NVCameraPluginInfo.NVCameraPluginType.LIGHT;
			info.param = paramLight;
			deviceControl(info);
			break;
		case CHANGE_AUDIO:
			NVCameraPluginParamAudio paramAudio = new NVCameraPluginParamAudio(isOpen);
			info.type = NVCameraPluginInfo.NVCameraPluginType.AUDIO;
			info.param = paramAudio;
			deviceControl(info);
			break;
		default:
			break;
		}
	}
	                         
	// 播放中直接写入，否则通过短消息发送
	private void deviceControl(final NVCameraPluginInfo info){
		// If the camera is playing but no player is bound, the setting is not sent.
		if(getCamState() == STATE_PLAYING){
			if(cameraPlayer != null){
				NVCameraControllerInterf controller = cameraPlayer.getCameraController();
				controller.writePluginInfo(info);
			}
			
		}else{
			// Runs on a new thread for each call, so the caller doesn't wait on the send. info is
			// final because the anonymous Runnable captures it.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					NVCameraShortMessageSenderInterf senderInterf = NVCameraControlFactory.getShortMessageSender(cameraNode);
					// When no sender exists for this node, the setting is dropped without notice.
					if (senderInterf != null) {
						senderInterf.sendSetPluginInfo(cameraNode, info);
					}
				}
			}).start();
		}
	}
	
}
