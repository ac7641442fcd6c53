/*
 * Lists the state changes a camera screen must handle: readiness, connecting, playing, talking,
 * stopping, recording, finished recordings, rate text, plugin info, and touches on the video view.
 */
package com.melsatra.android.media.player.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;

/**
 * Callbacks the player uses to report connection, playback, talk, recording and plugin state to
 * the UI.
 */
public interface OnUICamUpdateListener {
	public void onPlayerReady();
	
	public void onPlayerConnecting();
	
	public void onPlaying(int previousState , int taskType);
	
	public void onRateUpdate(String rate);
	
	public void onPluginInfoUpdate(NVCameraPluginInfo info);
	
	public void onTalking();
	
	public void onStop(int previousState);
	
	public void onVideoRecordComplete(String videoPath, String videoName);
	
	public void onVideoViewTouch(View view, MotionEvent event);

	public void onRecording();
}
