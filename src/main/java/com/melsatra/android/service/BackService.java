/*
 * Runs a bound service that holds one current CameraPlayer and drives it through message codes. A
 * client binds, receives the ServiceBinder, sets or creates the player through it, and sends MSG_*
 * codes to the handler that getServiceHandler returns. handleMessage maps each code to a play,
 * stop, talk or record call on that player's controller. The player field is the state shared by
 * the binder and the handler, and the handler exists only once onCreate has run.
 */
package com.melsatra.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.melsatra.android.media.player.CameraPlayer;
import com.melsatra.application.NVAppConfig;

public class BackService extends Service {
    private static final String TAG = "BackService";

    /**
     * Built from NVAppConfig.PACKAGE_NAME when this class loads, so it holds the real package only
     * if NVAppConfig.init ran before that.
     */
    public final static String ServiceName = NVAppConfig.PACKAGE_NAME + ".BackService";
    
    private ServiceBinder serviceBinder = new ServiceBinder();
    private Handler handler = null;
    private CameraPlayer currentCameraPlayer = null;
    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    @Override
    public void onCreate() {
        // The no-argument Handler binds to the looper of the thread that creates it, so controller
        // calls run on the thread that runs onCreate.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "bs handler message:" + msg.what);
                switch (msg.what) {
                    case MSG_START_PLAYER:
                        // Each case checks for a player first, so a code sent before any player is
                        // set does nothing.
                        if(currentCameraPlayer != null) {
                            currentCameraPlayer.getPlayerController().play();
                        }
                        break;
                    case MSG_END_PLAYER:
                        System.out.println("end player");
                        if(currentCameraPlayer != null) {
                            currentCameraPlayer.getPlayerController().stop();
                        }
                        break;
                    case MSG_START_TALK:
                        if(currentCameraPlayer != null) {
                            currentCameraPlayer.getPlayerController().startTalking();
                        }
                        break;
                    case MSG_END_TALK:
                        if(currentCameraPlayer != null) {
                            currentCameraPlayer.getPlayerController().stopTalking();
                        }
                        break;
                    case MSG_START_RECORD:
                        if(currentCameraPlayer != null) {
                            currentCameraPlayer.getPlayerController().startRecording();
                        }
                        break;
                    case MSG_END_RECORD:
                        if(currentCameraPlayer != null) {
                            currentCameraPlayer.getPlayerController().stopRecording();
                        }
                        break;
                }
                // Codes outside 2 to 7 match no case and reach only the base handler.
                super.handleMessage(msg);
            }
            
        };
        super.onCreate();
    }

    public static final int MSG_START_PLAYER = 2;
    public static final int MSG_END_PLAYER = 3;
    public static final int MSG_START_TALK = 4;
    public static final int MSG_END_TALK = 5;
    public static final int MSG_START_RECORD = 6;
    public static final int MSG_END_RECORD = 7;
    /**
     * The binder reads and writes the enclosing service's fields directly, so a player set here is
     * the one the handler commands.
     */
    public class ServiceBinder extends Binder implements BackServiceControlInterf {
        
        public CameraPlayer getCurrentCameraPlayer() {
            return BackService.this.currentCameraPlayer;
        }
        
        public void setCurrentCameraPlayer(CameraPlayer player) {
            BackService.this.currentCameraPlayer = player;
        }
        
        /**
         * Replaces the current player with a new one, and the handler's later commands go only to
         * this new player.
         */
        public CameraPlayer newCameraPlayer() {
            BackService.this.currentCameraPlayer = new CameraPlayer();
            return BackService.this.currentCameraPlayer;
        }
        
        public Handler getServiceHandler() {
            return BackService.this.handler;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
