/*
 * Builds a confirmation dialog for deleting one device but does not show it: setDialog reads the
 * node at nodeIndex from the manager and labels the dialog with its name. The OK button asks the
 * manager to delete the node on the server, drops it locally and redraws the list.
 */
package com.melsatra.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.BaseAdapter;

import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVDeviceNodeManager;
import com.melsatra.widget.PullToRefreshListView;
import com.seldefen.eview.R;

/**
 * Asks whether to remove one of the user's own devices (or, as RemoveFriendCameraDialog, one shared with the
 * user). On OK the removal is sent to the server through the manager (its failure comes back through the
 * manager's onErrorUIRefresh), and the device leaves the list at once.
 */
public class RemoveOwnCameraDialog {
    private final Activity activity;
    private final PullToRefreshListView listView;

    public RemoveOwnCameraDialog(Activity activity, PullToRefreshListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    public AlertDialog setDialog(final BaseAdapter adapter, final int nodeIndex, final NVDeviceNodeManager manager) {
        // Read when the dialog is built, so the server request sent on OK names this node.
        final NVDeviceNode node = manager.get(nodeIndex);
        // A node with no deviceName is shown by its serial number instead.
        String name = node.deviceName != null ? node.deviceName : String.valueOf(node.serialNumber);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.navbar_button_delete_str)
                .setMessage(name)
                .setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        manager.startDelCloudDevice(node);
                        manager.remove(nodeIndex);
                        // The adapter is told first so the list reads the new data, and
                        // invalidateViews then redraws the rows already on screen.
                        adapter.notifyDataSetChanged();
                        listView.invalidateViews();
                    }
                })
                .setNegativeButton(R.string.cancel_str, null)
                .create();
    }
}
