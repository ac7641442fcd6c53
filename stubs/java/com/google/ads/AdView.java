/*
 * Stand-in for the old AdMob SDK's banner (not served by any registry): a plain placeholder bar, no real ad.
 * It always reports the ad as received: setAdListener tells the listener onReceiveAd, never a failure.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {

    /**
     * The ad unit and size attributes go unread here; AdMob's AdView takes them from the layout.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
        TextView text = new TextView(context);
        text.setText("Ad");
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdListener(final AdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveAd(AdView.this);
            }
        });
    }
}
