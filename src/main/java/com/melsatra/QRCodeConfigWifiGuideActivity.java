/*
 * Displays a QR code that encodes the Wi-Fi name and password stored in the qrcodeconfig
 * preferences. onCreate reads both values, turns them into a message through
 * NVBusinessUtilA.getWiFiConfigMessage and renders that into a bitmap with ZXing. The done button
 * closes the screen, or, when the static needGetDeviceInfo flag is set, validates the serial
 * number held by AddCameraStep1Activity and asks the registration manager for device info. A
 * successful lookup moves on to AddCameraStep2Activity, and a failure shows a warning dialog.
 */
package com.melsatra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceOpenInfoResponse;
import com.melsatra.manager.NVDeviceRegistManager;
import com.melsatra.misc.WarningDialog;
import com.seldefen.eview.R;

public class QRCodeConfigWifiGuideActivity extends NVBaseActivity {
    private final String TAG = "QRCodeConfigWifiGuide3Activity";
    private QRCodeConfigWifiGuideActivity mainActivity = null;
    private ProgressDialog pd;
    // 为true时，点击完成按钮先获取设备信息，而不是直接关闭页面
    public static boolean needGetDeviceInfo = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qrcode_config_wifi_guide_layout);
        mainActivity = this;

        pd = NVBusinessUtilA.getProgressDialogWithMessage(null, this);
        pd.setCancelable(true);

        View back = findViewById(R.id.navbar_back_button_tv);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GetLocalWiFiListActivity.qrcodeConfigWifi(mainActivity);
                QRCodeConfigWifiGuideActivity.this.finish();
            }
        });

       TextView okTv = (TextView) findViewById(R.id.navbar_next_button_tv);
       okTv.setText(getString(R.string.navbar_button_done_str));
       okTv.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
               if(needGetDeviceInfo){
                   getDeviceInfo();
                   needGetDeviceInfo = false;
               }
               else QRCodeConfigWifiGuideActivity.this.finish();
           }
       });
       TextView helpText = (TextView) findViewById(R.id.help_tv);
       helpText.setText(Html.fromHtml("<u>" + getString(R.string.config_smartdevice_need_help)+ "</u>"));
       helpText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mainActivity, CamHelpActivity.class);
                // mode is a static on CamHelpActivity and must be set before startActivity so the
                // help screen opens in Wi-Fi config mode.
                CamHelpActivity.mode= CamHelpActivity.MODE_WIFI_CONFIG_HELP;
                QRCodeConfigWifiGuideActivity.this.startActivity(intent);
            }
       });
       ImageView qrcodeImage = (ImageView) findViewById(R.id.generate_qrimage_iv);
       SharedPreferences sp = getSharedPreferences("qrcodeconfig", Context.MODE_PRIVATE);
       // Missing keys default to the literal text "null", which is then encoded like any other
       // value.
       String ssid = sp.getString("ssid", "null");
       String password = sp.getString("password", "null");
       Log.e(TAG, "ssid: " + ssid);
       DisplayMetrics outMetrics = new DisplayMetrics();
       getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
       Bitmap qrCodeBitmap = null;
        try {
            qrCodeBitmap = generateQRCodeBit(NVBusinessUtilA.getWiFiConfigMessage(ssid, password));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        qrcodeImage.setImageBitmap(qrCodeBitmap);
    }
    /**
     * Built together with the instance, before onCreate; its callbacks use pd, which onCreate
     * assigns before any click can start a request.
     */
    NVDeviceRegistManager registManager = new NVDeviceRegistManager() {

        @Override
        public void onUIStartRequest() {
            if(pd.isShowing() == false){
                pd.show();
            }
        }

        @Override
        public void onUIGetDeviceInfoSuccess(
                NVRestAPIGetDeviceOpenInfoResponse resInfo, String id) {

            try {
                if(pd != null && pd.isShowing()){
                    pd.cancel();
                }
            } catch (Exception e) {

            }
            // The returned id, the stored serial number (passed for two parameters) and the
            // device's current firmware go to the next step.
            AddCameraStep2Activity.goToAddCameraStep2Activity(QRCodeConfigWifiGuideActivity.this, id, 
                    AddCameraStep1Activity.serialNumber, AddCameraStep1Activity.serialNumber, resInfo.currentFirmware);
            
        }

        @Override
        public void onUIRequestError(NVAPIException e) {
            try {
                if(pd != null && pd.isShowing()){
                    pd.cancel();
                }
            } catch (Exception e2) {
            }
            new WarningDialog(QRCodeConfigWifiGuideActivity.this, e).show();
        }

        @Override
        public void onUIRegistDeviceToUserSuccess() {
            
        }
    };

    private void getDeviceInfo() {
        // In this add-camera mode no lookup is made, and done only closes the screen.
        if(AddCameraStep1Activity.mode == AddCameraStep1Activity.KEY_MODE_NETVIEW_3){
            finish();
        } else {
            String serialNumber = AddCameraStep1Activity.serialNumber;
            // A nonzero code means validateCameraID rejects the serial; its message is shown and
            // no request is sent.
            int code = NVBusinessUtilA.validateCameraID(serialNumber);
            if (code == 0) {
                registManager.asyncGetDeviceInfo(serialNumber);
            } else {
                String message = NVBusinessUtilA.getMessageByUtilCode(code, this);
                NVBusinessUtilA.getErrorAlertDialogWithMessage(message, this).show();
            }
        }
        
    }
    // 画图片
    public Bitmap generateQRCodeBit(String content) throws WriterException {
        // 1.构造一个MultiFormatWriter对象，用于生成二维码
        MultiFormatWriter multiWriter = new MultiFormatWriter();

        // 2.编码内容，构造一个BitMatrix对象
        BitMatrix bitmatrix = multiWriter.encode(content,
                BarcodeFormat.QR_CODE, 300, 300);

        // The sizes are read back from the matrix instead of being assumed to be 300, since the
        // encoder may return another size.
        int width = bitmatrix.getWidth();
        int height = bitmatrix.getHeight();

        // Entries that are never set stay 0, which in ARGB_8888 is fully transparent, so only dark
        // modules are drawn and light ones show whatever lies behind the image.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (bitmatrix.get(x, y)) {
                    // Row-major index: with width 300, module x=5, y=2 lands at 2*300+5 = 605.
                    pixels[y * width + x] = Color.BLACK;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Offset 0 and a stride equal to width match the row-major layout filled above.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }
}
