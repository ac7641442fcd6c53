/*
 * Runs one device-settings web call at a time for a single device and reports the result to a
 * subclass's UI callbacks. Each public request method packs its arguments into a positional list
 * and passes it, with a mode code, to startRequest. startRequest cancels any task still pending
 * and starts a new AsyncTask. That task calls the matching private REST helper on a background
 * thread and keeps the response or the NVAPIException in its own fields. Back on the main thread,
 * it dispatches on the same mode code to a success callback or to onUIRequestError.
 */
package com.melsatra.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceFunctionSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceLiveinfoRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicePNSSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDeviceFunctionSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDevicePNSSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDeviceRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceFunctionSettingResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceLiveinfoResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDevicePNSSettingResponse;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSetting;
import com.melsatra.common.webapi.pojo.device.pns.NVDevicePNSSetting;
import com.melsatra.common.webapi.pojo.device.pns.NVDevicePNSSettingEmail;
import com.melsatra.common.webapi.pojo.device.pns.NVDevicePNSSettingEvents;
import com.melsatra.common.webapi.pojo.device.pns.NVDevicePNSSettingMobile;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the onUI callbacks; AsyncTask runs onPreExecute and onPostExecute on the main
 * thread, so every callback fires there.
 */
public abstract class NVDeviceSettingManager {

    /**
     * Mode codes are compared in both switches of startRequest and passed back to
     * onUIRequestError, so each must stay distinct for a caller to tell which request failed.
     */
    public static final int         MODE_CHANGE_DEV_NAME          = 2;


    public static final int         MODE_GET_DEV_SETTING_INFO     = 3;

    public static final int         MODE_GET_DEV_PUSH_SETTING_INFO = 4;
    public static final int        MODE_SET_DEV_PUSH_SETTING      = 5;

    public static final int         MODE_SET_DEV_SETTING_INFO     = 6;

    public static final int        MODE_GET_DEVICE_ONLINE_INFO     = 7;

    /**
     * Used only to read the UDID before each request.
     */
    Context context;
    /**
     * The device every request in this manager targets.
     */
    Long deviceId;


    /**
     * Holds the latest task so the next startRequest can cancel it; from the caller's view only
     * one request per manager is in flight.
     */
    AsyncTask<List<Object>, Void, Boolean> requestTask = null;

    public NVDeviceSettingManager(Context context, Long deviceId) {
        this.context = context;
        this.deviceId = deviceId;
    }

    public abstract void onUIRequestStart();
    public abstract void onUIChangeNameSuccess(String newCameraName);
    public abstract void onUIGetDeviceSettingSuccess(NVRestAPIGetDeviceFunctionSettingResponse response);
    public abstract void onUIGetPushSettingSuccess(NVRestAPIGetDevicePNSSettingResponse response);
    public abstract void onUISetPushSettingSuccess();
    public abstract void onUISetDeviceSettingSuccess();
    public abstract void onUIGetDeviceLiveSuccess(NVRestAPIGetDeviceLiveinfoResponse response);


    public abstract void onUIRequestError(NVAPIException exception, int httpMode);


    public void getDeviceLiveInfo() {
        startRequest(MODE_GET_DEVICE_ONLINE_INFO, null, deviceId);
    }

    public void getDevicePushSettingInfoRequset() {
        startRequest(MODE_GET_DEV_PUSH_SETTING_INFO, null, deviceId);
    }

    /**
     * The seven values go in this exact order because doInBackground reads them back by index 0 to
     * 6 and casts each; for example, index 2 is emailIsOpen and index 6 is motionIsOpen.
     * Reordering here without changing the read side would send flags to the wrong settings or
     * fail a cast.
     */
    public void setPushSettingRequset(String email1, String email2, Boolean emailIsOpen, Boolean mobileIsOpen, Boolean spIsOpen, Boolean thIsOpen, Boolean motionIsOpen) {
        List<Object> plist = new ArrayList<Object>();
        plist.add(email1);
        plist.add(email2);
        plist.add(emailIsOpen);
        plist.add(mobileIsOpen);
        plist.add(spIsOpen);
        plist.add(thIsOpen);
        plist.add(motionIsOpen);
        startRequest(MODE_SET_DEV_PUSH_SETTING, plist, deviceId);
    }

    public void setDeviceSettingRequset(NVDeviceFunctionSetting currFunctionSetting) {
        List<Object> plist = new ArrayList<Object>();
        plist.add(currFunctionSetting);
        startRequest(MODE_SET_DEV_SETTING_INFO, plist, deviceId);
    }


    /**
     * The name sits at index 0; onPostExecute reads the same index from paramList to report the
     * new name on success.
     */
    public void changeDeviceNameRequset(String name) {
        List<Object> plist = new ArrayList<Object>();
        plist.add(name);
        startRequest(MODE_CHANGE_DEV_NAME, plist, deviceId);
    }

    /**
     * Get requests pass a null list, which works because their cases never read data.
     */
    public void getDeviceSettingInfoRequest() {
        startRequest(MODE_GET_DEV_SETTING_INFO, null, deviceId);
    }

    /**
     * Runs only on the background thread; a thrown NVAPIException is turned into a false result by
     * doInBackground.
     */
    private NVRestAPIGetDeviceLiveinfoResponse getDeviceLiveInfoRequest() throws NVAPIException {
        NVRestAPIGetDeviceLiveinfoRequest request = new NVRestAPIGetDeviceLiveinfoRequest(deviceId);
        return NVRestFactory.getRestClient().getDeviceLiveinfo(request);
    }

    private void setDeviceSettingInfoRequst(NVDeviceFunctionSetting currFunctionSetting) throws NVAPIException {
        NVRestAPIUpdateDeviceFunctionSettingRequest rq = new NVRestAPIUpdateDeviceFunctionSettingRequest(deviceId, currFunctionSetting);
        NVRestFactory.getRestClient().updateDeviceFunctionSetting(rq);
    }

    private void changeDeviceNameRequst(String newCameraName, Long deviceID) throws NVAPIException {
        NVRestAPIUpdateDeviceRequest request = new NVRestAPIUpdateDeviceRequest(newCameraName, deviceID);
        NVRestFactory.getRestClient().updateDevice(request);
    }

    private NVRestAPIGetDeviceFunctionSettingResponse getDeviceSettingInfoRequst(Long deviceId) throws NVAPIException {
        NVRestAPIGetDeviceFunctionSettingRequest request = new NVRestAPIGetDeviceFunctionSettingRequest(deviceId);
        return NVRestFactory.getRestClient().getDeviceFunctionSetting(request);
    }

    /**
     * Builds a complete push setting (both email addresses and the email switch, the mobile
     * switch, three event flags) and sends it in one update, so any argument passed as null is set
     * to null on the object sent.
     */
    private void pushSettingRequst(Long deviceId, String email1, String email2, Boolean emailIsOpen, Boolean mobileIsOpen, Boolean spIsOpen, Boolean thIsOpen, Boolean motionIsOpen) throws NVAPIException {
        NVDevicePNSSetting pnsSetting = new NVDevicePNSSetting();
        pnsSetting.emailSetting = new NVDevicePNSSettingEmail();
        pnsSetting.emailSetting.emailAddr1 = email1;
        pnsSetting.emailSetting.emailAddr2 = email2;
        pnsSetting.emailSetting.on = emailIsOpen;

        pnsSetting.mobileSetting = new NVDevicePNSSettingMobile();
        pnsSetting.mobileSetting.on = mobileIsOpen;

        pnsSetting.eventsSetting = new NVDevicePNSSettingEvents();
        pnsSetting.eventsSetting.spEvent = spIsOpen;
        pnsSetting.eventsSetting.thEvent = thIsOpen;
        pnsSetting.eventsSetting.motionEvent = motionIsOpen;

        NVRestAPIUpdateDevicePNSSettingRequest request = new NVRestAPIUpdateDevicePNSSettingRequest(deviceId, pnsSetting);
        NVRestFactory.getRestClient().updateDevicePNSSetting(request);
    }

    private NVRestAPIGetDevicePNSSettingResponse getPushSettingRequst(Long deviceId) throws NVAPIException {
        NVRestAPIGetDevicePNSSettingRequest request = new NVRestAPIGetDevicePNSSettingRequest(deviceId);
        return NVRestFactory.getRestClient().getDevicePNSSetting(request);
    }

    /**
     * The deviceId parameter shadows the field; every caller passes the field.
     */
    private void startRequest(final int mode, final List<Object> paramList, final Long deviceId) {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the replaced
        // request raises neither a success nor an error callback.
        if (requestTask != null) {
            try {
                requestTask.cancel(true);
                requestTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        requestTask = new AsyncTask<List<Object>, Void, Boolean>() {
            // These live in the anonymous task, so each startRequest gets fresh result slots that
            // the previous task cannot overwrite.
            Object response;
            NVAPIException nVAPIException;
            String UDID;

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the background work; onUIRequestStart is the hook
                // for showing progress.
                UDID = NVBusinessUtilA.getUDID(context);
                onUIRequestStart();
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(List<Object>... params) {
                // params[0] is the paramList given to execute, so it is null for the get modes.
                List<Object> data = params[0];
                try {
                    // A mode with no case falls through to return true, and onPostExecute then
                    // matches no case either, so no callback fires.
                    switch (mode) {
                        //change device name
                        case MODE_CHANGE_DEV_NAME:
                            String newCameraName = (String) data.get(0);
                            changeDeviceNameRequst(newCameraName, deviceId);
                            break;
                        case MODE_GET_DEV_SETTING_INFO:
                            response = getDeviceSettingInfoRequst(deviceId);
                            break;

                        case MODE_GET_DEV_PUSH_SETTING_INFO:
                            response = getPushSettingRequst(deviceId);
                            break;

                        case MODE_SET_DEV_PUSH_SETTING:
                            // Indices match the order set in setPushSettingRequset.
                            pushSettingRequst(deviceId, (String) data.get(0), (String) data.get(1), (Boolean) data.get(2), (Boolean) data.get(3),
                                    (Boolean) data.get(4), (Boolean) data.get(5), (Boolean) data.get(6));
                            break;

                        case MODE_SET_DEV_SETTING_INFO:
                            setDeviceSettingInfoRequst((NVDeviceFunctionSetting) data.get(0));
                            break;

                        //get liveInfo
                        case MODE_GET_DEVICE_ONLINE_INFO:
                            response = getDeviceLiveInfoRequest();
                            break;
                    }
                    // Write modes leave response null; only the three get modes set it.
                    return true;
                } catch (NVAPIException e) {
                    // Kept for onPostExecute, since the UI callbacks must not be called from this
                    // background thread.
                    nVAPIException = e;
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Each cast must match the type the same mode stored, e.g.
                // MODE_GET_DEV_PUSH_SETTING_INFO stored an NVRestAPIGetDevicePNSSettingResponse.
                if (result) {
                    switch (mode) {
                        case MODE_CHANGE_DEV_NAME:
                            // Reports the name the caller asked for, read from the caller's list,
                            // not a name returned by the server.
                            onUIChangeNameSuccess((String) paramList.get(0));
                            break;
                        case MODE_GET_DEV_SETTING_INFO:
                            onUIGetDeviceSettingSuccess((NVRestAPIGetDeviceFunctionSettingResponse) response);
                            break;
                        case MODE_GET_DEV_PUSH_SETTING_INFO:
                            onUIGetPushSettingSuccess((NVRestAPIGetDevicePNSSettingResponse) response);
                            break;

                        case MODE_SET_DEV_PUSH_SETTING:
                            onUISetPushSettingSuccess();
                            break;
                        case MODE_SET_DEV_SETTING_INFO:
                            onUISetDeviceSettingSuccess();
                            break;
                        case MODE_GET_DEVICE_ONLINE_INFO:
                            onUIGetDeviceLiveSuccess((NVRestAPIGetDeviceLiveinfoResponse) response);
                            break;
                    }
                } else {
                    if (nVAPIException != null)
                        onUIRequestError(nVAPIException, mode);
                }


                super.onPostExecute(result);
            }
        };
        // AsyncTask requires execute to be called on the main thread, so every public request
        // method must be too.
        requestTask.execute(paramList);
    }

}
