/*
 * Static helpers for the rest of the app: a firmware gate for the music/QR setup step, centered
 * scale animations, touch geometry (angles and distances), a square-to-rounded bitmap crop, error
 * dialogs, a blocking HTTP GET that reads a JSON status code, temperature and time-zone
 * conversions, and local IPv4 lookup. The methods share no state. The only call between them is
 * supportMusicConfig using the int overload of getErrorAlertDialogWithMessage, which then
 * delegates to the String overload.
 */
package com.melsatra.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.belvenix.business.NVBusinessUtil;
import com.melsatra.netviewalibs.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Enumeration;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class NVUtils {
	
	private static final String TAG = "NVUtils";
	
	/**
	 * Two ROM families are checked, by the "00" or "01" prefix, each against its own minimum build
	 * number; any other prefix passes. On failure the error dialog is shown here, so callers only
	 * need to stop on false.
	 */
	public static boolean supportMusicConfig(String rom, Activity context) {
	    if (rom.startsWith("00")) {
	        if (NVBusinessUtil.getCameraRomBuildNum(rom) < NVBusinessUtil.getCameraRomBuildNum("0000050525")) {
	            getErrorAlertDialogWithMessage(R.string.addcamstep3_unsupport_qrconfig, context).show();
                return false;
	        }
	    } else if (rom.startsWith("01")) {
	        if (NVBusinessUtil.getCameraRomBuildNum(rom) < NVBusinessUtil.getCameraRomBuildNum("0100060617")) {
	            getErrorAlertDialogWithMessage(R.string.addcamstep3_unsupport_qrconfig, context).show();
	            return false;
	        }
	    }
	    return true;
	}
	
	public static Animation getScaleAnim(float from, float to, long time){
		// Pivot values of 0.5 relative to the parent scale about the parent's center, not the
		// view's own, and fillAfter keeps the final scale once the animation ends.
		Animation anim = new ScaleAnimation(from, to, from, to,
				            Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
		anim.setFillAfter(true);
		anim.setDuration(time);
		return anim;
	}
	
	
	/**
	 * Same as the three-argument form, except fillAfter decides whether the final scale is kept.
	 */
	public static Animation getScaleAnim(float from, float to, long time, boolean fillAfter){
		Animation anim = new ScaleAnimation(from, to, from, to,
				Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
		anim.setFillAfter(fillAfter);
		anim.setDuration(time);
		return anim;
	}
	
	/**
	 * 计算旋转角度
	 * 
	 * @param cx
	 *            view的X轴中心
	 * @param cy
	 *            view的Y轴重心
	 * @param x1
	 *            按下时X轴距View原点坐标
	 * @param y1
	 *            按下时Y轴距View原点坐标
	 * @param x2
	 *            抬起时X轴距View原点坐标
	 * @param y2
	 *            抬起时Y轴距View原点坐标
	 */
	public static double getAngle(float cx, float cy, float x1, float y1,
			float x2, float y2) {

		// a, b and c are the sides of the triangle formed by the press point, the release point
		// and the center. If either point sits on the center, b or c is zero and the result is
		// NaN.
		double a = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		double b = Math.sqrt((cx - x2) * (cx - x2) + (cy - y2) * (cy - y2));
		double c = Math.sqrt((x1 - cx) * (x1 - cx) + (y1 - cy) * (y1 - cy));
		// 余弦定理求中心点处的夹角
		double cosM = (b * b + c * c - a * a) / (2 * b * c);
		// acos limits the result to 0 to 180 degrees, so the direction of rotation is lost.
		double arc = Math.acos(cosM);
		
		// 以角度为单位
		return 180 * arc / Math.PI;
	}
	
	/**
	 * 获取两指滑动的距离
	 * 
	 * @param event
	 */
	public static float getDistance(MotionEvent event) {
		// Needs at least two pointers in the event, since pointer index 1 is read.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
	 * 计算两点之间的直线距离
	 * @param point1
	 * @param point2
	 * @return 两点之间的直线距离
	 */
	public static float getDistanceFrom2Point(PointF point1, PointF point2) {
        final float dx = point2.x - point1.x;
        final float dy = point2.y - point1.y;
        return FloatMath.sqrt(dx * dx + dy * dy);
    }
	
	/**
	 * 获取两点滑动过的角度
	 * 
	 * @param cx
	 * @param cy
	 * @param break_X
	 * @param break_Y
	 * @param current_X
	 * @param current_Y
	 * @return
	 */
	public static double deltaAngle(float cx, float cy, float break_X,
			float break_Y, float current_X, float current_Y) {

		// atan2 gets x before y here, so angles are measured from the Y axis. The difference is
		// not normalized and may fall anywhere in (-360, 360) degrees.
		double rad = Math.atan2(break_X - cx, break_Y - cy)
				- Math.atan2(current_X - cx, current_Y - cy);
		return rad * 180 / Math.PI;
	}
	
	public static Bitmap toRoundBitmap(Bitmap bitmap, int width, int height) {
		final int roundPx;
		// src is computed from the width and height passed in, not from the bitmap's own size. The
		// shorter side becomes the square's side; a taller image keeps its top square, a wider one
		// keeps its horizontal center. Example: 300x200 gives clip 50, src (50,0,250,200), a
		// 200x200 output and roundPx 100.
		int x = width, y = height;
		final float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;
		if(x <= y){ // 以width为半径计算
			roundPx = x/2;
			left = 0;
			top = 0;
			right = width;
			bottom = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else { // 以height为半径计算
			roundPx = y/2;
			// (x - y) / 2 is integer division done before the float widening, so an odd difference
			// drops its half pixel.
			float clip = (x - y) / 2;
			left = clip;
			right = x - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
		
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);
		
		final int color = 0xFF424242;
		
		final Paint paint = new Paint();
		final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);
		final Rect dst = new Rect((int)dst_left, (int)dst_top,	(int)dst_right, (int)dst_bottom);
		final RectF rectF = new RectF(dst);
		
		paint.setAntiAlias(true);
		canvas.drawARGB(0,0,0,0);

		paint.setColor(color);
		// A corner radius of half the side turns the rounded rectangle into a full circle, which
		// serves as the mask.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps bitmap pixels only where the opaque circle was drawn, so everything outside
		// the circle stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		return output;
	}
	
	public static AlertDialog getErrorAlertDialogWithMessage(int srcID, Activity activity){
		return getErrorAlertDialogWithMessage(activity.getString(srcID), activity);
	}
	
	public static AlertDialog getErrorAlertDialogWithMessage(String msg, Activity activity){
		return new AlertDialog.Builder(activity)
		.setTitle(R.string.util_err_alert_title_str)
		.setMessage(msg)
		.setPositiveButton(R.string.util_err_alert_button_ok_str, null)
		.create();
		
	}
	
	
	
	/**
	 * Blocks the calling thread, with a 5000 ms connect timeout and a 5000 ms socket read timeout.
	 * The response body must be a JSON array whose first element is an int, and that int is
	 * returned. Any exception, whether network, parse or non-int, gives 2.
	 */
	public static int sendHttpCommand(String url){
		int timeoutConnection = 5000;
		int timeoutSocket = 5000;
		HttpClient httpClient ;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
		httpClient = new DefaultHttpClient(httpParams);
		HttpGet hg = new HttpGet(url);
		int rt;
		try {
			HttpResponse response = httpClient.execute(hg);
			   HttpEntity entity = response.getEntity();
		       String retStr = EntityUtils.toString(entity);
		       Log.e(TAG, retStr);
		       JSONArray rts = new JSONArray(retStr);
		       rt = rts.getInt(0);
		} catch (Exception e) {
			rt = 2;
			e.printStackTrace();
		} finally {
			// Shutting down in finally releases the client's connections on success and on failure
			// alike, since each call builds a new client.
			httpClient.getConnectionManager().shutdown();
		}
		
		System.out.println(rt);
		return rt;
	}
	
	public static float getCelsius(float fahrenheit){
		// Example: 212°F gives (212 - 32) / 1.8 = 100°C.
		return (fahrenheit - 32) / 1.8f;
	}
	
	public static float getFahrenheit(float celsius){
		// Example: 37°C gives 1.8 * 37 + 32 = 98.6°F.
		return 1.8f * celsius + 32;
	}
	
	//Get the diffence between Current TimeZone and UTC, in hours (5.5 for +05:30)
	public static float getTimeZoneOffset() {
		Calendar calCur = Calendar.getInstance();
		
		// getOffset at the current instant includes daylight saving, so the value can change
		// across the year. Dividing by 3,600,000 ms per hour turns, for example, 19,800,000 ms
		// into 5.5.
		return calCur.getTimeZone().getOffset(calCur.getTimeInMillis()) / 3600000f;
	}
	
	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
	 * there is none or the interfaces can't be listed.
	 */
	public static InetAddress getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress;
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
            Log.e(TAG, "getLocalIpAddress error");
        }
        return null;
    }

}
