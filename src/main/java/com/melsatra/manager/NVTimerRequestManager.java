package com.melsatra.manager;

import android.os.Handler;
import android.os.Message;

import com.melsatra.clientj.webapi.exception.NVAPIException;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs onRequest repeatedly on a Timer thread and forwards results through a Handler.
 * onPreExecute, onComplete and onError therefore run on the thread whose Looper the Handler was
 * bound to at construction.
 */
public abstract class NVTimerRequestManager<Respone> {
    private static final int        SCUESS = 1;
    private static final int        ERROR = -1;
    private static final int        RQUEST = 2;
    private static final int        PREPARE = 3;

    volatile boolean isRuning = false;
    private int tolTime = 0;
    public volatile long totalTime = 0;

    Respone respone;

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                case 3:
                    onPreExecute();
                    break;
                case SCUESS:
                    Respone obj = (Respone) msg.obj;
                    onComplete(obj);
                    break;
                case ERROR:
                    NVAPIException e = (NVAPIException)msg.obj;
                    onError(e);
                    break;
            }
        }
    };

    public abstract void onPreExecute();
    public abstract Respone onRequest() throws NVAPIException;
    public abstract void onComplete(Respone result);
    public abstract void onError(NVAPIException t);

    /**
     * 6000 ms between runs.
     */
    long cycleTime = 1000*6;//6秒发送一次
    long delayTime = 0;
    Timer timer = new Timer();

    /**
     * Delay before the first run, in milliseconds. It is only read when startCycleRequest
     * schedules, so set it beforehand.
     */
    public void setRequestDelayTime(long time){
        delayTime = time;
    }

    public void stopCycleRequest(){
        isRuning = false;
        if (timer != null)
            timer.cancel();
        // A cancelled Timer cannot schedule again. Dropping it lets startCycleRequest create a
        // fresh one.
        timer = null;
        totalTime = 0;
    }

    public void startCycleRequest(){

        if (isRuning){
            timer.cancel();
            timer = null;
            timer = new Timer();
        }
        // a stopped manager has no timer left
        if (timer == null){
            timer = new Timer();
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isRuning = true;
                // Grows by one period per run, before the request is made. For example, it is
                // 18000 after the third run, whatever the real elapsed time. Stopping resets it to
                // 0.
                totalTime = totalTime+cycleTime;
                sendMessage(PREPARE, null);//onpreexute

                try {
                    respone = onRequest();
                    sendMessage(SCUESS,respone);
                } catch (NVAPIException e) {
                    e.printStackTrace();
                    sendMessage(ERROR,e);
                }

            }
        },delayTime,cycleTime);
        // a second start before the first run replaces this timer instead of adding one
        isRuning = true;
    }

    private void sendMessage(int what,Object obj){
        Message msg = new Message();
        msg.what = what;
        // msg.obj stays null when nothing is passed, so a null response reaches onComplete as
        // null.
        if (obj != null){
            msg.obj = obj;
        }
        handler .sendMessage(msg);
    }
}
