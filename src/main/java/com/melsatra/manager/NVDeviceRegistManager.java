/*
 * Runs device lookups and registration requests against the REST client on freshly started threads
 * and reports each step back through a Handler, which turns message codes into the abstract UI
 * callbacks. Every request first sends PREPARE, then either a success code or ERROR carrying the
 * NVAPIException. The Handler is created without a Looper argument, so it binds to the Looper of
 * the thread that constructs the manager, and the callbacks run on that thread.
 */
package com.melsatra.manager;

import android.os.Handler;
import android.os.Message;

import com.belvenix.util.common.ReturnResult;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIAddDeviceRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceIDRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceOpenInfoRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceIDResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceOpenInfoResponse;

public abstract class NVDeviceRegistManager {

    /**
     * Each async method starts a new thread per call; concurrent calls run independently and share
     * the deviceId field.
     */
    public void asyncGetDeviceInfo(final String serialNumber) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                getDeviceInfo(serialNumber);
            }
        });
        thread.start();
    }

    public void asyncRegistLocalDeviceToUser(final String serialNumber) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                registLocalDeviceToUser(serialNumber);
            }
        });
        thread.start();
    }

    public void asyncRegistDeviceToUser(final String serialNumber , final String newCameraName) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                registDeviceToUser(serialNumber , newCameraName);
            }
        });
        thread.start();
    }

    /**
     * Returns true only if addDevice completes without an NVAPIException; the async callers
     * discard this value. When reached from registLocalDeviceToUser it sends a second PREPARE, so
     * onUIStartRequest fires twice for one registration.
     */
    private boolean registDeviceToUser(String serialNumber , String newCameraName) {
        sendMessage(null ,PREPARE);
        NVRestAPIAddDeviceRequest request = new NVRestAPIAddDeviceRequest(serialNumber, newCameraName);
        try {
            NVRestFactory.getRestClient().addDevice(request);
            sendMessage(null ,REQUEST_REGISTER_DEVICE_SUCCESS);
            return true;
        } catch (NVAPIException e) {
            e.printStackTrace();
            sendMessage(e ,ERROR);
        }
        return false;
    }

    private void registLocalDeviceToUser(String serialNumber) {
        sendMessage(null ,PREPARE);
        NVRestAPIGetDeviceIDRequest request;
        try {
            request = new NVRestAPIGetDeviceIDRequest(serialNumber);
            NVRestAPIGetDeviceIDResponse resp = NVRestFactory.getRestClient().getDeviceID(request);
            // Registration goes ahead only for a device with no owner, and the serial number is
            // used as the camera name; registDeviceToUser reports its own result. An owned device
            // yields ERROR with DEVICE_ALREADY_OWNED.
            if((!resp.hasOwner)){
                registDeviceToUser(serialNumber ,serialNumber);
            }else{
                sendMessage(new NVAPIException(NVAPIException.ReturnErrorCode.BUSINESS_ERROR, ReturnResult.DEVICE_ALREADY_OWNED, "device already owned") ,ERROR);
            }
        } catch (NVAPIException e) {
            sendMessage(e ,ERROR);
        }
    }

    /**
     * Makes two calls in sequence: the serial number is resolved to a deviceID, then that ID
     * fetches the open info. deviceId is stored before the second call so the handler can read it
     * when REQUEST_GETINFO_SUCCESS arrives; if the second call fails, deviceId still holds the new
     * value. Returns null after sending ERROR on an NVAPIException.
     */
    private NVRestAPIGetDeviceOpenInfoResponse getDeviceInfo(String serialNumber) {
        sendMessage(null ,PREPARE);
        NVRestAPIGetDeviceIDRequest request;
        try {
            request = new NVRestAPIGetDeviceIDRequest(serialNumber);
            NVRestAPIGetDeviceIDResponse resp = NVRestFactory.getRestClient().getDeviceID(request);
            NVRestAPIGetDeviceOpenInfoRequest infoReq = new NVRestAPIGetDeviceOpenInfoRequest(resp.deviceID);
            deviceId = resp.deviceID.toString();
            NVRestAPIGetDeviceOpenInfoResponse deviceOpenInfo = NVRestFactory.getRestClient().getDeviceOpenInfo(infoReq);
            sendMessage(deviceOpenInfo ,REQUEST_GETINFO_SUCCESS);
            return deviceOpenInfo;
        } catch (NVAPIException e) {
            sendMessage(e ,ERROR);
        }
        return null;
    }

    /**
     * The code goes in what; a null obj leaves msg.obj unset.
     */
    private void sendMessage(Object obj , int arg){
        Message msg = new Message();
        msg.what = arg;
        if(obj!=null){
            msg.obj = obj;
        }
        handler.sendMessage(msg);
    }

    public abstract void onUIStartRequest();
    public abstract void onUIRequestError(NVAPIException e);
    public abstract void onUIGetDeviceInfoSuccess(NVRestAPIGetDeviceOpenInfoResponse info , String deviceid);
    public abstract void onUIRegistDeviceToUserSuccess();

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // An ERROR message without an exception object is dropped with no callback.
                case ERROR: {
                    if(msg.obj!=null){
                        NVAPIException e = (NVAPIException) msg.obj;
                        onUIRequestError(e);
                    }
                }
                break;
                case REQUEST_GETINFO_SUCCESS:
                    // Passes deviceId as it stands when the message is handled on the Handler's
                    // thread.
                    onUIGetDeviceInfoSuccess((NVRestAPIGetDeviceOpenInfoResponse) msg.obj ,deviceId);
                    break;
                case REQUEST_REGISTER_DEVICE_SUCCESS:
                    onUIRegistDeviceToUserSuccess();
                    break;
                case PREPARE:
                    onUIStartRequest();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Written by worker threads in getDeviceInfo and read in handleMessage; starts as an empty
     * string.
     */
    private String deviceId = "";
    private static final int PREPARE = 3;
    private static final int SUCCESS = 1;
    private static final int REQUEST_GETINFO_SUCCESS = 2;
    private static final int REQUEST_REGISTER_DEVICE_SUCCESS = 4;
    private static final int ERROR = -1;
}
