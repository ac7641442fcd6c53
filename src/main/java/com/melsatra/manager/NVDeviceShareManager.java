/*
 * Manages who a single device is shared with: it lists the sharings, adds one by user name, or
 * deletes a given list of them, one request at a time. Each public method packs its argument into
 * a list and calls startRequest with a mode code. startRequest cancels the previous task and runs
 * the matching REST helper on an AsyncTask background thread. It then dispatches the stored
 * response or NVAPIException to the subclass's callbacks on the main thread.
 */
package com.melsatra.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateDeviceSharingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteDeviceSharingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceSharingsRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateDeviceSharingResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceSharingsResponse;
import com.melsatra.common.webapi.pojo.sharing.NVDeviceSharing;

import java.util.ArrayList;
import java.util.List;

public abstract class NVDeviceShareManager {
    /**
     * These codes must stay distinct, since both switches in startRequest dispatch on them.
     */
    public static final int         MODE_DELETE_SHARE_USER     = 2;
    public static final int        MODE_ADD_SHARE_USER        = 3;
    public static final int        MODE_GET_SHARE_USER_LIST   = 6;

    /**
     * Only used to read the UDID before each request.
     */
    Context context;
    /**
     * Selects the device for listing and adding; deletion uses the sharing IDs in the list
     * instead.
     */
    Long deviceId;


    public NVDeviceShareManager(Context context, Long deviceId) {
        this.context = context;
        this.deviceId = deviceId;
    }
    public abstract void onUIRequestStart();
    public abstract void onUIGetShareUserListSuccess(NVRestAPIGetDeviceSharingsResponse getDeviceSharingsResponse);
    public abstract void onUIDeleteShareSuccess();
    public abstract void onUIAddShareUserSuccess(NVRestAPICreateDeviceSharingResponse response,String name);
    public abstract void onUIRequestError(NVAPIException exception, int httpMode);


    /**
     * Latest task; each startRequest cancels it and replaces it.
     */
    AsyncTask<List<Object>, Void, Boolean> requestTask = null;


    public void getShareUserListRequset() {
        startRequest(MODE_GET_SHARE_USER_LIST, null, deviceId);
    }
    /**
     * The whole list sits at index 0, so one task deletes every entry in it.
     */
    public void deleteShareUserRequset(List<NVDeviceSharing> list) {
        List<Object> plist = new ArrayList<Object>();
        plist.add(list);
        startRequest(MODE_DELETE_SHARE_USER, plist, deviceId);
    }
    public void addShareDeviceRequset(String userName) {
        List<Object> plist = new ArrayList<Object>();
        plist.add(userName);
        startRequest(MODE_ADD_SHARE_USER, plist, deviceId);
    }
    private NVRestAPICreateDeviceSharingResponse addShareDeviceRequst(String userName) throws NVAPIException
    {
        NVRestAPICreateDeviceSharingRequest request = new NVRestAPICreateDeviceSharingRequest(deviceId,userName,true);
        return NVRestFactory.getRestClient().createDeviceSharing(request);

    }

    /**
     * Sends one delete per sharing, in list order. An empty list sends nothing and still reports
     * success. If a delete throws, the loop stops, sharings before it stay deleted, and the caller
     * gets onUIRequestError instead of onUIDeleteShareSuccess.
     */
    private void deleteShareUserRequst(List<NVDeviceSharing> delList)throws NVAPIException{
        for (NVDeviceSharing s : delList) {
            NVRestAPIDeleteDeviceSharingRequest request = new NVRestAPIDeleteDeviceSharingRequest(s.sharingID);
            NVRestFactory.getRestClient().deleteDeviceSharing(request);
        }
    }

    private NVRestAPIGetDeviceSharingsResponse getShareListRequst()throws NVAPIException{

        // Requests the v1 variant of the sharing-list call for this device.
        NVRestAPIGetDeviceSharingsRequest request = new NVRestAPIGetDeviceSharingsRequest(deviceId,NVRestAPIGetDeviceSharingsRequest.NVGetDeviceSharingsCallVersion.v1);
        return NVRestFactory.getRestClient().getDeviceSharings(request);
    }

    private void  startRequest(final int mode,final List<Object> paramList,final Long deviceId){
        // A cancelled AsyncTask skips onPostExecute, so the replaced request fires no callback.
        if (requestTask != null) {
            try {
                requestTask.cancel(true);
                requestTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        requestTask = new AsyncTask<List<Object>, Void, Boolean>(){
            Object response;
            NVAPIException nVAPIException;
            String UDID;
            @Override
            protected void onPreExecute() {
                UDID = NVBusinessUtilA.getUDID(context);
                onUIRequestStart();
                super.onPreExecute();
            }
            @Override
            protected Boolean doInBackground(List<Object>... params) {
                // Null for the list mode, which never reads it; only delete and add use index 0.
                List<Object> data = params[0];
                try {
                    switch (mode){
                        case MODE_GET_SHARE_USER_LIST:
                            response = getShareListRequst();
                            break;
                        case MODE_DELETE_SHARE_USER:
                            // This unchecked cast relies on deleteShareUserRequset having put a
                            // List<NVDeviceSharing> at index 0.
                            deleteShareUserRequst((List<NVDeviceSharing>)data.get(0));
                            break;
                        case MODE_ADD_SHARE_USER:
                            response = addShareDeviceRequst((String)data.get(0));
                            break;
                    }
                    return true;
                } catch (NVAPIException e) {
                    // Stored for onPostExecute; control then falls to return false.
                    nVAPIException =e;
                }
                return false;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                if (result){
                    switch (mode){
                        case MODE_GET_SHARE_USER_LIST:
                            onUIGetShareUserListSuccess((NVRestAPIGetDeviceSharingsResponse) response);
                            break;
                        case MODE_DELETE_SHARE_USER:
                            onUIDeleteShareSuccess();
                            break;
                        case MODE_ADD_SHARE_USER:
                            // The user name is taken back from the caller's list so the UI gets it
                            // alongside the server response.
                            onUIAddShareUserSuccess((NVRestAPICreateDeviceSharingResponse) response,(String)paramList.get(0));
                            break;
                    }
                }else{
                    if (nVAPIException != null)
                        onUIRequestError(nVAPIException, mode);
                }



                super.onPostExecute(result);
            }
        };
        requestTask.execute(paramList);
    }
}
