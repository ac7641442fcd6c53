/*
 * Drives a nearby camera's video screen end to end under Robolectric against stub servers. Each
 * test opens the screen for SN through CameraFlow, acts on its views, and checks the result twice:
 * on the screen, and in the stub camera's recorded state read through Stubs.camera.state. Stubs
 * are restarted and CameraFlow.hostBackService runs before every test, the player is closed after
 * every test, and the stubs stop once after the class. Screen and camera answer asynchronously, so
 * most checks go through Wait.until with a condition rather than asserting right after a click.
 */
package com.melsatra.camera;

import static com.melsatra.camera.CameraFlow.playNearby;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melsatra.CaptureShareActivity;
import com.melsatra.RecordShareActivity;
import com.melsatra.ReplayTimeActivity;
import com.melsatra.activity.video.PhoneVideoActivity;
import com.melsatra.android.media.player.fragment.CamPlayFragment;
import com.melsatra.test.AppTestRunner;
import com.melsatra.test.Wait;
import com.seldefen.eview.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import stubs.camera.CameraDevice;
import stubs.camera.CameraState;
import stubs.run.Stubs;

/** Jobs D2-D10: a nearby camera's video screen: live view, its controls, capture, record, replay. */
@RunWith(AppTestRunner.class)
public class LiveViewTest {
    /**
     * Serial of the LAN stub camera that every test opens; the lullaby test also passes it to the
     * replacement CameraDevice it starts.
     */
    private static final String SN = "0509000000000003";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from restarted stubs.
        Stubs.restart();
        CameraFlow.hostBackService();
    }

    @After
    public void closePlayer() {
        // Runs even when a test fails, so a player left open by one test is closed before the next
        // one starts.
        CameraFlow.closePlayer();
    }

    @AfterClass
    public static void tearDown() {
        // The stubs live across the whole class and are only restarted per test; they are stopped
        // once, here.
        Stubs.stop();
    }

    @Test
    public void openingACameraPlaysItAndLeavingStopsIt() {
        final Activity video = playNearby(SN);
        final TextView rate = (TextView) video.findViewById(R.id.wif_rate);
        // The rate label must end in KB/s as well as a frame being shown, so data has been flowing
        // before viewers are counted.
        Wait.until("a frame and the rate", () -> CameraFlow.showsVideo(video, SN) && rate.getText().toString().endsWith("KB/s"));
        // Exactly one viewer means the screen opened a single stream to the camera.
        assertEquals(1, Stubs.camera.state(SN).getViewers());

        video.findViewById(R.id.ocam_back_id).performClick();
        // Back finishes the activity at once, but the stream ends asynchronously, hence the wait
        // for zero viewers that follows.
        assertTrue(video.isFinishing());
        Wait.until("the stream to end", () -> Stubs.camera.state(SN).getViewers() == 0);
    }

    @Test
    public void aLongSwipeTurnsTheCamera() {
        ActivityController<PhoneVideoActivity> video = CameraFlow.openNearby(SN);
        CameraFlow.play(video.get());
        View player = video.get().findViewById(R.id.ocam_player_id);
        long t = SystemClock.uptimeMillis();
        // A touch going down at x=300 and up 200 ms later at x=20 on the same y=100 is a 280 px
        // leftward swipe with no vertical travel, so the camera must pan to -15 and its tilt must
        // stay 0.
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 20, 100, 0));
        final CameraState cam = Stubs.camera.state(SN);
        Wait.until("the camera to turn left", () -> cam.getPan() == -15);
        assertEquals(0, cam.getTilt());

        // the screen left before its arrows hide, 3 s after the swipe, goes quietly
        final long hidden = System.currentTimeMillis() + 3500;
        // The result is compared with an empty ArrayList, so a failure message lists any throwable
        // that was caught during the block.
        assertEquals(new ArrayList<Throwable>(), Wait.crashesDuring(() -> {
            // The activity is paused, stopped and destroyed before the arrows' time, and the wait
            // then lets that time pass with the screen already gone.
            video.pause().stop().destroy();
            Wait.until("the arrows' time", () -> System.currentTimeMillis() > hidden);
        }));
    }

    @Test
    public void audioFlipAndLightBoxesFollowTheCamera() {
        Activity video = playNearby(SN);
        final CheckBox audio = (CheckBox) video.findViewById(R.id.aduio_cb);
        final CheckBox flip = (CheckBox) video.findViewById(R.id.flip_cb);
        final CheckBox light = (CheckBox) video.findViewById(R.id.light_cb);
        final CameraState cam = Stubs.camera.state(SN);
        // Waiting for the audio box to be checked first makes the clicks start from known states:
        // audio on, flip and light off.
        Wait.until("the camera's audio reported", audio::isChecked);
        flip.performClick();
        light.performClick();
        audio.performClick();
        // Two waits: first the settings stored by the stub camera, then the boxes themselves,
        // which must end in the clicked states.
        Wait.until("the camera's settings", () -> cam.isFlip() && cam.isLight() && !cam.isAudio());
        Wait.until("the replies", () -> flip.isChecked() && light.isChecked() && !audio.isChecked());
    }

    @Test
    public void aLullabyPickedInTheDialogReachesTheCameraBeforeAndDuringPlay() throws Exception {
        // 0509 cameras hide the lullaby box: a LAN camera of another model
        String model = "0105000000000005";
        // The default stub camera is stopped and a camera of the other model is started on the
        // same search port, so the LAN search finds that model instead.
        Stubs.camera.stop();
        Stubs.camera = new CameraDevice(Stubs.CAMERA_SEARCH_PORT, SN, model);
        Stubs.camera.start();
        Activity video = CameraFlow.openNearby(model).get();
        View baby = video.findViewById(R.id.baby_cb);
        assertEquals(View.VISIBLE, baby.getVisibility());
        baby.performClick();
        // Item 0 of the song dialog must reach the camera as SONG1; the second pick, item 1, must
        // reach it as SONG2.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Wait.until("the first song on the camera", () -> "SONG1".equals(Stubs.camera.state(model).getLastSong()));
        // The first song is picked before play starts and the second while playing, so both paths
        // send the choice to the camera.
        CameraFlow.play(video);
        baby.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Wait.until("the second song on the camera", () -> "SONG2".equals(Stubs.camera.state(model).getLastSong()));
    }

    @Test
    public void withVoIPTheStreamGoesOnInTheBackgroundAndComesBackPlaying() {
        ActivityController<PhoneVideoActivity> screen = CameraFlow.openNearby(SN);
        final Activity video = screen.get();
        CameraFlow.play(video);
        NotificationManager notifications = (NotificationManager) video.getSystemService(Context.NOTIFICATION_SERVICE);
        // VoIPEnabled is static, so the finally block resets it; otherwise later tests in the same
        // sandbox would run with it on.
        CamPlayFragment.VoIPEnabled = true;
        try {
            screen.pause().stop();
            // With VoIP on, stopping the screen leaves one notification and the camera still at
            // one viewer, so the stream was not closed.
            assertEquals(1, shadowOf(notifications).size());
            assertEquals(1, Stubs.camera.state(SN).getViewers());
            screen.restart().resume();
            shadowOf(Looper.getMainLooper()).idle(); // the binding is delivered
            // An enabled capture box is taken as the sign that playing has resumed.
            Wait.until("playing again", () -> video.findViewById(R.id.capture_cb).isEnabled());
            // Back in the foreground, the notification is gone while the same single stream goes
            // on.
            assertEquals(0, shadowOf(notifications).size());
            assertEquals(1, Stubs.camera.state(SN).getViewers());
        } finally {
            CamPlayFragment.VoIPEnabled = false;
        }
    }

    @Test
    public void theQualitySelectorChangesTheStream() {
        Spinner quality = (Spinner) playNearby(SN).findViewById(R.id.ratio_spinner);
        assertEquals(View.VISIBLE, quality.getVisibility());
        // Selecting position 2 of the spinner must reach the camera as quality level 2.
        quality.setSelection(2);
        Wait.until("the camera at level 2", () -> Stubs.camera.state(SN).getQuality() == 2);
    }

    @Test
    public void talkStartsAndStops() throws Exception {
        Activity video = playNearby(SN);
        final CheckBox talk = (CheckBox) video.findViewById(R.id.talk_cb);
        final CameraState cam = Stubs.camera.state(SN);
        talk.performClick();
        // The talk box carries an animation while talking, and the camera must report talking as
        // well.
        Wait.until("talking", () -> cam.isTalking() && talk.getAnimation() != null);
        // While talking, the record box is disabled; it becomes enabled again once talk ends.
        assertFalse(video.findViewById(R.id.record_cb).isEnabled());
        Thread.sleep(1000); // the box takes one tap a second
        talk.performClick();
        Wait.until("talk ended", () -> !cam.isTalking() && talk.getAnimation() == null);
        assertTrue(video.findViewById(R.id.record_cb).isEnabled());
    }

    @Test
    public void aCaptureIsSavedAndOpensToBeShared() {
        final Activity video = playNearby(SN);
        // Capture is clicked only after a frame is shown, so there is an image to save.
        Wait.until("a frame", () -> CameraFlow.showsVideo(video, SN));
        video.findViewById(R.id.capture_cb).performClick();
        Intent shown = CameraFlow.next(video);
        assertEquals(CaptureShareActivity.class.getName(), shown.getComponent().getClassName());
        // imagepath must point to a non-empty file, and imagename must be that file's bare name.
        File picture = new File(shown.getStringExtra("imagepath"));
        assertTrue(picture.length() > 0);
        assertEquals(picture.getName(), shown.getStringExtra("imagename"));

        // The share screen is built from the very intent the video screen started.
        CaptureShareActivity share = Robolectric.buildActivity(CaptureShareActivity.class, shown).setup().get();
        share.findViewById(R.id.navbar_next_button_tv).performClick();
        // The share button starts an intent that wraps, as EXTRA_INTENT, an ACTION_SEND whose
        // EXTRA_STREAM path is the saved picture.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(picture.getPath(), send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
    }

    @Test
    public void aRecordingOpensWithTheRecordedFile() throws Exception {
        Activity video = playNearby(SN);
        final View record = video.findViewById(R.id.record_cb);
        record.performClick();
        // The record box animates while recording.
        Wait.until("recording", () -> record.getAnimation() != null);
        Thread.sleep(1500); // some frames
        record.performClick();
        Intent shown = CameraFlow.next(video);
        assertEquals(RecordShareActivity.class.getName(), shown.getComponent().getClassName());
        File file = new File(shown.getStringExtra("videoPath"));
        // The recording intent's videoPath must name a non-empty .mp4 file.
        assertTrue(file.getName().endsWith(".mp4") && file.length() > 0);
        RecordShareActivity share = Robolectric.buildActivity(RecordShareActivity.class, shown).setup().get();
        // a video that cannot be copied to the gallery is told as not saved
        assertTrue(file.delete());
        // The file was deleted just before, so the copy to the gallery must fail and the
        // failed_str toast must appear.
        share.findViewById(R.id.record_opt_save_id).performClick();
        Wait.until("the failure told", () -> share.getString(R.string.failed_str).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The replay clock over the video. */
    private static String clock(Activity video) {
        // The overlay is the first child of the player view, and the clock is its first plain
        // TextView that is shown and not empty. The getClass() equality leaves out TextView
        // subclasses such as CheckBox.
        ViewGroup border = (ViewGroup) ((ViewGroup) video.findViewById(R.id.ocam_player_id)).getChildAt(0);
        // getChildAt returns null when the player has no child, which stops the loop before the
        // first pass.
        for (int i = 0; border != null && i < border.getChildCount(); i++) {
            View v = border.getChildAt(i);
            if (v.getClass() == TextView.class && v.isShown() && ((TextView) v).getText().length() > 0) {
                return ((TextView) v).getText().toString();
            }
        }
        // The empty string stands for "no clock yet", so a startsWith check on it fails until a
        // clock appears.
        return "";
    }

    @Test
    public void replayStartsAtThePickedTimeShowsItsClockAndTellsTheEnd() {
        // The stub camera's recording lasts 3 s, so the end-of-recording notice follows soon after
        // the replay starts.
        Stubs.camera.setReplaySeconds(3);
        final Activity video = playNearby(SN);
        video.findViewById(R.id.ocam_replay_button_id).performClick();
        // The replay button starts the time picker for a result; the test builds that picker
        // itself from the captured intent.
        ShadowActivity.IntentForResult pick = shadowOf(video).getNextStartedActivityForResult();
        ReplayTimeActivity picker = Robolectric.buildActivity(ReplayTimeActivity.class, pick.intent).setup().get();
        // The picked time is two days back at 09:30: if today were the 10th, the pickers would be
        // set to the 8th at 09:30.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_YEAR, -2);
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 30);
        ((TimePicker) picker.findViewById(R.id.tpPicker)).setCurrentHour(9);
        ((TimePicker) picker.findViewById(R.id.tpPicker)).setCurrentMinute(30);
        ((DatePicker) picker.findViewById(R.id.dpPicker)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
                when.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.back_play).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed to the video screen by hand through
        // receiveResult.
        shadowOf(video).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The clock must begin with the picked minute in yyyy.MM.dd HH:mm form, ending in "
        // 09:30"; seconds may follow it.
        final String picked = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(when.getTime());
        Wait.until("the replay clock at the picked time", () -> clock(video).startsWith(picked));
        final String end = video.getString(R.string.notice_reply_to_end);
        // getLatestAlertDialog is null until some dialog is shown, hence the null check before
        // reading the message.
        Wait.until("the end of the recording told", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && end.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void replayIsRefusedForACameraWithoutSdCard() {
        // The SD card is turned off before the screen opens, so the screen sees a camera without
        // one.
        Stubs.camera.state(SN).setSdcard(false);
        Activity video = playNearby(SN);
        video.findViewById(R.id.ocam_replay_button_id).performClick();
        // The refusal comes as a dialog right after the click, with no waiting needed.
        assertEquals(video.getString(R.string.notice_camsd_unavail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The Live radio button stays checked, so the screen never switched to replay.
        assertTrue(((android.widget.RadioButton) video.findViewById(R.id.ocam_live_button_id)).isChecked());
    }
}
