/*
 * Serves as the abstract application base: onCreate stores the instance in the static app field,
 * loads config from manifest meta-data, then sets up the REST and camera-control factories and
 * detects pad or phone. The order counts, because the REST setup reads NVAppConfig.UCID and the
 * camera setup reuses the REST key manager. The class also gives a shared lazy thread pool, sets
 * user or guest mode, and logs out in an AsyncTask that deletes this device's push registration on
 * the server before wiping local credentials and data.
 */
package com.melsatra.application;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.baidu.frontia.FrontiaApplication;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.aws.android.AmazonClientManager;
import com.melsatra.clientj.camera.NVCameraControlFactory;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteUserPNSInfoRequest;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVClientKeyManager;
import com.melsatra.netviewalibs.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class NVApp extends FrontiaApplication {
    
    public static NVApp app;
    private static Object lock = new Object();
    private static ExecutorService pool;
    public void onCreate() {
        super.onCreate();
        // Set first, so that static code reached through the calls below can already use app.
        app = this;

        NVAppConfig.init(app);
        
        // UCID holds the manifest value only because NVAppConfig.init ran on the line above;
        // otherwise the placeholder is sent.
        NVRestFactory.init(new NVClientKeyManager(app)
                , NVAppConfig.UCID
                , NVBusinessUtilA.getUDID(app));
        
        // Takes the key manager that NVRestFactory.init just created, so it must follow that call.
        NVCameraControlFactory.init(NVRestFactory.getKeyManager());
        //init app 
        NVAppManager.getInstance().isPadOrPhone(app);
    }
    
    public void openCrashLog(){
        CrashHandler crashHandler = CrashHandler.getInstance();  
        crashHandler.init(getApplicationContext());  
    }    
         

    /**
     * Creates the pool under lock on the first call; each later call returns that same pool of 4
     * threads.
     */
    public static ExecutorService getPool() {
        synchronized (lock) {
            if (pool == null) {
                pool = Executors.newFixedThreadPool(4);
            }
        }
        return pool;
    }
    
    /**
     * User mode also saves the push user; guest mode instead runs the first-look check.
     */
    public void startAPP(boolean isUser, Context context) {
        if(isUser) {
            NVAppManager.getInstance().setAppMode(NVAppManager.KEY_MODE_USER, context);
            NVBusinessUtilA.savePNSUser(this);
        } else {
            NVAppManager.getInstance().setAppMode(NVAppManager.KEY_MODE_LOOK, context);
            NVAppManager.getInstance().isFirstLook(context);
        }
    }

    public NVUserCredential getUserCredential() {
        return NVRestFactory.getKeyManager().loadUserCredential();

    }
    /**
     * Returns at once; the listener hears of completion on the UI thread after the server call
     * ends.
     */
    public void logoutAPP(Activity mainActivity, NVAppListener listener) {
        new LogoutTask(mainActivity, listener).execute();
    }
    /**
     * Clears the saved push user and wipes the AWS client built from the stored AWS credentials.
     */
    private void cleanData(Activity mainActivity) {
        NVBusinessUtilA.cleanPNSUser(mainActivity);
        AmazonClientManager clientManager = new AmazonClientManager(NVBusinessUtilA.getAWSCredentialSP(mainActivity));
        clientManager.wipe();
    }
    private class LogoutTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pd = null;
        NVAPIException nVAPIException;
        Activity mainActivity;
        NVAppListener listener;
        public LogoutTask(Activity mainActivity, NVAppListener listener) {
            this.mainActivity = mainActivity;
            this.listener = listener;
        }
        String UDID;
        @Override
        protected void onPreExecute() {
            if(pd != null && pd.isShowing()) {
                pd.cancel();
                pd = null;
            }
            pd = new ProgressDialog(mainActivity);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(getString(R.string.more_exiting_str));
            // The dialog cannot be dismissed, so it stays up until onPostExecute cancels it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show(); 
            UDID = NVBusinessUtilA.getUDID(mainActivity);
            super.onPreExecute();
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread and asks the server to drop push info for this device's UDID.
            UDID = NVBusinessUtilA.getUDID(mainActivity);
            NVRestAPIDeleteUserPNSInfoRequest pnsInfo = new NVRestAPIDeleteUserPNSInfoRequest();
            pnsInfo.udid = UDID;
            try {
                NVRestFactory.getRestClient().deleteUserPNSInfo(pnsInfo);
            } catch (NVAPIException e) {
                nVAPIException = e;
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            if(pd != null && pd.isShowing()) {
                pd.cancel();
                pd = null;
            }
            // Local keys and data are wiped whether or not the server call failed.
            NVRestFactory.getKeyManager().wipeAll();
            cleanData(mainActivity);
            if(listener != null)listener.onUILogoutComplete();
            super.onPostExecute(result);

        }
    }
}
