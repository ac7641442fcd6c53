/*
 * Lazily created process-wide holder of app state, with creation that is not synchronized. It
 * tracks look versus user mode, persisted under "mode_key" in the "app_key" preferences, and a
 * persisted first-launch flag. It also holds the selected device and whether it is owned, two JSON
 * objects behind plain getters and setters, an ad-display flag, and pad/phone detection from the
 * physical screen size. The preferences handle is opened on first need by whichever of setAppMode,
 * isFirstLook or isLoginMode runs first.
 */
package com.melsatra.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import org.json.JSONObject;

public class NVAppManager {
	private static NVAppManager    instance=null;
	//设备的来源
	public static final int        CAMERA_MODE_OWN=1;//自己的摄像机
	public static final int        CAMERA_MODE_SHARE=2;//别人的摄像机
	public static   String         KEY_MODE_LOOK="look";
	public static   String         KEY_MODE_USER="user";
	private boolean                isPadMode=false;//是否是平板
	private String                 mode;//app模式（look）围观模式，user用户模式
	private NVDeviceNode           currentCamera=null;
	private JSONObject             KVDB=new JSONObject();
	private JSONObject             sKVDB=new JSONObject();
	private SharedPreferences      loacalConfig;
	private int                    CAMERA_MODE =CAMERA_MODE_OWN;//设备的来源，默认为自己的设备
	private boolean                isFirstLook=true;
	private boolean                isShowAds=true;//默认是显示广告
	private boolean                isMyDev=true;
	
    private NVAppManager() {
		super();
	}	
	public static NVAppManager getInstance(){
		if(instance==null){
			instance=new NVAppManager();
		}
		return instance;
	}
	/**
	 * Sets the mode in memory and persists it. Ads are switched back on every time the mode
	 * changes.
	 */
	public void setAppMode(String key,Context context){
    	isShowAds=true;
		mode=key;
		loacalConfig = context.getSharedPreferences("app_key", 0);
		loacalConfig.edit().putString("mode_key", mode).commit();
	}
	
	public boolean isFirstLook(Context context){
		if(loacalConfig==null){
			loacalConfig = context.getSharedPreferences("app_key", 0);
		}
		isFirstLook=loacalConfig.getBoolean("is_first_key", true);
		Log.w("share_test", "share:"+isFirstLook);
		if(isFirstLook){
			isFirstLook=false;
			// isFirstLook ends up holding commit's result, which is true when the write succeeded.
			// The method still returns true on this first call, and later calls read false from
			// storage.
			isFirstLook=loacalConfig.edit().putBoolean("is_first_key", false).commit();
			isShowAds=true;
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isLoginMode(Context context){
		// The mode is loaded once and cached. With nothing stored it defaults to look, so a fresh
		// install reports not logged in.
		if(mode==null){
			if(loacalConfig==null){
				loacalConfig = context.getSharedPreferences("app_key", 0);
			}
			mode=loacalConfig.getString("mode_key", KEY_MODE_LOOK);
		}
		if(mode.equals(KEY_MODE_LOOK)){
			return false;
		}else if(mode.equals(KEY_MODE_USER)){
			return true;
		}else{
			// Any stored value other than look or user is treated as user mode.
			return true;
		}
	}
	
	public NVDeviceNode getCurrentDeviceNode(){
		return currentCamera;
	}
	
	public boolean isMyDeviceNode(){
		return isMyDev;
	}
	
	public void setCurrentDeviceNode(NVDeviceNode currentCamera,boolean isMyDev){
		this.currentCamera=currentCamera;
		this.isMyDev = isMyDev;
	}
	public JSONObject getKVDB() {
		return KVDB;
	}
	public void setKVDB(JSONObject kVDB) {
		KVDB = kVDB;
	}
	public JSONObject getsKVDB() {
		return sKVDB;
	}
	public void setsKVDB(JSONObject sKVDB) {
		this.sKVDB = sKVDB;
	}
	public void setShowAds(boolean isShow){
		isShowAds=isShow;
	}
	public boolean isShowAds(){
		return isShowAds;
	}
	
	public void isPadOrPhone(Application app) {
	    WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics dm = new DisplayMetrics();
	    wm.getDefaultDisplay().getMetrics(dm);
	    double x = Math.pow(dm.widthPixels, 2);
	    double y = Math.pow(dm.heightPixels, 2);
	    double d = Math.sqrt(x + y);  //屏幕的diagonal值 
	    // Pixel diagonal divided by 160 × density gives inches. For example, 1080×1920 at density
	    // 3 gives about 2203 px / 480 ≈ 4.6 inches, so it counts as a phone; 6 inches or more
	    // counts as a pad.
	    double screenInches = d / (DisplayMetrics.DENSITY_DEFAULT * dm.density);
	    if(screenInches >= 6) {
	        isPadMode = true;
	    }else{
	    	isPadMode = false;
	    }
	}
	
	public boolean isPad(){
		return isPadMode;
	}

	public void setPadMode(boolean isPad) {
		this.isPadMode = isPad;
	}
}
