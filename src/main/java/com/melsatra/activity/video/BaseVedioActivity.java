/*
 * Runs a live camera screen on top of a CamPlayFragment. initVideoView binds the fragment to the
 * current device node, collects the control checkboxes, reads the ownership mode from the
 * launching intent, and then sets the state views and which controls are visible. Player callbacks
 * in camUpdateListener enable, disable and animate those checkboxes, and clicks in listener call
 * into the player or open other activities. Both paths, and plugin updates, end in
 * refreshAllButton, which pushes the state to the control fragment and mirrors it onto the layout
 * checkboxes. initVideoView, or at least findControlButtonView, must run before any callback or
 * click, because every handler dereferences the checkbox fields and video.
 */
package com.melsatra.activity.video;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvenix.business.NVBusinessUtil;
import com.melsatra.CaptureShareActivity;
import com.melsatra.MoveListActivity;
import com.melsatra.RecordShareActivity;
import com.melsatra.ReplayTimeActivity;
import com.melsatra.RevokeActivity;
import com.melsatra.SettingActivity;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.android.media.player.fragment.BaseCamFragmentActivity;
import com.melsatra.android.media.player.fragment.CamPlayFragment;
import com.melsatra.android.media.player.fragment.CamPlayerModel;
import com.melsatra.android.media.player.fragment.OnUICamUpdateListener;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamAudio;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamFlip;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamLight;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode.NodeReachable;
import com.melsatra.fragment.VideoControlFragment;
import com.melsatra.manager.NVAppManager;
import com.seldefen.eview.R;

public class BaseVedioActivity extends BaseCamFragmentActivity {
    /**
     * Stays null until the first configuration change, so the touch handler ignores every touch
     * until then.
     */
    private Configuration newConfig = null;
    /**
     * Defaults to owned-device mode and is overwritten from the intent extra MODE_KEY in
     * initVideoView.
     */
    public int mode = MODE_MY_DEVICE;
    public static final int MODE_MY_DEVICE = 12;
    public static final int MODE_SHARE_DEVICE = 13;
    public static final String MODE_KEY = "key_mode";
    private TextView wifiRate, sd, deviceName;
    private CheckBox wirelessCB, flipCB, lightCB, babymusicCB, audioCB,
            captureCB, recordCB, shareCB, alarmCB, talkCB;
    private Spinner ratioSpinner;
    private ImageView signalImage;
    private ProgressDialog pd;
    NVDeviceNode cameraNode;
    CamPlayFragment video;
    private VideoControlFragment currVideoControlFragment;
    /**
     * Firmware number parsed in setShieldingFunction; while it is 0, onPlaying keeps flip, light
     * and talk disabled.
     */
    int romVer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Spinner dialog shown by progressDialog during image capture; the user can cancel it by
        // back or by touching outside.
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(true);
    }

    //关闭视频
    public void finishVideo() {
        // Requires initVideoView to have assigned video first.
        video.releaseVideo();
    }

    public int getMode() {
        return mode;
    }

    public void initVideoView() {
        cameraNode = NVAppManager.getInstance().getCurrentDeviceNode();
        video = (CamPlayFragment) getSupportFragmentManager().findFragmentById(R.id.camra_player);
        // With no current device, an empty node is used so that video.init and setStateView still
        // get a node object.
        if (cameraNode == null) {
            cameraNode = new NVDeviceNode();
        }
        video.init(cameraNode, camUpdateListener);
        super.setCurrCamPlayFragment(video);
        deviceName = (TextView) findViewById(R.id.device_name);
        ratioSpinner = (Spinner) findViewById(R.id.ratio_spinner);
        // The spinner reference is replaced by whatever initQualitySelectView returns;
        // setStateView does the same again.
        ratioSpinner = video.initQualitySelectView(ratioSpinner, R.color.black);
        wifiRate = (TextView) findViewById(R.id.wif_rate);
        sd = (TextView) findViewById(R.id.sd);
        wirelessCB = (CheckBox) findViewById(R.id.is_wireless);
        signalImage = (ImageView) findViewById(R.id.ocam_signal_id);
        // Read before setStateView so isMyDevice reflects the launching intent; a missing extra
        // means MODE_MY_DEVICE.
        mode = getIntent().getIntExtra(MODE_KEY, MODE_MY_DEVICE);
        // Null selects the layout checkboxes rather than a fragment's.
        findControlButtonView(null);

        if (isMyDevice()) {
            setStateView(cameraNode, true);
        } else {
            setStateView(cameraNode, false);
        }
    }


    public boolean isMyDevice() {
        return mode == MODE_MY_DEVICE;
    }

    /**
     * With a fragment, seven controls come from it and it becomes the current control fragment;
     * with null, all come from the layout. Alarm and share always come from the layout. All nine
     * get the shared click listener, so a later call rebinds the fields and listener to the new
     * set.
     */
    public void findControlButtonView(VideoControlFragment videoControlFragment) {
        if (videoControlFragment != null) {
            currVideoControlFragment = videoControlFragment;
            flipCB = videoControlFragment.getFlipCB();
            lightCB = videoControlFragment.getLightCB();
            babymusicCB = videoControlFragment.getBabyCB();
            audioCB = videoControlFragment.getAudioCB();
            captureCB = videoControlFragment.getCaptureCB();
            recordCB = videoControlFragment.getRecordCB();
            talkCB = videoControlFragment.getTalkCB();
        } else {
            flipCB = (CheckBox) findViewById(R.id.flip_cb);
            lightCB = (CheckBox) findViewById(R.id.light_cb);
            babymusicCB = (CheckBox) findViewById(R.id.baby_cb);
            audioCB = (CheckBox) findViewById(R.id.aduio_cb);
            captureCB = (CheckBox) findViewById(R.id.capture_cb);
            recordCB = (CheckBox) findViewById(R.id.record_cb);
            talkCB = (CheckBox) findViewById(R.id.talk_cb);
        }
        // Alarm and share are looked up in the layout in both branches.
        alarmCB = (CheckBox) findViewById(R.id.alarm_cb);
        shareCB = (CheckBox) findViewById(R.id.share_cb);

        flipCB.setOnClickListener(listener);
        lightCB.setOnClickListener(listener);
        babymusicCB.setOnClickListener(listener);
        audioCB.setOnClickListener(listener);
        captureCB.setOnClickListener(listener);
        recordCB.setOnClickListener(listener);
        talkCB.setOnClickListener(listener);
        alarmCB.setOnClickListener(listener);
        shareCB.setOnClickListener(listener);
    }

    public void setVideoControlFragment(VideoControlFragment fragment) {
        currVideoControlFragment = fragment;
    }

    /**
     * Copies checked state, enabled state and any running animation from the checkbox fields onto
     * the layout's own checkboxes. It does this only when the current fragment's light checkbox
     * has the same id as lightCB, as happens after findControlButtonView was given that fragment.
     * This keeps both sets of buttons showing the same state.
     */
    public void updateVerticalButtonView() {
        if (currVideoControlFragment == null) return;
        if (currVideoControlFragment.getLightCB() == null) return;
        if (currVideoControlFragment.getLightCB().getId() == lightCB.getId()) {
            CheckBox layoutFlipCB = (CheckBox) findViewById(R.id.flip_cb);
            CheckBox layoutLightCB = (CheckBox) findViewById(R.id.light_cb);
            CheckBox layoutBabyMusicCB = (CheckBox) findViewById(R.id.baby_cb);
            CheckBox layoutAudioCB = (CheckBox) findViewById(R.id.aduio_cb);
            CheckBox layoutCaptureCB = (CheckBox) findViewById(R.id.capture_cb);
            CheckBox layoutRecordCB = (CheckBox) findViewById(R.id.record_cb);
            CheckBox layoutTalkCB = (CheckBox) findViewById(R.id.talk_cb);
            layoutFlipCB.setChecked(flipCB.isChecked());
            layoutLightCB.setChecked(lightCB.isChecked());
            layoutBabyMusicCB.setChecked(babymusicCB.isChecked());
            layoutAudioCB.setChecked(audioCB.isChecked());
            layoutCaptureCB.setChecked(captureCB.isChecked());
            layoutRecordCB.setChecked(recordCB.isChecked());
            layoutTalkCB.setChecked(talkCB.isChecked());

            layoutFlipCB.setEnabled(flipCB.isEnabled());
            layoutLightCB.setEnabled(lightCB.isEnabled());
            layoutBabyMusicCB.setEnabled(babymusicCB.isEnabled());
            layoutAudioCB.setEnabled(audioCB.isEnabled());
            layoutCaptureCB.setEnabled(captureCB.isEnabled());
            layoutRecordCB.setEnabled(recordCB.isEnabled());
            layoutTalkCB.setEnabled(talkCB.isEnabled());
            // The live animation object is restarted on the layout checkbox; otherwise the copy is
            // cleared so a finished talk or record pulse does not keep running there.
            if (talkCB.getAnimation() != null) {
                layoutTalkCB.clearAnimation();
                layoutTalkCB.startAnimation(talkCB.getAnimation());
            } else {
                layoutTalkCB.clearAnimation();
            }
            if (recordCB.getAnimation() != null) {
                layoutRecordCB.clearAnimation();
                layoutRecordCB.startAnimation(recordCB.getAnimation());
            } else {
                layoutRecordCB.clearAnimation();
            }
        }
    }

    /**
     * Each player state sets a fixed pattern of enabled checkboxes and then calls refreshAllButton
     * so the fragment and layout copies follow.
     */
    OnUICamUpdateListener camUpdateListener = new OnUICamUpdateListener() {
        @Override
        public void onPlayerReady() {
            // Capture, record and talk stay disabled until the player reports playing.
            captureCB.setEnabled(false);
            recordCB.setEnabled(false);
            talkCB.setEnabled(false);
            flipCB.setEnabled(true);
            lightCB.setEnabled(true);
            babymusicCB.setEnabled(true);
            audioCB.setEnabled(true);
            refreshAllButton();
        }

        @Override
        public void onPlayerConnecting() {
            captureCB.setEnabled(false);
            recordCB.setEnabled(false);
            talkCB.setEnabled(false);
            flipCB.setEnabled(true);
            lightCB.setEnabled(true);
            babymusicCB.setEnabled(true);
            // Same as ready except audio is also disabled while connecting.
            audioCB.setEnabled(false);
            refreshAllButton();
        }

        @Override
        public void onPlaying(int state, int iTaskType) {
            switch (state) {
                // STATE_TALKING ends the talk animation and STATE_RECORDING the record one; other
                // states only update the enabled states.
                case CamPlayerModel.STATE_TALKING:
                    talkCB.clearAnimation();
                    break;
                case CamPlayerModel.STATE_RECORDING:
                    recordCB.clearAnimation();
                    break;
                default:
                    break;
            }
            captureCB.setEnabled(true);
            recordCB.setEnabled(true);
            // Flip, light and talk need romVer above 0 and a task type other than 2. For example,
            // romVer 0 disables all three whatever iTaskType is, and romVer 5 with iTaskType 2
            // disables them too.
            flipCB.setEnabled(romVer > 0 && iTaskType != 2);
            lightCB.setEnabled(romVer > 0 && iTaskType != 2);
            babymusicCB.setEnabled(true);
            audioCB.setEnabled(true);
            talkCB.setEnabled(romVer > 0 && iTaskType != 2);
            refreshAllButton();
        }

        @Override
        public void onRecording() {
            // During recording only capture and record stay usable, and record gets a pulsing
            // animation that onPlaying or onStop clears.
            captureCB.setEnabled(true);
            recordCB.setEnabled(true);
            talkCB.setEnabled(false);
            flipCB.setEnabled(false);
            lightCB.setEnabled(false);
            babymusicCB.setEnabled(false);
            audioCB.setEnabled(false);
            Animation anim = AnimationUtils.loadAnimation(BaseVedioActivity.this,
                    R.anim.record_button_anim);
            recordCB.startAnimation(anim);
            refreshAllButton();
        }

        @Override
        public void onTalking() {
            // During talking capture and talk stay usable; the talk animation runs until onPlaying
            // or onStop clears it.
            captureCB.setEnabled(true);
            recordCB.setEnabled(false);
            talkCB.setEnabled(true);
            flipCB.setEnabled(false);
            lightCB.setEnabled(false);
            babymusicCB.setEnabled(false);
            audioCB.setEnabled(false);
            Animation anim = AnimationUtils.loadAnimation(BaseVedioActivity.this,
                    R.anim.talk_button_anim);
            talkCB.startAnimation(anim);
            refreshAllButton();
        }

        @Override
        public void onStop(int type) {
            // Stopping clears both animations and the rate text but leaves the enabled states as
            // the last callback set them.
            talkCB.clearAnimation();
            recordCB.clearAnimation();
            wifiRate.setText("");
            refreshAllButton();
        }

        @Override
        public void onVideoRecordComplete(String filePath, String time) {
            // Releases the player and opens the record share screen with the file path and time.
            saveVideoAndShow(filePath, time);
        }

        @Override
        public void onPluginInfoUpdate(NVCameraPluginInfo info) {
            updateAudioAndFlipState(info);
        }

        @Override
        public void onRateUpdate(String rate) {
            // String concatenation turns a null rate into the text "null" rather than throwing.
            wifiRate.setText(rate + "");
        }

        @Override
        public void onVideoViewTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            // Masking drops the pointer index bits, so only the action type is compared.
            final int actionCode = action & MotionEvent.ACTION_MASK;
            if (newConfig == null) {
                return;
            }
            // Only a touch down in landscape, judged by the last configuration seen, asks the
            // control fragment to start its hide task with 3000.
            if (actionCode == MotionEvent.ACTION_DOWN
                    && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (currVideoControlFragment != null) {
                    currVideoControlFragment.startHiddenTask(BaseVedioActivity.this, 3000);
                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Stored before super so the touch handler sees the new orientation.
        this.newConfig = newConfig;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Visibility is applied in layers that later ones override: everything shown, then owned
     * versus shared, then serial prefix, then reachability for share and alarm. For example, a
     * shared device whose serial starts "0509" and whose reachable is neither LOCAL nor UNKNOWN
     * ends with flip, light, audio, talk and baby hidden and the gesture arrow off, but share and
     * alarm visible again.
     */
    public void setShieldingFunction(NVDeviceNode cameraNode, boolean isMyDevice) {
        // Parsed here, so romVer stays 0 until the first setStateView that reaches this call.
        romVer = NVBusinessUtil.getCameraRomVerNum(cameraNode.currentFirmware);
        lightCB.setVisibility(View.VISIBLE);
        flipCB.setVisibility(View.VISIBLE);
        wirelessCB.setVisibility(View.VISIBLE);
        ratioSpinner.setVisibility(View.VISIBLE);
        video.setShowGestureArrow(false);
        if (isMyDevice) {
            flipCB.setVisibility(View.VISIBLE);
            lightCB.setVisibility(View.VISIBLE);
            babymusicCB.setVisibility(View.VISIBLE);
            audioCB.setVisibility(View.VISIBLE);
            talkCB.setVisibility(View.VISIBLE);
            alarmCB.setVisibility(View.VISIBLE);
            shareCB.setVisibility(View.VISIBLE);
        } else {
            flipCB.setVisibility(View.GONE);
            lightCB.setVisibility(View.GONE);
            babymusicCB.setVisibility(View.GONE);
            audioCB.setVisibility(View.GONE);
            talkCB.setVisibility(View.GONE);
            alarmCB.setVisibility(View.GONE);
            shareCB.setVisibility(View.GONE);

        }
        if (cameraNode.serialNumber != null) {
            if (cameraNode.serialNumber.startsWith("0408")) {
                babymusicCB.setVisibility(View.GONE);
                lightCB.setVisibility(View.GONE);
            } else if (cameraNode.serialNumber.startsWith("0203")) {
                flipCB.setVisibility(View.GONE);
                wirelessCB.setVisibility(View.GONE);
                lightCB.setVisibility(View.GONE);
                babymusicCB.setVisibility(View.GONE);
                ratioSpinner.setVisibility(View.GONE);
                // This prefix also hides the quality spinner inside the player fragment, not just
                // the activity's spinner.
                video.showVideoQualitySpinner(false);
            } else if (cameraNode.serialNumber.startsWith("0509")
                    || cameraNode.serialNumber.startsWith("0610")
                    || cameraNode.serialNumber.startsWith("0308")) {
                babymusicCB.setVisibility(View.GONE);
                // The gesture arrow is shown only for owned devices with these prefixes;
                // everything else keeps the false set above.
                if (isMyDevice) {
                    video.setShowGestureArrow(true);
                } else {
                    video.setShowGestureArrow(false);
                }
            }
            // This reads the field cameraNode rather than the parameter, and it sits inside the
            // serial null check. With a null serial, share and alarm keep the visibility chosen by
            // ownership.
            if ((this.cameraNode.reachable != NodeReachable.LOCAL && this.cameraNode.reachable != NodeReachable.UNKNOWN)) {
                shareCB.setVisibility(View.VISIBLE);
                alarmCB.setVisibility(View.VISIBLE);
            } else {
                shareCB.setVisibility(View.GONE);
                alarmCB.setVisibility(View.GONE);
            }
        }
    }

    //设置设备内信息
    public void setStateView(NVDeviceNode cameraNode, boolean isMyDevice) {
        // Falls back to the serial number when the device has no name.
        deviceName
                .setText(cameraNode.deviceName != null ? cameraNode.deviceName
                        : cameraNode.serialNumber);
        ratioSpinner = video.initQualitySelectView(ratioSpinner, R.color.black);
        wifiRate.setText("");
        // The SD label shows only for an explicit true; null and false both hide it.
        if (cameraNode.sdcard == null) {
            sd.setVisibility(View.GONE);
        } else if (cameraNode.sdcard) {
            sd.setVisibility(View.VISIBLE);
        } else {
            sd.setVisibility(View.GONE);
        }
        // Checked just reflects whether an SSID is known; it is a display, not a setting.
        if (cameraNode.wifiSSID == null) {
            wirelessCB.setChecked(false);
        } else {
            wirelessCB.setChecked(true);
        }
        // LOCAL gets blue; otherwise online true gives green and null or false give red.
        if (cameraNode.reachable.name().equals(NodeReachable.LOCAL.name())) {
            signalImage.setBackgroundResource(R.drawable.blue_dot);
        } else {
            if (cameraNode.online == null) {
                signalImage.setBackgroundResource(R.drawable.red_dot);
                // This early return skips setShieldingFunction, so for a non-local node with
                // unknown online state, romVer and the control visibility are not updated.
                return;
            }
            if (cameraNode.online) {
                signalImage.setBackgroundResource(R.drawable.green_dot);
            } else {
                signalImage.setBackgroundResource(R.drawable.red_dot);
            }
        }
        setShieldingFunction(cameraNode, isMyDevice);
    }

    /**
     * Saving the capture runs on a worker thread. The dialog show, the launch of the share screen
     * and the dialog dismiss are each posted to the UI thread in that order. The player is
     * released before CaptureShareActivity starts with the image path and name.
     */
    public void saveImageAndShow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                progressDialog(true);
                final String name = video.saveCaptureImage();
                final String imagePath = video.getCurrCapturePath();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        video.releaseVideo();
                        Intent intent = new Intent(BaseVedioActivity.this, CaptureShareActivity.class);
                        intent.putExtra("imagepath", imagePath);
                        intent.putExtra("imagename", name);
                        startActivity(intent);
                    }
                });
                progressDialog(false);
            }
        }).start();
    }

    /**
     * Callable from any thread because it posts to the UI thread; the isShowing checks make
     * repeated show or dismiss calls harmless.
     */
    private void progressDialog(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    if (!pd.isShowing())
                        pd.show();
                } else {
                    if (pd.isShowing())
                        pd.dismiss();
                }
            }
        });
    }


    /**
     * Keys videoPath and videoName carry the extras; the player is released first so the next
     * screen gets the stream freed.
     */
    public void saveVideoAndShow(String videoPath, String time) {
        video.releaseVideo();
        Intent intent = new Intent(this, RecordShareActivity.class);
        Bundle b = new Bundle();
        b.putString("videoPath", videoPath);
        b.putString("videoName", time);
        intent.putExtras(b);
        startActivity(intent);
    }

    public void resetLive() {
        // Releases and then restarts live play, with false as the livePlay argument.
        video.releaseVideo();
        video.livePlay(false);
    }

    public void gotoReplayActivity() {
        video.releaseVideo();
        Intent intent = new Intent(this, ReplayTimeActivity.class);
        // Request code 2 marks results from replay, and 1 below marks results from settings.
        startActivityForResult(intent, 2);
    }

    public void gotoSettingActivity() {
        video.releaseVideo();
        Intent intent = new Intent(this, SettingActivity.class);
        startActivityForResult(intent, 1);
    }

    public void goToMoveListActivity() {
        video.releaseVideo();
        // The motion list opens only when the node is reachable other than LOCAL or UNKNOWN;
        // otherwise an error dialog appears. The player is released in both cases.
        if (cameraNode.reachable != NodeReachable.LOCAL && cameraNode.reachable != NodeReachable.UNKNOWN) {
            Intent intent = new Intent(this, MoveListActivity.class);
            startActivity(intent);
        } else {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(getString(R.string.setting_storage_unavailable), this)
                    .show();
        }
    }

    public void gotoShareDeviceActivity() {
        video.releaseVideo();
        // Same reachability rule as the motion list, here guarding RevokeActivity; the player is
        // released even when only the error dialog appears.
        if (cameraNode.reachable != NodeReachable.LOCAL && cameraNode.reachable != NodeReachable.UNKNOWN) {
            Intent intent = new Intent(this, RevokeActivity.class);
            startActivity(intent);
        } else {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(getString(R.string.setting_storage_unavailable), this)
                    .show();
        }

    }

    /**
     * Each control is handled under both its layout id and its "1" id. isCheck is the state after
     * the click, because a CheckBox toggles before its click listener runs. Talk and record ignore
     * it and toggle by asking the player whether it is already talking or recording. Every click
     * ends in refreshAllButton.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isCheck = false;
            if (v instanceof CheckBox) {
                isCheck = ((CheckBox) v).isChecked();
            }
            switch (v.getId()) {
                case R.id.talk_cb:
                case R.id.talk_cb1:
                    if (!video.isTalking()) {
                        video.startTalk();
                    } else {
                        video.stopTalk();
                    }
                    break;
                case R.id.capture_cb:
                case R.id.capture_cb1:
                    saveImageAndShow();
                    break;
                case R.id.record_cb:
                case R.id.record_cb1:
                    if (!video.isRecording()) {
                        video.startVideoRecord();
                    } else {
                        video.stopVideoRecord();
                    }
                    break;
                case R.id.alarm_cb:
                    goToMoveListActivity();
                    break;
                case R.id.share_cb:
                    gotoShareDeviceActivity();
                    break;
                case R.id.aduio_cb:
                case R.id.aduio_cb1:
                    video.audioPress(isCheck);
                    break;
                case R.id.flip_cb:
                case R.id.flip_cb1:
                    video.flipPress(isCheck);
                    break;
                case R.id.light_cb:
                case R.id.light_cb1:
                    video.lightPress(isCheck);
                    break;
                case R.id.baby_cb:
                case R.id.baby_cb1:
                    // Baby music opens the player's music chooser regardless of the checkbox
                    // state.
                    video.showBabyMusic();
                    break;

                default:
                    break;
            }
            refreshAllButton();
        }
    };

    /**
     * Applies only the one plugin parameter that arrived, matched by its type. An unmatched or
     * null param still refreshes the buttons, and null info does nothing.
     */
    private void updateAudioAndFlipState(NVCameraPluginInfo currPluginInfo) {
        if (currPluginInfo != null) {
            if (currPluginInfo.param != null) {
                if (currPluginInfo.param instanceof NVCameraPluginParamAudio) {
                    NVCameraPluginParamAudio param = (NVCameraPluginParamAudio) currPluginInfo.param;
                    audioCB.setChecked(param.audioOn);
                } else if (currPluginInfo.param instanceof NVCameraPluginParamFlip) {
                    NVCameraPluginParamFlip param = (NVCameraPluginParamFlip) currPluginInfo.param;
                    flipCB.setChecked(param.flipOn);
                } else if (currPluginInfo.param instanceof NVCameraPluginParamLight) {
                    NVCameraPluginParamLight param = (NVCameraPluginParamLight) currPluginInfo.param;
                    lightCB.setChecked(param.lightOn);
                }
            }
            refreshAllButton();
        }
    }

    /**
     * The fragment receives romVer along with the seven controls, then the layout copies are
     * mirrored from the same fields.
     */
    private void refreshAllButton() {
        if (currVideoControlFragment != null) {
            currVideoControlFragment.updateFragmentButtonView(this, romVer, captureCB, talkCB,
                    recordCB, flipCB, lightCB, babymusicCB, audioCB);
        }
        updateVerticalButtonView();
    }
}
