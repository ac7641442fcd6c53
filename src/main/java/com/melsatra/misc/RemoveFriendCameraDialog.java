/*
 * Adds nothing to RemoveOwnCameraDialog; the constructor only forwards the activity and list, so
 * all behaviour lives in setDialog there.
 */
package com.melsatra.misc;

import android.app.Activity;

import com.melsatra.widget.PullToRefreshListView;

/**
 * Asks whether to remove a device another user shared with this user; the same confirmation as for
 * an own device.
 */
public class RemoveFriendCameraDialog extends RemoveOwnCameraDialog {

    public RemoveFriendCameraDialog(Activity activity, PullToRefreshListView listView) {
        super(activity, listView);
    }
}
