/*
 * Keeps app-wide settings as static fields with built-in defaults that init overwrites from the
 * manifest meta-data. Storage paths sit under external storage and are rebuilt from res_root_name
 * during init. Code that reads these fields gets the defaults until init has run.
 */
package com.melsatra.application;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

public class NVAppConfig {
    
    //key
	public final static String KEY_IMAGEPATH = "imagepath";
	public final static String KEY_IMAGENAME = "imagename";
    
	
	public static String PACKAGE_NAME = "";
	
	public static String APP_RES_ROOT_NAME = "netview";
    /**
     * Computed once at class load from the default root name; init rebuilds it and the two paths
     * below.
     */
    public static String ROOT = Environment.getExternalStorageDirectory().getPath() + "/" + APP_RES_ROOT_NAME + "/";
    public static String THUMB_PATH= ROOT + "thumb/";
    public static String IMAGE_PATH= ROOT + "image/";

	
    public static String MC_BUCKETNAME_1 = "example-motioncapture-bucket";
    
    public static String UCID = "YOUR_UCID";
    
    public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /** Addresses of the cloud REST API, the IoT cloud, S3 and the LAN camera search, from the manifest metadata. */
    public static String REST_URL = "";
    public static String IOT_URL = "";
    public static String S3_ENDPOINT = "";
    public static String CAMERA_SEARCH_ADDR = "";
    
    public static void init(NVApp app) {
        try {
            ApplicationInfo appInfo = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            // BackService.ServiceName is built from this field, so that class must load after init
            // for the name to carry the package.
            PACKAGE_NAME = appInfo.packageName;
            APP_RES_ROOT_NAME = appInfo.metaData.getString("res_root_name");
            //init res path
            ROOT = Environment.getExternalStorageDirectory().getPath() + "/" + APP_RES_ROOT_NAME + "/";
            THUMB_PATH = ROOT + "thumb/";
            IMAGE_PATH = ROOT + "image/";
            //init cloud
            MC_BUCKETNAME_1 = appInfo.metaData.getString("mc_bucketname");
            //init api
            UCID = appInfo.metaData.getString("ucid");
            GCM_SENDER_ID = appInfo.metaData.getString("gcm_sender_id");
            REST_URL = appInfo.metaData.getString("rest_url");
            IOT_URL = appInfo.metaData.getString("iot_url");
            S3_ENDPOINT = appInfo.metaData.getString("s3_endpoint");
            CAMERA_SEARCH_ADDR = appInfo.metaData.getString("camera_search_addr");
            // Falls back to the placeholder so the replace below is never called on null.
            if(GCM_SENDER_ID == null) {
                GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
            }
            // Strips the prefix, so a value "SenderID=12345" becomes "12345".
            GCM_SENDER_ID = GCM_SENDER_ID.replace("SenderID=", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
