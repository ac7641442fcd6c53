/*
 * Counts a number on screen one step per second: startTextNumChange shows the start value and
 * schedules tick, and tick moves by step and reposts itself until current equals end.
 */
package com.melsatra.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a number that changes by one every second from a start value to an end value (a
 * countdown with MODE_DES). A new start replaces the running count.
 */
public class NumChanageTextView extends TextView {
    public static final int MODE_DES = 1;

    private int current;
    private int end;
    private int step;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            current += step;
            setText(String.valueOf(current));
            // From 5 to 3 with MODE_DES, it shows 5 at once, 4 after one second and 3 after two,
            // then posts no more. The direction must lead toward end, or current passes it and the
            // count never stops.
            if (current != end) {
                postDelayed(this, 1000);
            }
        }
    };

    public NumChanageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTextNumChange(int from, int to, int mode) {
        removeCallbacks(tick);
        current = from;
        end = to;
        step = mode == MODE_DES ? -1 : 1;
        setText(String.valueOf(current));
        if (current != end) {
            postDelayed(tick, 1000);
        }
    }
}
