/*
 * Groups the child views of one device row, including the text, progress bar, button and layout of
 * its update section.
 */
package com.melsatra.misc;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View holder of a device row (MyDeviceAdapter), kept in the row's tag.
 */
public class MycamItem {
    public ImageView iconView, onlineView, storageView;
    public TextView dnameView, alertView, update_tv;
    public ProgressBar update_pb;
    public Button update_btn;
    public RelativeLayout update_ll;
}
