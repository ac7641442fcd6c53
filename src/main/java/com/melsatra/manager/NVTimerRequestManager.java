/*
 * Repeats a subclass-supplied request on a java.util.Timer background thread and relays each
 * outcome to the thread that built the manager through a Handler. startCycleRequest schedules runs
 * after delayTime and every cycleTime after that. Each run posts PREPARE, calls onRequest, then
 * posts SUCCESS with the response or ERROR with the NVAPIException; handleMessage maps these to
 * onPreExecute, onComplete and onError. stopCycleRequest cancels the timer and resets totalTime.
 */
package com.melsatra.manager;

import android.os.Handler;
import android.os.Message;

import com.melsatra.clientj.webapi.exception.NVAPIException;

import java.util.Timer;
import java.util.TimerTask;

public abstract class NVTimerRequestManager<Response> {
    private static final int        SUCCESS = 1;
    private static final int        ERROR = -1;
    private static final int        RQUEST = 2;
    private static final int        PREPARE = 3;

    volatile boolean isRunning = false;
    private int tolTime = 0;
    /**
     * Grows by cycleTime at the start of each run, so after three runs at the 6000 ms default it
     * is 18000 whatever delayTime was.
     */
    public volatile long totalTime = 0;

    Response response;

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the manager must be
     * built on a thread with a Looper, normally the main one, for callbacks to run there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                case PREPARE:
                    onPreExecute();
                    break;
                case SUCCESS:
                    onComplete((Response) msg.obj);
                    break;
                case ERROR:
                    onError((NVAPIException) msg.obj);
                    break;
            }
        }
    };

    public abstract void onPreExecute();
    public abstract Response onRequest() throws NVAPIException;
    public abstract void onComplete(Response result);
    public abstract void onError(NVAPIException t);

    long cycleTime = 1000*6;//6秒发送一次
    long delayTime = 0;
    Timer timer = new Timer();

    /**
     * Takes effect only at the next startCycleRequest, since it is read when scheduling.
     */
    public void setRequestDelayTime(long time){
        delayTime = time;
    }

    public void stopCycleRequest(){
        isRunning = false;
        if (timer != null)
            timer.cancel();
        timer = null;
        totalTime = 0;
    }

    public void startCycleRequest(){

        if (isRunning){
            timer.cancel();
            timer = null;
            timer = new Timer();
        }
        // a stopped manager has no timer left
        if (timer == null){
            timer = new Timer();
        }

        // schedule uses fixed-delay timing, so a slow onRequest pushes later runs back instead of
        // bunching them.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isRunning = true;
                totalTime = totalTime+cycleTime;
                sendMessage(PREPARE, null);//onpreexute

                try {
                    response = onRequest();
                    sendMessage(SUCCESS,response);
                } catch (NVAPIException e) {
                    e.printStackTrace();
                    sendMessage(ERROR,e);
                }

            }
        },delayTime,cycleTime);
        // a second start before the first run replaces this timer instead of adding one
        isRunning = true;
    }

    private void sendMessage(int what,Object obj){
        Message msg = new Message();
        msg.what = what;
        if (obj != null){
            msg.obj = obj;
        }
        handler .sendMessage(msg);
    }
}
