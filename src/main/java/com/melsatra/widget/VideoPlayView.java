/*
 * Shows a live camera video frame scaled to a set size, saves snapshots of it, and turns touches
 * into zoom, pan and camera-move commands. Frames arrive through videoFrameUpdate, are kept in
 * videoBitmap and drawn by onDraw at width x height. initOnTouchListener installs a listener on
 * the parent view that, while the model reports talking, playing or recording, forwards each event
 * to the listener callback and then interprets it. On API levels above 11 zoom and pan use view
 * properties (scaleRate, tranX, tranY); otherwise they use fill-after ScaleAnimations with
 * scrollTo and discrete levels in animRate, bounded by toX and toY. A one-finger swipe at zoom 1
 * that is longer than a fifth of the screen's short side is sent as a camera move, so screenW and
 * screenH must be set first, which initOnTouchListener does itself.
 */
package com.melsatra.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.melsatra.android.common.NVUtils;
import com.melsatra.android.media.player.PlayerCallbackInterf;
import com.melsatra.android.media.player.fragment.CamPlayerModel;
import com.melsatra.android.media.player.fragment.OnUICamUpdateListener;

import java.io.FileOutputStream;

public class VideoPlayView extends View implements PlayerCallbackInterf
{
    /**
     * Set on each single-finger ACTION_DOWN in the property-based path; cleared when a second
     * finger takes part or on a double tap, and read on ACTION_UP to decide whether to send a
     * camera move.
     */
    protected boolean           sendPTZFlag;
    /**
     * Accumulated translation applied with setTranslationX/Y in the property-based path; reset to
     * 0 whenever the zoom returns to 1.
     */
    protected float             tranX, tranY;
    private final String TAG = "VideoPlayView";
    /**
     * Selects between the ViewPropertyAnimator/setScaleX path and the ScaleAnimation/scrollTo path
     * in both the double-tap handler and initOnTouchListener.
     */
    private final static boolean HONEYCOMB_PLUS = Build.VERSION.SDK_INT > 11;

    /**
     * Latest frame; replaced on each callback, and onDraw draws nothing of its own while it is
     * null.
     */
    private Bitmap videoBitmap;
    private Context parentContext;

    /**
     * Target drawing size in pixels; the 320x240 defaults stay in force for the single-argument
     * constructor until resizeView runs.
     */
    private int width = 320;
    private int height = 240;

    /**
     * Thumbnail height; the width is thumbSize*4/3 in integer math, e.g. 73 gives 97.
     */
    private int thumbSize = 73;

    /**
     * Offset given to drawBitmap after the canvas is scaled, so it is in frame pixels; resizeView
     * resets it to 0.
     */
    private int left = 0, top = 0;

    private String thumbPath;
    private String screenshotPath;

    /**
     * Zoom factor in the property-based path: pinch keeps it between 1 and 8, double tap toggles
     * it between 1 and 3, and camera moves are sent only while it is exactly 1.
     */
    private float           scaleRate = 1.0f;

    /**
     * Discrete zoom level 1 to 5 in the ScaleAnimation path; drag distances are divided by it, and
     * camera moves are flagged only at level 1.
     */
    private int             animRate = 1;
    /**
     * DRAG after ACTION_DOWN, SCALE after a second finger goes down; chooses how ACTION_MOVE is
     * treated.
     */
    private int             type = 0;

    private final int DRAG = 1;
    private final int SCALE = 2;

    /**
     * Display size in pixels; the shorter side divided by 5 is the swipe and pinch threshold,
     * which stays 0 until one of the init methods fills these in.
     */
    private int             screenW = 0;
    private int             screenH = 0;

    /**
     * Scroll bound for the current level: a scroll is accepted only strictly inside -toX..toX and
     * -toY..toY. The values match width*(s-1)/(2s) for scale s, e.g. width 320 at level 2 gives
     * 80.
     */
    private int             toX = 0, toY = 0;

    /**
     * Set on ACTION_DOWN and cleared after one zoom step, so a single pinch in the ScaleAnimation
     * path changes the level by at most one.
     */
    private boolean         enter    = false;
    /**
     * Current scroll offset in the ScaleAnimation path; each drag starts from it.
     */
    private int             positionX = 0;
    private int             positionY = 0;

    /**
     * Fed every handled event at the end of both touch listeners; a double tap toggles between
     * zoom 1 and zoom 3.
     */
    final GestureDetector doubleTapDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        @SuppressLint("NewApi")
        public boolean onDoubleTap(MotionEvent e) {
            // GestureDetector reports a double tap on the second tap's ACTION_DOWN, after the
            // listener has set sendPTZFlag, so clearing it here keeps that tap's lift from moving
            // the camera.
            if (HONEYCOMB_PLUS) {
                sendPTZFlag = false;
                // Any zoom other than exactly 1, including pinch values such as 2.4, counts as
                // zoomed and animates back to scale 1 with no translation.
                if (scaleRate != 1.0f) {
                    // Reset scale and pan
                    VideoPlayView.this.animate().setDuration(350).scaleX(1.0f);
                    VideoPlayView.this.animate().setDuration(350).scaleY(1.0f);
                    VideoPlayView.this.animate().setDuration(350).translationX(0.0f);
                    VideoPlayView.this.animate().setDuration(350).translationY(0.0f);
                    // Reset all touch data
                    scaleRate = 1.0f;
                    tranX = 0;
                    tranY = 0;
                } else {
                    scaleRate = 3.0f;
                    VideoPlayView.this.animate().setDuration(350).scaleX(3.0f);
                    VideoPlayView.this.animate().setDuration(350).scaleY(3.0f);
                }
            } else {
                // Any level from 2 to 5 returns to 1, and the shrink animation always starts from
                // 3.0; the scroll is reset together with it.
                if(animRate != 1){
                    VideoPlayView.this.startAnimation(getScaleAnim(3.0f, 1.0f, 400));
                    animRate = 1;
                    VideoPlayView.this.scrollTo(0, 0);
                    positionX = 0;
                    positionY = 0;
                }else {
                    VideoPlayView.this.startAnimation(getScaleAnim(1.0f, 3.0f, 400));
                    animRate = 3;
                    // Bounds for level 3, e.g. width 320 and height 240 give 106 and 80.
                    toX = width/3;
                    toY = height/3;
                }
            }
            // SimpleOnGestureListener returns false here, so the event is not marked consumed.
            return super.onDoubleTap(e);

        }
    });


    /**
     * Leaves parentContext and both file names null, so only the other constructor gives saveThumb
     * somewhere to write.
     */
    public VideoPlayView(Context context)
    {
        super(context);
    }

    /**
     * The context is kept for openFileOutput, so both paths are file names inside the app's
     * private files directory.
     */
    public VideoPlayView(Context context, int w, int h, int thumbSize, String thumbPath, String screenShotPath){
        super(context);
        this.parentContext = context;
        this.width = w;
        this.height = h;
        this.thumbSize = thumbSize;
        this.thumbPath = thumbPath;
        this.screenshotPath = screenShotPath;
        this.setDrawingCacheEnabled(true);
    }

    /**
     * Changes only the size used by onDraw and the pan bounds; the new size appears with the next
     * frame.
     */
    public void resizeView(int width, int height){
        this.width = width;
        this.height = height;
        left = 0;
        top = 0;

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Scales the canvas so the frame's own pixel size maps onto width x height, e.g. a 640x480
        // frame in a 320x240 view gives 0.5 on both axes.
        if(videoBitmap != null) {
            canvas.drawColor(Color.BLACK);
            canvas.drawARGB(255, 132, 130, 132);
            float xscale = (float)width/videoBitmap.getWidth();
            float yscale = (float)height/videoBitmap.getHeight();
            canvas.scale(xscale, yscale);
            canvas.drawBitmap(videoBitmap, left, top, null);
        }
    }


    /**
     * postInvalidate can be called from any thread, so the redraw is queued on the UI thread even
     * when frames arrive on a decoder thread.
     */
    @Override
    public void videoFrameUpdate(final Bitmap bitmap)
    {
        videoBitmap = bitmap;
        this.postInvalidate();
    }
    
    @Override
    public void saveThumb(Bitmap bitmap){
		// The thumbnail and the screenshot are written in separate try blocks, so a failure in the
		// first does not stop the second; a null bitmap writes nothing.
		if (bitmap != null) {
			try {
	            // Filtered scaling to a 4:3 thumbnail; PNG is lossless, so the quality value 100
	            // has no effect.
	            Bitmap iconBitmap = Bitmap.createScaledBitmap(bitmap, thumbSize*4/3, thumbSize, true);
	            FileOutputStream fout = parentContext.openFileOutput(thumbPath, Context.MODE_PRIVATE);
	            try {
	                iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
	                fout.flush();
	            } finally {
	                // Closing in finally releases the file even when compress or flush throws.
	                fout.close();
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The screenshot is resized to the current view size without filtering.
				Bitmap oriBmp = Bitmap.createScaledBitmap(bitmap, width, height, false);
				FileOutputStream fout = parentContext.openFileOutput(screenshotPath, Context.MODE_PRIVATE);
				try {
					oriBmp.compress(Bitmap.CompressFormat.PNG, 100, fout);
					fout.flush();
				} finally {
					fout.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Stores the full display size used for the touch thresholds.
     */
    private void initScreenSize(Activity activity){
    	// get screen resolution
    	DisplayMetrics dm = new DisplayMetrics();
    	activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	
    	// screen width
    	screenW = dm.widthPixels;
    	// screen height
    	screenH = dm.heightPixels;
    }

    public int getViewWidth(){
        return width;
    }


    public int getViewHeight(){
        return height;
    }

    /**
     * The listener is set on parentView, not on this view, so its touch coordinates are in the
     * parent's space; zoom and pan still act on this view.
     */
    public void initOnTouchListener(Activity activity, final View parentView, final OnUICamUpdateListener listener,
                                    final CamPlayerModel model){

        initScreenSize(activity);

        if(HONEYCOMB_PLUS){
            parentView.setOnTouchListener(new OnTouchListener() {
                // startPoint follows the finger on each move for incremental panning, while
                // startPoint2 stays at the down position to measure the whole swipe.
                private PointF   startPoint = new PointF();
                private PointF   startPoint2 = new PointF();
                private PointF   endPoint      = new PointF();
                private float   startDistance ;
                private float[] values        = new float[9];
                private int disToSend;
                private boolean hasPointerDown = false;
                @SuppressLint("NewApi")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // only handle touches in camera states 503, 504 and 505
                    if (model.getCamState() != CamPlayerModel.STATE_TALKING && model.getCamState() != CamPlayerModel.STATE_PLAYING && model.getCamState() != CamPlayerModel.STATE_RECORDING) {
                        return true;
                    }

                    // Every accepted event goes to the callback before it is interpreted here.
                    listener.onVideoViewTouch(v, event);

                    // ACTION_MASK removes the pointer index, so POINTER_DOWN and POINTER_UP match
                    // for any finger.
                    int action = (event.getAction() & MotionEvent.ACTION_MASK);

                    switch (action)
                    {
                    case MotionEvent.ACTION_DOWN:
                        Log.e(TAG, "action down");
                        sendPTZFlag = true;
                        type = DRAG;
                        startPoint.set(event.getX(), event.getY());
                        startPoint2.set(event.getX(), event.getY());
                        // A fifth of the short side, e.g. 1080x1920 gives 216 pixels.
                        int shortSide = screenW > screenH ? screenH : screenW;
                        disToSend = shortSide / 5;
                        break;

                    // Falls through to ACTION_UP; marking a multi-finger gesture there cancels the
                    // camera move.
                    case MotionEvent.ACTION_POINTER_UP:
                        Log.e(TAG, "point up");
                        hasPointerDown = true;
                    case MotionEvent.ACTION_UP:
                        Log.e(TAG, "action up");

                        // Set by either POINTER_DOWN or POINTER_UP, so any gesture that used two
                        // fingers sends no camera move.
                        if (hasPointerDown)
                        {
                            sendPTZFlag = false;
                        }
                        hasPointerDown = false;

                        if (sendPTZFlag)
                        {
                            endPoint.set(event.getX(), event.getY());
                            float distance = getDistanceFrom2Point(startPoint2, endPoint);
                            // With from at (endX, startY), this is the angle at the start point
                            // between the horizontal and the swipe. For example, a swipe from
                            // (0,0) to (100,100) gives 45, and a purely vertical swipe gives 90.
                            double angle = getAngle(startPoint2.x, startPoint2.y, event.getX(),
                                    startPoint2.y, event.getX(), event.getY());
                            // control up or down
                            boolean needUp = false ;
                            // control left or right
                            boolean needLeft = false;

                            if ((endPoint.x - startPoint2.x) < 0)
                            {
                                needLeft = true;
                            }

                            if ((endPoint.y - startPoint2.y) < 0)
                            {
                                needUp = true;
                            }

                            // Each axis gets a fixed 15 only when its angle is above 20 degrees. A
                            // 45-degree swipe gives 15 and 15 (diagonal), a 10-degree swipe gives
                            // up 0 and left 15, and an 80-degree swipe gives up 15 and left 0.
                            int angle_up = (int) angle;
                            int angle_left = (int) (90 - angle);

                            angle_up = (angle_up > 20) ? 15 : 0;
                            angle_left = (angle_left > 20) ? 15 : 0;

                            Log.e(TAG, "dis: " + distance + " i :" + disToSend);
                            // Only at zoom 1 and past the threshold; shorter swipes and swipes
                            // while zoomed do not move the camera.
                            if (scaleRate == 1.0f && distance > disToSend && this != null)
                            {
                                model.cameraDegreeControlWrite(needLeft, angle_left, needUp, angle_up);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (type == DRAG)
                        {
                            // values[0] and values[4] are the scale and values[2] and values[5]
                            // the translation of the view's current matrix, which includes the
                            // pivot and translation properties.
                            Matrix matrix = VideoPlayView.this.getMatrix();
                            matrix.getValues(values);
                            float rateScaleX = values[0];
                            float rateScaleY = values[4];
                            float tranScaleX = values[2];
                            float tranScaleY = values[5];
                            float x = event.getX();
                            float y = event.getY();

                            // Delta since the previous move, because startPoint is advanced on
                            // each move.
                            float dx = x - startPoint.x;
                            float dy = y - startPoint.y;
                            startPoint.x = x;
                            startPoint.y = y;

                            // dx is added to tranX only when the moved matrix translation stays
                            // between width - width*scale and 0; otherwise tranX is unchanged, so
                            // panning stops at the edge. For example, width 320 at scale 3 allows
                            // -640 to 0.
                            tranScaleX += dx;
                            if (tranScaleX > 0)
                            { // ...left margin
                                values[2] = 0;

                            } else if (tranScaleX < (width - width * rateScaleX))
                            { // ...right
                              // margin
                            	values[2] = width - width*rateScaleX;
                            } else
                            {
                                tranX += dx;
                            }

                            // Same edge rule vertically, using height.
                            tranScaleY += dy;
                            if (tranScaleY > 0)
                            { // ..top margin
                                values[5] = 0;

                            } else if (tranScaleY < -rateScaleY * height + height)
                            { // ..bottom
                                // margin
                            	 values[5] = -rateScaleY * height + height;
                            } else
                            {
                                tranY += dy;
                            }
                            
                            VideoPlayView.this.setTranslationX(tranX);
                            VideoPlayView.this.setTranslationY(tranY);

                        } else if (type == SCALE)
                        {
                            // A pinch needs two pointers; returning early also skips the
                            // double-tap detector for this event.
                            if (event.getPointerCount() < 2)
                            {
                                return false;
                            }
                            float distance = getDistance(event);

                            float formerScale = scaleRate;
                            // The ratio is taken against the previous spread, not the first one,
                            // so scaleRate compounds, e.g. fingers going from 200 to 220 pixels
                            // apart multiply it by 1.1.
                            float scale = distance / startDistance;
                            startDistance = distance;
                            scaleRate *= scale;
                            // Zooming below 1 snaps back to 1 and recentres.
                            if (scaleRate < 1)
                            {
                                scaleRate = 1.0f;
                                VideoPlayView.this.setScaleX(scaleRate);
                                VideoPlayView.this.setScaleY(scaleRate);
                                tranX = 0;
                                tranY = 0;
                                VideoPlayView.this.setTranslationX(tranX);
                                VideoPlayView.this.setTranslationY(tranY);
                            } else if (formerScale > scaleRate)
                            {
                                // While zooming out, translation shrinks in proportion so it
                                // reaches 0 exactly at scale 1, e.g. formerScale 3 to 2 with tranX
                                // 100 gives 100 - 100*1/2 = 50. formerScale is above scaleRate,
                                // which is at least 1, so the divisor is never 0.
                                VideoPlayView.this.setScaleX(scaleRate);
                                VideoPlayView.this.setScaleY(scaleRate);
                                if (tranX > 0)
                                {
                                    // pull the translation back towards 0 as the zoom shrinks
                                    tranX -= (tranX * (formerScale - scaleRate) / (formerScale - 1.0f));
                                    tranX = tranX > 0 ? tranX : 0;
                                } else if (tranX < 0)
                                {
                                    tranX -= (tranX * (formerScale - scaleRate) / (formerScale - 1.0f));
                                    tranX = tranX < 0 ? tranX : 0;
                                }
                                if (tranY > 0)
                                {
                                    tranY -= (tranY * (formerScale - scaleRate) / (formerScale - 1.0f));
                                    tranY = tranY > 0 ? tranY : 0;
                                } else if (tranY < 0)
                                {
                                    tranY -= (tranY * (formerScale - scaleRate) / (formerScale - 1.0f));
                                    tranY = tranY < 0 ? tranY : 0;
                                }
                                VideoPlayView.this.setTranslationX(tranX);
                                VideoPlayView.this.setTranslationY(tranY);
                            } else
                            {

                                // Zoom-in, or an unchanged spread, is capped at 8.
                                if (scaleRate > 8)
                                {
                                    scaleRate = 8;
                                }
                                VideoPlayView.this.setScaleX(scaleRate);
                                VideoPlayView.this.setScaleY(scaleRate);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        Log.e(TAG, "point down");
                        // type stays SCALE until the next ACTION_DOWN, so after one finger lifts,
                        // single-finger moves in the same gesture do nothing.
                        type = SCALE;
                        startDistance = getDistance(event);
                        hasPointerDown = true;
                        break;
                    }
                    doubleTapDetector.onTouchEvent(event);
                    // Returning false leaves the event unconsumed, so the parent view's own touch
                    // handling still runs.
                    return false;

                }
            });
        }else{
            parentView.setOnTouchListener(new OnTouchListener()
            {
                // Unlike the other path, startPoint stays at the down position, and drags are
                // measured from it together with the scroll saved at down.
                private PointF startPoint = new PointF();
                private PointF endPoint = new PointF();
                private boolean willSendPTZ;
                private int disToSend;
                private float startDistance;
                // Scroll offset at ACTION_DOWN; drags add to it instead of to the running
                // position.
                private int downScrollX, downScrollY;

                private boolean hasPointerDown = false;

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {

                    if (model.getCamState() != CamPlayerModel.STATE_TALKING && model.getCamState() != CamPlayerModel.STATE_PLAYING && model.getCamState() != CamPlayerModel.STATE_RECORDING) {
                        return true;
                    }

                    listener.onVideoViewTouch(v, event);

                    int action = (event.getAction() & MotionEvent.ACTION_MASK);

                    switch (action)
                    {
                        // Re-arms one zoom step for this gesture and records where scrolling
                        // starts.
                        case MotionEvent.ACTION_DOWN:
                            type = DRAG;
                            enter = true;
                             downScrollX = positionX;
                             downScrollY = positionY;
                            startPoint.set((int) event.getX(),
                                    (int) event.getY());
                            break;

                        // Going back to DRAG lets the remaining finger pan, and the fall-through
                        // cancels the camera move for this gesture.
                        case MotionEvent.ACTION_POINTER_UP:
                            hasPointerDown = true;
                            Log.e(TAG, "point up");
                            type = DRAG;
                        case MotionEvent.ACTION_UP:
                            if (hasPointerDown){
                                willSendPTZ = false;
                            }
                            hasPointerDown = false;

                            // Each ACTION_MOVE clears willSendPTZ and sets it again only in the
                            // level-1 branch, so only the last move decides.
                            if (willSendPTZ)
                            {
                                endPoint.set(event.getX(), event.getY());
                                float distance = getDistanceFrom2Point(startPoint, endPoint);
                                double angle = getAngle(startPoint.x, startPoint.y, event.getX(), startPoint.y, event.getX(), event.getY());
                                // control up or down
                                boolean needUp = false;
                                // control left or right
                                boolean needLeft = false;

                                if ((endPoint.x - startPoint.x) < 0) {
                                    needLeft = true;
                                }

                                if ((endPoint.y - startPoint.y) < 0) {
                                    needUp = true;
                                }

                                int angle_up = (int) angle;
                                int angle_left = (int) (90 - angle);

                                angle_up = (angle_up > 20) ? 15 : 0;
                                angle_left = (angle_left > 20) ? 15 : 0;

                                // Uses the threshold computed on the last move; with no move,
                                // willSendPTZ is already false.
                                if (distance > disToSend) {

                                    if (this != null) {
                                        model.cameraDegreeControlWrite(needLeft, angle_left, needUp, angle_up);
                                    }
                                }
                            }
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // Recomputed on every move because screenW and screenH are only read
                            // here.
                            int shortSide = screenW > screenH ? screenH : screenW;
                            disToSend = shortSide / 5; // a drag of more than 1/5 of the screen
                            // sends PTZ, otherwise it is cancelled
                            willSendPTZ = false;

                            // A pinch changes the level once its spread differs from the start by
                            // more than the threshold, e.g. 216 pixels on a 1080x1920 screen.
                            if (type == SCALE && enter)
                            { // when change from PTZ to Zoom
                                float distance = getDistance(event);
                                if ((distance - startDistance) > disToSend)
                                { // zoom in
                                    if (animRate < 5)
                                    {
                                        switch (animRate)
                                        {
                                            case 1:
                                                animRate++;
                                                VideoPlayView.this.startAnimation(getScaleAnim(1.0f, 2.0f, 400));
                                                // The bounds for each level follow width*(s-1)/(2s):
                                                // a quarter at 2x, a third at 3x, 3/8 at 4x and 2/5
                                                // at 5x.
                                                toX = width / 4;
                                                toY = height / 4;
                                                enter = false;
                                                break;
                                            case 2:
                                                animRate++;
                                                VideoPlayView.this.startAnimation(getScaleAnim(2.0f, 3.0f, 400));
                                                toX = width / 3;
                                                toY = height / 3;
                                                enter = false;
                                                break;
                                            case 3:
                                                animRate++;
                                                VideoPlayView.this.startAnimation(getScaleAnim(3.0f, 4.0f, 400));
                                                toX = width * 3 / 8;
                                                toY = height * 3 / 8;
                                                enter = false;
                                                break;
                                            case 4:
                                                animRate++;
                                                VideoPlayView.this.startAnimation(getScaleAnim(4.0f, 5.0f, 400));
                                                toX = width * 2 / 5;
                                                toY = height * 2 / 5;
                                                enter = false;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else if ((distance - startDistance) < -disToSend && animRate > 1)
                                { // zoom out
                                    // Zoom-out steps down one level; going back to level 1 leaves
                                    // toX unchanged because dragging is disabled at level 1.
                                    switch (animRate)
                                    {
                                        case 2:
                                            animRate--;
                                            VideoPlayView.this.startAnimation(getScaleAnim(2.0f, 1.0f, 400));
                                            enter = false;
                                            break;
                                        case 3:
                                            animRate--;
                                            VideoPlayView.this.startAnimation(getScaleAnim(3.0f, 2.0f, 400));
                                            toX = width / 4;
                                            toY = height / 4;
                                            enter = false;
                                            break;
                                        case 4:
                                            VideoPlayView.this.startAnimation(getScaleAnim(4.0f, 3.0f, 400));
                                            animRate--;
                                            toX = width / 3;
                                            toY = height / 3;
                                            enter = false;
                                            break;
                                        case 5:
                                            VideoPlayView.this.startAnimation(getScaleAnim(5.0f, 4.0f, 400));
                                            animRate--;
                                            toX = width * 3 / 8;
                                            toY = height * 3 / 8;
                                            enter = false;
                                            break;
                                        default:
                                            break;
                                    }
                                    // scroll to 0,0
                                    VideoPlayView.this.scrollTo(0, 0);
                                    positionX = 0;
                                    positionY = 0;
                                }
                            } else if (type == DRAG && animRate > 1)
                            {
                                // The finger offset is divided by the level, so with the scaled
                                // content the image follows the finger, e.g. 90 pixels at level 3
                                // scrolls 30. If either axis would leave its bound, the whole move
                                // is dropped.
                                int x = (int) event.getX();
                                int y = (int) event.getY();
                                int scrollX = (int) ((startPoint.x - x) / animRate);
                                int scrollY = (int) ((startPoint.y - y) / animRate);
                                int newScrollX = downScrollX + scrollX;
                                int newScrollY = downScrollY + scrollY;
                                if (newScrollX > -toX && newScrollX < toX && newScrollY > -toY
                                        && newScrollY < toY)
                                {
                                    positionX = newScrollX;
                                    positionY = newScrollY;
                                    VideoPlayView.this.scrollTo(positionX, positionY);
                                }
                            } else if (animRate == 1)
                            {
                                // Marks a possible camera swipe; it takes effect only if this is
                                // still the last move before lifting.
                                willSendPTZ = true;
                                Log.e(TAG, "c " + event.getPointerCount() + " ra " + animRate);

                            }
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            type = SCALE;
                            Log.e(TAG, "point down");
                            hasPointerDown = true;
                            startDistance = getDistance(event);
                            break;
                    }
                    // Runs after this listener has handled the event, as in the other path.
                    doubleTapDetector.onTouchEvent(event);
                    return false;
                }
            });
        }
    }

    public void resetDragView(){
        // Starting a new animation replaces the held zoom animation, so the view returns to scale
        // 1, and the zoom level and scroll position go back with it.
        startAnimation(NVUtils.getScaleAnim(1.0f, 1.0f, 100, false));
        scrollTo(0, 0);
        animRate = 1;
        positionX = 0;
        positionY = 0;
    }


    /**
     * Fits the video's aspect ratio into the display with integer math; videoW and videoH must be
     * nonzero. For example, a 1080x1920 screen with 1280x720 video gives height 607 and a view of
     * 1080x607.
     */
    public void initPlayerViewSize(int videoW, int videoH, Activity parentActivity){
        // get screen resolution
        DisplayMetrics dm = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // screen width
        screenW = dm.widthPixels;
        // screen height
        screenH = dm.heightPixels;

        // get the correct video play area
        int videoOriginalH = (screenW * videoH)/videoW;

        // Too tall at full width, so height is fitted instead, e.g. a 1920x1080 screen with
        // 640x480 video gives 1440x1080.
        if(videoOriginalH > screenH){
            // scale width
            int videoOriginalW = (screenH * videoW)/videoH;
            resizeView(videoOriginalW, screenH);
        }else{
            resizeView(screenW, videoOriginalH);
        }
    }

    /**
     * Scales about the view's centre, and fill-after keeps the end scale after the animation,
     * which is how zoom levels persist in the ScaleAnimation path.
     */
    private Animation getScaleAnim(float fromXY, float toXY, long duration){
        Animation moveAnim = new ScaleAnimation(fromXY, toXY, fromXY, toXY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        moveAnim.setFillAfter(true);
        moveAnim.setDuration(duration);
        return moveAnim;
    }

    /**
     * Same as above, but the caller chooses whether the end scale persists.
     */
    private Animation getScaleAnim(float fromXY, float toXY, long duration, boolean filter){
        Animation moveAnim = new ScaleAnimation(fromXY, toXY, fromXY, toXY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        moveAnim.setFillAfter(filter);
        moveAnim.setDuration(duration);
        return moveAnim;
    }

    /**
     * Uses the law of cosines for the angle at center in the triangle center-from-to, where a is
     * the side opposite that angle. As used here, from shares to's x, so b is 0 only when c is 0
     * and one check covers both divisors.
     */
    private double getAngle(float centerX, float centerY, float fromX, float fromY, float toX, float toY)
    {
        double a = Math.sqrt((fromX - toX) * (fromX - toX) + (fromY - toY) * (fromY - toY));
        double b = Math.sqrt((centerX - toX) * (centerX - toX) + (centerY - toY) * (centerY - toY));
        double c = Math.sqrt((fromX - centerX) * (fromX - centerX) + (fromY - centerY) * (fromY - centerY));
        // from lies on the center only for a purely vertical swipe, 90 degrees from horizontal.
        if (c == 0) {
            return 90;
        }

        // acos gives 0 to pi, converted to degrees; with from level with center and above or below
        // to, the result here is 0 to 90.
        double cosA = (b * b + c * c - a * a) / (2 * b * c);
        double arcA = Math.acos(cosA);

        double angleA = 180 * arcA / Math.PI; // ∠A

        return angleA;
    }

    @SuppressLint("FloatMath")
	public float getDistance(MotionEvent event)
    {
        // Spread between pointers 0 and 1; the event must carry at least two pointers.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return FloatMath.sqrt(x * x + y * y);
    }

    @SuppressLint("FloatMath")
    public float getDistanceFrom2Point(PointF p1, PointF p2)
    {
        float x = p2.x - p1.x;
        float y = p2.y - p1.y;

        return FloatMath.sqrt(x * x + y * y);
    }

    // 计算x1 y1在圆心坐标系上和x2 y2的圆心角
    private double deltaAngle(float centerX, float centerY, float x1, float y1, float x2, float y2)
    {
        // Both atan2 calls take x before y, so each angle is measured from the y axis. The
        // difference is returned in degrees, anywhere between -360 and 360, without being
        // normalised.
        float a = x1 - centerX;
        float b = y1 - centerY;
        float c = x2 - centerX;
        float d = y2 - centerY;

        double atanA = Math.atan2(a, b);
        double atanB = Math.atan2(c, d);
        return ((atanA - atanB) * 180) / Math.PI;
    }

}
