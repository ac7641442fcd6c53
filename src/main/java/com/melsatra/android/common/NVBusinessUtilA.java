/*
 * Android-side helpers layered on NVBusinessUtil. They turn validation codes, API errors and
 * ReturnResult values into localized strings, and build the app's alert and progress dialogs. They
 * also keep settings in the private SharedPreferences file "nvconf", which holds a JSON key-value
 * blob, the device UDID and the push-notification credentials. Other helpers report device facts
 * such as app version, time zone, CPU info and site-local IP addresses, and download an S3 object
 * to a file. Every method is static and gets any Android context it needs as a parameter.
 */
package com.melsatra.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.belvenix.business.NVBusinessUtil;
import com.belvenix.util.common.ReturnResult;
import com.melsatra.aws.android.AmazonClientManager;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.netviewalibs.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NVBusinessUtilA extends NVBusinessUtil {
	
	public static final String    TVM_MC_POLICYTYPE = "10";
	private static final String   KEY_KVDB = "kvdb";
	private static final String   CONFIG_FILE  = "nvconf";
	private static final String   KEY_UDID     = "udid";
	private static final String   KEY_PNS_USER = "pns_user";
	private static final String   KEY_PNS_PWD  = "pns_pwd";
	private static final String   KEY_AWS_CREDENTIAL  = "com.melsatra.aws";

	/**********************/
	/** Return Message Mapper **/
	/**********************/
	public static String getMessageByUtilCode(int code, Context activity) {
		// Each too-long/too-short code pair yields one string joining both limits. For example,
		// code 2 or 3 gives the username message with a maximum of 20 followed by the one with a
		// minimum of 3. Code 1 and any unlisted code give the generic error string.
		String ret = null;
		switch (code) {
		case 0:
			ret = activity.getString(R.string.succ_str);
			break;
		case 1:
			ret = activity.getString(R.string.error_str);
			break;
		case 2:
		case 3:
			ret = String.format(activity.getString(R.string.util_err_username_too_long_strF, 20));
			ret += String.format(activity.getString(R.string.util_err_username_too_short_strF, 3));
			break;
		case 4:
			ret = activity.getString(R.string.util_err_username_invalid_format_str);
			break;

		case 5:
		case 6:
			ret = String.format(activity.getString(R.string.util_err_password_too_long_strF, 20));
			ret += String.format(activity.getString(R.string.util_err_password_too_short_strF, 6));
			break;

		case 7:
		case 8:
			ret = String.format(activity.getString(R.string.util_err_email_too_long_strF, 64));
			ret += String.format(activity.getString(R.string.util_err_email_too_short_strF, 5));
			break;
		case 9:
			ret = activity.getString(R.string.util_err_email_invalid_format_str);
			break;

		case 10:
		case 11:
			ret = String.format(activity.getString(R.string.util_err_cameraname_too_long_strF, 20));
			ret += String.format(activity.getString(R.string.util_err_cameraname_too_short_strF, 1));
			break;

		case 12:
		case 13:
			ret = String.format(activity.getString(R.string.util_err_cameraid_too_long_strF, 20));
			ret += String.format(activity.getString(R.string.util_err_cameraid_too_short_strF, 1));
			break;

		default:
			ret = activity.getString(R.string.error_str);
			break;
		}
		return ret;
	}
	
	public static String getAPIReturnMessage(NVAPIException nve, Context activity) {
        // Starts from the unknown-error text, so any error code without a case here keeps that
        // text.
        String retMessage = activity.getString(R.string.rr_err_unknown);
        switch (nve.getReturnErrorCode()) {
            case CREDENTIAL_INVALID:
                retMessage = activity.getString(R.string.rr_err_user_pwd_not_match);
                break;
            case TOKEN_INVALID:
            case NETWORK_ERROR:
                retMessage = activity.getString(R.string.nv_err_unexcept_business);
                break;
            case BUSINESS_ERROR:
                // Business errors carry a ReturnResult, which is looked up in the message array
                // below.
                retMessage = getMessageByReturnResult(nve.getReturnResult(), activity);
                break;
        }
        return retMessage;
    }

	/**
	 * Indexes the string array by the enum ordinal, so the array entries must follow the
	 * ReturnResult declaration order. If the array is too short, the unknown-error text is used
	 * instead. For example, ordinal 5 with an array of length 5 falls back.
	 */
	public static String getMessageByReturnResult(ReturnResult rt, Context activity) {
		String ret = null;
		String[] rtMsgS = activity.getResources().getStringArray(R.array.return_result_msg);
		if (rtMsgS != null && rtMsgS.length > rt.ordinal()) {
			ret = rtMsgS[rt.ordinal()];
		} else {
			ret = activity.getString(R.string.rr_err_unknown);
		}
		return ret;
	}

	/********************************/
	/** Get Specified Dialog Style **/
	/********************************/

	public static AlertDialog getErrorAlertDialogWithMessage(final String msg, Activity activity) {
		// The OK button has a null listener, so pressing it only dismisses the dialog. The int
		// overloads below resolve the resource string first and then delegate here.
		return new AlertDialog.Builder(activity).setTitle(R.string.util_err_alert_title_str).setMessage(msg)
				.setPositiveButton(R.string.util_err_alert_button_ok_str, null).create();
	}

	public static AlertDialog getErrorAlertDialogWithMessage(final int srcID, Activity activity) {
		return NVBusinessUtilA.getErrorAlertDialogWithMessage(activity.getString(srcID), activity);
	}

	public static AlertDialog getInfoAlertDialogWithMessage(final String msg, Activity activity) {
		return new AlertDialog.Builder(activity).setTitle(R.string.util_info_alert_title_str).setMessage(msg)
				.setPositiveButton(R.string.util_info_alert_button_ok_str, null).create();
	}

	public static AlertDialog getInfoAlertDialogWithMessage(final int srcID, Activity activity) {
		return NVBusinessUtilA.getInfoAlertDialogWithMessage(activity.getString(srcID), activity);
	}

	public static AlertDialog getNoticeAlertDialogWithMessage(final String msg, Activity activity) {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.util_notice_alert_title_str)
				.setMessage(msg)
				.setPositiveButton(R.string.util_notice_alert_button_ok_str, null).create();
	}

	public static AlertDialog getNoticeAlertDialogWithMessage(final int srcID, Activity activity) {
		return getNoticeAlertDialogWithMessage(activity.getString(srcID), activity);
	}

	/**
	 * Unlike the method below, this one leaves cancelation at the dialog's default. A null message
	 * shows the loading text.
	 */
	public static ProgressDialog getCancelableProgressDialogWithMessage(final String msg, Activity activity) {
		ProgressDialog pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(msg == null ? activity.getString(R.string.pd_message_loading_str) : msg);
		return pd;
	}

	public static ProgressDialog getProgressDialogWithMessage(final String msg, Activity activity) {
		ProgressDialog pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(msg == null ? activity.getString(R.string.pd_message_loading_str) : msg);
		// Both calls are needed to block back-press dismissal and outside-touch dismissal alike.
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		return pd;
	}

	public static ProgressDialog getProgressDialogWithMessage(final int srcID, Activity activity) {
		return NVBusinessUtilA.getProgressDialogWithMessage(activity.getString(srcID), activity);
	}

	public static StateListDrawable getImageStateListDrawable(final int srcID, Activity activity) {
		StateListDrawable states = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, so the pressed entry must come
		// before the empty catch-all added next. While pressed, the background layer is drawn over
		// the image because later layers paint on top.
		states.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
				new LayerDrawable(new Drawable[] { activity.getResources().getDrawable(srcID),
						activity.getResources().getDrawable(R.drawable.capture_button_bg) }));
		states.addState(new int[] {}, activity.getResources().getDrawable(srcID));
		return states;
	}
	
	public static NVUserCredential getDummyUserCredential() {
		NVUserCredential ret = new NVUserCredential();
		ret.username = "dummy";
		ret.passhash = "password";
		return ret;
	}
	
	
	/**
	 * A missing key reads as "{}" and gives an empty object. Stored text that does not parse gives
	 * null.
	 */
	public static JSONObject getConfigKVDB(Context activity) {
		JSONObject jo = null;
		SharedPreferences sp = activity.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
		String kvdb = sp.getString(KEY_KVDB, "{}");
		try {
			jo = new JSONObject(kvdb);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * A null object writes nothing and returns false. Otherwise the result is whether the
	 * synchronous commit succeeded.
	 */
	public static boolean saveConfigKVDB(JSONObject kvdb, Context activity) {
		boolean ret = false;
		if (kvdb != null) {
			SharedPreferences sp = activity.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit().putString(KEY_KVDB, kvdb.toString());
			ret = editor.commit();
		}
		return ret;
	}
	
	public static boolean removeConfigKVDB(Context activity) {
		SharedPreferences sp = activity.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit().remove(KEY_KVDB);
		return editor.commit();
	}
	
	public static String getAppVersionName(Context context) {
		// Stays "unknown" when the package lookup throws or the version name is empty.
		String versionName = "unknown";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			if(pi.versionName != null && pi.versionName.length() > 0){
				versionName = pi.versionName;
			}
		} catch (Exception e) {
		}
	    return versionName;
	} 
	
	public static int getAppVersionCode(Context context) {
		// Stays 0 when the lookup throws or the code is not positive.
		int versionCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			if(pi.versionCode > 0){
				versionCode = pi.versionCode;
			}
		} catch (Exception e) {
		}
	    return versionCode;
	} 
	
	public static SharedPreferences getConfigSP(Context context) {
		// The same file holds the KVDB blob, the UDID and the push credentials, so keys here must
		// not collide with those constants.
		return context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getAWSCredentialSP(Context context) {
		return context.getSharedPreferences(KEY_AWS_CREDENTIAL, Context.MODE_PRIVATE);
	}

	public static boolean isNetworkOk(Activity activity) {
		// On failure this also shows an error dialog on the given activity, so callers only need
		// to check the boolean.
		ConnectivityManager cManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		} else {
			NVBusinessUtilA.getErrorAlertDialogWithMessage(
					activity.getString(R.string.nv_err_unexcept_business), activity).show();
			return false;
		}
	}
	
	private static String getWifiMacAddress(Context context) {
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// A null system service or null connection info gives null.
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		return info != null ? info.getMacAddress() : null;
	}

	private static String getUDIDBasedMac(Context context) {
		String ret = getWifiMacAddress(context);
		// Android 6 and later give every app this fixed placeholder instead of the MAC.
		if ("02:00:00:00:00:00".equals(ret)) {
			ret = null;
		}
		if (ret != null) {
			// The MAC is prefixed with "MAC" and uppercased, which sets it apart from the
			// "MD5"-prefixed time-based form.
			ret = ("MAC" + ret).trim().toUpperCase();
		}
		return ret;
	}

	private static String getUDIDBasedTime() {
		// Hashes the current time in milliseconds, so each call differs. It is only stable because
		// getUDID stores the first value.
		String ret = String.valueOf(Calendar.getInstance().getTimeInMillis());
		ret = ("MD5" + getMD5(ret)).trim().toUpperCase();
		return ret;
	}

	public static String getUDID(Context context) {
		// Without preferences, the MAC-based id is returned unstored and may be null.
		SharedPreferences sp = getConfigSP(context);
		if (sp == null) {
			return getUDIDBasedMac(context);
		}
		String ret = sp.getString(KEY_UDID, null);
		// Tries the MAC first and falls back to the time hash. The result is saved so later calls
		// return the same id even if the MAC becomes readable.
		if (ret == null) {
			ret = getUDIDBasedMac(context);
			if (ret == null) {
				ret = getUDIDBasedTime();
			}
			if (ret != null) {
				sp.edit().putString(KEY_UDID, ret).commit();
			}
		}
		return ret;
	}

	public static void savePNSUser(Context context) {
		// Nothing is written when no credential is loaded, so older stored values stay in place.
		if (NVRestFactory.getKeyManager().loadUserCredential() != null) {
			NVBusinessUtilA.getConfigSP(context)
					.edit()
					.putString(KEY_PNS_USER, NVRestFactory.getKeyManager().loadUserCredential().username)
					.putString(KEY_PNS_PWD, NVRestFactory.getKeyManager().loadUserCredential().passhash)
					.commit();
		}
	}

	public static String getPNSUser(Context context) {
		// Returns null until savePNSUser has stored a value, and "" after cleanPNSUser.
		return NVBusinessUtilA.getConfigSP(context).getString(KEY_PNS_USER, null);
	}

	public static String getPNSPwd(Context context) {
		return NVBusinessUtilA.getConfigSP(context).getString(KEY_PNS_PWD, null);
	}
	
	public static void cleanPNSUser(Context context) {
		// Clearing stores empty strings rather than removing the keys, so getPNSUser and getPNSPwd
		// return "" afterwards, not null.
		NVBusinessUtilA.getConfigSP(context).edit().putString(KEY_PNS_USER, "").putString(KEY_PNS_PWD, "").commit();
	}

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getLocale(Context context) {
        // Read from resources, so the value follows Android's locale-specific resource selection.
        return context.getString(R.string.nv_api_locale);
    }
    
   /**
    * 
    * @return contents of /proc/cpuinfo, or null if it cannot be read
    */
   public static String getCPUInfos()
   {
   	// readLine drops line terminators and nothing is appended between lines, so the text comes
   	// back as one unbroken run. An IOException gives null.
   	String path = "/proc/cpuinfo";
   	
   	StringBuilder result = new StringBuilder();
   	
   	String resultStr = null;
   	
   	try (FileReader fr = new FileReader(path);
		BufferedReader reader = new BufferedReader(fr, 8192)) {
   	    
		while (true) {
			String line = reader.readLine();
			if (null == line) {
				break;
			}
			
			result.append(line);
		}

		if (null != result) {
			resultStr = result.toString();
		}
  } catch (IOException e) {
  	e.printStackTrace();
  }
   	
   	return resultStr;
  }
   
   public static String getIP(){
		StringBuilder addresses = new StringBuilder();
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) 
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Keeps only non-loopback, non-link-local, site-local addresses, each followed
					// by a newline. The result is empty when none exist or when listing interfaces
					// throws.
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()&& inetAddress.isSiteLocalAddress())
					{
						addresses.append(inetAddress.getHostAddress() + "\n");
					}
				}
			} 
		} 
		catch (SocketException e)
		{
		}
		
		return addresses.toString();
	}

	/**
	 * @param file - the file to be saved.
	 */
	public static boolean downloadAWSFile (final AmazonClientManager clientManager
	        , String bucket
	        , String key
	        , final File file) {
	    boolean okay = false;
	    // A null manager or a null S3 client returns false without a request.
	    if (clientManager != null && clientManager.s3() != null) {
    	    try {
    	        // Writes the object into the file. Success means non-null metadata came back, and
    	        // any exception is printed and yields false.
    	        ObjectMetadata metadata = clientManager.s3().getObject(
                                        new GetObjectRequest(bucket, key), file);
    	        if (metadata != null){
    	            okay = true;
    	        }
    	    } catch (AmazonServiceException e) {
    	        e.printStackTrace();
    	    } catch (AmazonClientException e) {
    	        e.printStackTrace();
    	    } catch (Exception e) {
    	        e.printStackTrace();
            }
	    }
	    return okay;
	}
	
}
