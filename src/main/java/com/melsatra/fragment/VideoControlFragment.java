/*
 * Shows a horizontal panel of seven control check boxes, inflated in onCreateView and handed to
 * the host through getters so it can attach its own listeners. startHiddenTask toggles the panel
 * and starts a repeating timer that hides it again from the UI thread; stopHiddenTask and
 * onDestroy cancel that timer. updateFragmentButtonView copies checked, enabled and animation
 * state from another set of check boxes onto this panel's boxes. The view and every box field stay
 * null until onCreateView has run.
 */
package com.melsatra.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.seldefen.eview.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoControlFragment extends Fragment {
	CheckBox             talkCB;
	CheckBox             captureCB;
	CheckBox             recordCB;
	CheckBox             audioCB;
	CheckBox             flipCB;
	CheckBox             lightCB;
	CheckBox             babyCB;
	View 				 view;
	Timer timer;
	/**
	 * Toggles visibility first, so calling it on a shown panel hides it. Any earlier timer is
	 * cancelled so only one hide task runs. second is both the delay and the period, which Timer
	 * reads as milliseconds: 5000 hides the panel after five seconds and checks again every five.
	 * view must already be inflated.
	 */
	public void startHiddenTask(final Activity activity, final long second){
		if(view.isShown()){
        	view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
		}
		if(timer != null){
            timer.cancel();
            timer = null;
        }
        
        timer = new Timer();
        timer.schedule(new TimerTask() {        
            public void run() {
                // The timer runs on its own thread, so the visibility change is posted to the
                // activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                    	// Because the task repeats, a panel shown again later is hidden on the
                    	// next tick.
                    	if(view.isShown()){
                    		view.setVisibility(View.GONE);
                    	}
                    }
                });
            }
        }, second, second);
	}
	
	
	 /**
	  * Hides the panel whether or not a timer was running.
	  */
	 public void stopHiddenTask(){
        if(timer != null){
            timer.cancel();
            timer = null;
        } 
        view.setVisibility(View.GONE);
       
	}
	@Override
	public void onDestroy() {
		// The hide task would otherwise go on running on its timer thread.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflates the layout and fills the box fields before the view is returned.
		setContentView(inflater);
		return view;
	}
	
	/**
	 * The null check lets callers use this before onCreateView without failing.
	 */
	public void setVisibility(int visibility){
		if(view != null){
			view.setVisibility(visibility);
		}
	}
	
	public CheckBox getCaptureCB(){
		return captureCB;
	}
	
	public CheckBox getAudioCB(){
		return audioCB;
	}
	
	 public CheckBox getFlipCB() {
		return flipCB;
	}
	public CheckBox getLightCB() {
			return lightCB;
		}
	public CheckBox getBabyCB() {
		return babyCB;
	}
	/**
	 * Runs only once the panel is inflated, since talkCB is null before that. Only the talk and
	 * record boxes carry animations across; each one either restarts with the source's animation
	 * or has its animation cleared.
	 */
	private void updateControlViewState(CheckBox talk_cb,CheckBox recordCB,
			final CheckBox flipCB,final CheckBox lightCB, CheckBox captureCB,CheckBox record_cb,CheckBox audioCB,final CheckBox babyCB) {
		if(talkCB != null ){
			talkCB.setChecked(talk_cb.isChecked());
			this.captureCB.setChecked(captureCB.isChecked());
			this.recordCB.setChecked(recordCB.isChecked());
			this.audioCB.setChecked(audioCB.isChecked());
			this.flipCB.setChecked(flipCB.isChecked());
			this.lightCB.setChecked(lightCB.isChecked());
			this.babyCB.setChecked(babyCB.isChecked());
			talkCB.setEnabled(talk_cb.isEnabled());
			this.captureCB.setEnabled(captureCB.isEnabled());
			this.recordCB.setEnabled(recordCB.isEnabled());
			this.audioCB.setEnabled(audioCB.isEnabled());
			this.flipCB.setEnabled(flipCB.isEnabled());
			this.lightCB.setEnabled(lightCB.isEnabled());
			this.babyCB.setEnabled(babyCB.isEnabled());
			// Clearing before starting stops the earlier animation from lingering under the new
			// one.
			if(talk_cb.getAnimation() != null ){
				talkCB.clearAnimation();
				talkCB.startAnimation(talk_cb.getAnimation());
			}else{
				talkCB.clearAnimation();
			}
			if(record_cb.getAnimation() != null ){
				this.recordCB.clearAnimation();
				this.recordCB.startAnimation(record_cb.getAnimation());
			}else{
				this.recordCB.clearAnimation();
			}
			
		}
	}

	public CheckBox getRecordCB() {
		return recordCB;
	}


	public CheckBox getTalkCB() {
		return talkCB;
	}


	private void setContentView(LayoutInflater inflater){
		 view = inflater.inflate(R.layout.video_contrl_muem_horiz, null);
		 talkCB = (CheckBox) view.findViewById(R.id.talk_cb1);
    	 captureCB = (CheckBox) view.findViewById(R.id.capture_cb1);
    	 recordCB = (CheckBox) view.findViewById(R.id.record_cb1);
    	 audioCB = (CheckBox) view.findViewById(R.id.aduio_cb1);
    	 flipCB = (CheckBox) view.findViewById(R.id.flip_cb1);
    	 lightCB = (CheckBox) view.findViewById(R.id.light_cb1);
    	 babyCB = (CheckBox) view.findViewById(R.id.baby_cb1);
		
	}
	
	

	/**
	 * Looks only inside the inflated panel, so view must be set first.
	 */
	public View findViewById(int viewid){
		return view.findViewById(viewid);
	}


	/**
	 * Copies only when the passed light box has a different id from this panel's, so passing in
	 * this panel's own boxes does nothing. cb_alarm_voice_video_vertical becomes the source for
	 * the audio box.
	 */
	public void updateFragmentButtonView(Context context,
			int romVer, final CheckBox capture_cb,
			final CheckBox talk_cb,final CheckBox recordCB,final CheckBox flipCB,
			final CheckBox lightCB,final CheckBox babyCB,CheckBox cb_alarm_voice_video_vertical      ) {
		if(this.lightCB != null ){
			if(lightCB.getId() !=this.lightCB.getId() ){
				updateControlViewState(talk_cb, recordCB,flipCB,lightCB, capture_cb,recordCB,cb_alarm_voice_video_vertical
						,babyCB);
				
			}
		}
	}
	
	
	
	
}
