/*
 * Draws an on/off switch itself. onMeasure asks for 52 by 30 dp unless the parent's spec overrides
 * that, and onDraw paints the track and knob from isChecked and isEnabled on every pass.
 * setChecked invalidates, so each state change is redrawn at once.
 */
package com.melsatra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round knob; a tap toggles it.
 */
public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Being clickable lets CompoundButton's click handling toggle the state, and that toggle
        // reaches the setChecked override below.
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Forces onDraw to run again so the knob moves to the side matching the new state.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the wanted size unless the spec is EXACTLY, or AT_MOST with less room.
        // For example, at density 2 the wish is 104 by 60 px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is half the shorter content side, so the track is a pill 2r tall, centred
        // vertically. For example, 104 by 60 px of content gives r = 30 and a 104 by 60 track.
        float r = Math.min(w, h) / 2;
        track.set(getPaddingLeft(), getPaddingTop() + h / 2 - r, getPaddingLeft() + w, getPaddingTop() + h / 2 + r);
        paint.setColor(isChecked() ? Color.rgb(76, 175, 80) : Color.rgb(190, 190, 190));
        // A disabled switch draws its track at half opacity; the alpha is set anew on each pass
        // because setColor overwrites it.
        paint.setAlpha(isEnabled() ? 255 : 128);
        canvas.drawRoundRect(track, r, r, paint);
        // setColor also resets alpha to opaque, so the knob is drawn fully opaque even when the
        // switch is disabled.
        paint.setColor(Color.WHITE);
        // The knob centre sits r in from the checked side and is drawn with radius r - 2, leaving
        // a 2 px ring of track around it.
        float cx = isChecked() ? track.right - r : track.left + r;
        canvas.drawCircle(cx, track.centerY(), r - 2, paint);
    }
}
