/*
 * Runs account actions (login, sign-up, password change and password-reset request) as background
 * REST calls and reports each outcome through abstract UI callbacks that a subclass implements.
 * Each public entry point packs its arguments into a positional string list and passes it, with a
 * mode constant, to startRequest. startRequest cancels any task still held and starts a new
 * AsyncTask. That task reads the device ID on the UI thread, dispatches on the mode in the
 * background, and on completion either fires the matching success callback or forwards the
 * captured API exception. Only the most recent request is tracked.
 */
package com.melsatra.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.application.NVApp;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserPasswordResetRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserTokenRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateUserRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserPasswordResetResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserTokenResponse;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.common.webapi.pojo.user.NVUserToken;

import java.util.ArrayList;
import java.util.List;

/**处理程序中和用户相关的操作，登录，注册，修改密码，找回密码*/
public abstract class NVAccountManager {
	Context                          context;
	private static final int         MODE_LOGIN = 2;
	private static final int         MODE_REGISTER = 3;
	private static final int         MODE_CHANGE_PASSWORD = 4;
	private static final int         MODE_GET_PASSWORD = 5;
	/**
	 * Holds only the newest task; each startRequest cancels and replaces it, so rapid repeated
	 * calls leave a single live request.
	 */
	AsyncTask<List<String>, Void, Boolean>   requestTask;

    public NVAccountManager(Context context) {
        super();
        this.context = context;
    }

    public void login(String pass,String name){
		// Order is a contract with doInBackground: index 0 is read as the password and index 1 as
		// the name.
		List<String> pList = new ArrayList<String>();
		pList.add(pass);
		pList.add(name);
		startRequest(MODE_LOGIN, pList);
	}

    public void register(String pass,String name,String email){
    	// Index 0 is the plain password, which is MD5-hashed in the background before
    	// registerRequest; index 1 is the username and index 2 the email.
    	List<String> plist=new ArrayList<String>();
    	plist.add(pass);
    	plist.add(name);
    	plist.add(email);
    	startRequest(MODE_REGISTER, plist);
	}

    public void changePassword(String newPassword){
    	List<String> plist=new ArrayList<String>();
    	plist.add(newPassword);
    	startRequest(MODE_CHANGE_PASSWORD, plist);
	}

    public void getPassword(String name){
    	List<String> plist=new ArrayList<String>();
    	plist.add(name);
    	startRequest(MODE_GET_PASSWORD, plist);
	}

    private NVRestAPICreateUserTokenResponse loginRequest(String pass,String name,String UDID) throws NVAPIException{
        // The password is MD5-hashed here, while the name is sent as given, together with the
        // device ID and the client locale from the key manager.
        return NVRestFactory.getRestClient().createUserToken(
                new NVRestAPICreateUserTokenRequest(name, NVBusinessUtilA.getMD5(pass), UDID, NVRestFactory.getKeyManager().getClientLocale()));
	}
    
    private void passwordChangeRequest(String newPassword) throws NVAPIException{
    	// Only the new password hash is sent. Nothing is returned, so success is signalled purely
    	// by the absence of an exception.
    	NVRestAPIUpdateUserRequest request=new NVRestAPIUpdateUserRequest(NVBusinessUtilA.getMD5(newPassword));
        NVRestFactory.getRestClient().updateUser(request);
	}
    
    private NVRestAPICreateUserPasswordResetResponse passwordGetRequest(String name) throws NVAPIException{
    	NVRestAPICreateUserPasswordResetRequest request=new NVRestAPICreateUserPasswordResetRequest(name);
        return NVRestFactory.getRestClient().createUserPasswordReset(request);
	}

    /**
     * passhash must already be hashed by the caller. The same hash is both sent to the server and
     * stored locally below.
     */
    private NVRestAPICreateUserResponse registerRequest(String passhash,String email,String UDID,String username) throws NVAPIException{
    	NVRestAPICreateUserResponse response=
    			NVRestFactory.getRestClient().createUser(
    					new NVRestAPICreateUserRequest(username, passhash, email, UDID, NVRestFactory.getKeyManager().getClientLocale()));
        // After the server creates the user, the credential and the returned token are stored so
        // that later calls run authenticated. If createUser throws, nothing is stored.
        NVRestFactory.getKeyManager().storeUserCredential(new NVUserCredential(response.userid, username, passhash, email));
        NVRestFactory.getKeyManager().storeUserToken(new NVUserToken(response.token, response.userid, response.expires));
        return response;
	}

    private void startRequest(final int mode,final List<String> paramList){
    	// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the replaced request
    	// never reaches the success or error callbacks.
    	if(requestTask!=null){
    		try {
				requestTask.cancel(true);
				requestTask=null;
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	requestTask=new AsyncTask<List<String>, Void, Boolean>() {
    		// Per-task state filled in doInBackground and read in onPostExecute; response holds a
    		// different response type for each mode and is cast back there.
    		NVAPIException nVAPIException;
            Object response;
            String UDID;

    		@Override
    		protected void onPreExecute() {
    			// The device ID is read on the UI thread before the background step starts; only
    			// login and register use it.
    			UDID=NVBusinessUtilA.getUDID(context);
    			onUIRequestStart();
    			super.onPreExecute();
    		}

    		@Override
    		protected Boolean doInBackground(List<String>... params) {
    			List<String> data=params[0];
    			try {
    				switch (mode) {
    				case MODE_LOGIN:
    					String pass=data.get(0);
    					String name=data.get(1);
    					response =loginRequest(pass,name,UDID);
    					break;
    				case MODE_REGISTER:
    					String passhash=NVBusinessUtilA.getMD5(data.get(0));
    					String username=data.get(1);
    					String email=data.get(2);
    					response=registerRequest(passhash,email,UDID,username);
    					break;
    				case MODE_CHANGE_PASSWORD:
    					String newPassword=data.get(0);
    					passwordChangeRequest(newPassword);
    					break;
    				case MODE_GET_PASSWORD:
    					String name2=data.get(0);
    					response=passwordGetRequest(name2);
				    	break;
    				default:
    					break;
    				}
    				// An unknown mode also returns true, and onPostExecute then fires no callback
    				// at all.
    				return true;
    			} catch (NVAPIException e) {
    				nVAPIException=e;
    				return false;
    			}
    		}

    		@Override
    		protected void onPostExecute(Boolean result) {
    			if(result){
    				switch (mode) {
    				case MODE_LOGIN:
    					// Login and register both start the app before notifying the UI; password
    					// change and reset do not.
    					NVApp.app.startAPP(true,context);
    					onUILoginSuccess((NVRestAPICreateUserTokenResponse) response);
    					break;
    				case MODE_REGISTER:
    					NVApp.app.startAPP(true,context);
    					onUIRegisterSuccess((NVRestAPICreateUserResponse) response);
						break;
    				case MODE_CHANGE_PASSWORD:
    					onUIPasswordChangeSuccess();
						break;
    				case MODE_GET_PASSWORD:
    					onUIPasswordGetSuccess((NVRestAPICreateUserPasswordResetResponse) response);
						break;
    				default:
    					break;
    				}
    			}else if(nVAPIException!=null){
    				onUIRequestError(nVAPIException);
    			}
    			super.onPostExecute(result);
    		}
    	};
    	// paramList arrives in doInBackground as params[0].
    	requestTask.execute(paramList);
    }

    /**
     * All callbacks run on the UI thread: onUIRequestStart from onPreExecute, and the rest from
     * onPostExecute.
     */
    public abstract void onUILoginSuccess(NVRestAPICreateUserTokenResponse response);
    public abstract void onUIRegisterSuccess(NVRestAPICreateUserResponse response);
    public abstract void onUIPasswordChangeSuccess();
    public abstract void onUIPasswordGetSuccess(NVRestAPICreateUserPasswordResetResponse response);
    public abstract void onUIRequestError(NVAPIException e);
    public abstract void onUIRequestStart();
}
