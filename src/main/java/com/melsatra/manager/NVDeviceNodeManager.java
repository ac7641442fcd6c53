/*
 * Keeps an ordered list of device nodes, indexed by serial number, filled from two sources: cloud
 * REST queries run as AsyncTasks, and a local camera finder that reports back through the finder
 * callback methods. Each refresh first clears both collections and posts an empty-list update,
 * then starts one or both searches. Every result goes through addAndMergeDeviceNode, which decides
 * whether a node is new, merged with an existing entry or ignored. Subclasses receive progress
 * through the three abstract UI callbacks, invoked on the UI thread. Cloud tasks run only while
 * NVAppManager reports login mode.
 */
package com.melsatra.manager;

import android.app.Activity;
import android.os.AsyncTask;

import com.melsatra.clientj.camera.NVCameraControlFactory;
import com.melsatra.clientj.camera.control.NVCameraFinderCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraFinderInterf;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceLiveinfoRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicesRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIRemoveDeviceRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceLiveinfo;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NVDeviceNodeManager implements NVCameraFinderCallbackInterf {

    public NVDeviceNodeManager(Activity parent) {
        this.activity = parent;
    }

    /**
     * Returns null rather than throwing for a position outside 0..size()-1.
     */
    public NVDeviceNode get(int position) {
        if (position >= 0 && position < nodes.size()) {
            return nodes.get(position);
        } else {
            return null;
        }
    }
    /**
     * Looks up the map only, so it finds exactly the nodes currently in the list; an unknown
     * serial number gives null.
     */
    public NVDeviceNode getBySerialNumber(String sn) {
        return nodesCache.get(sn);
    }

    /**
     * Removes from list and map together so the two stay in step; an out-of-range position changes
     * nothing and returns null.
     */
    public NVDeviceNode remove(int position) {
        NVDeviceNode node = null;
        if (position >= 0 && position < nodes.size()) {
            node = nodes.remove(position);
            nodesCache.remove(node.serialNumber);
        }
        return node;
    }

    public int size() {
        return nodes.size();
    }

    /**
     * Clears without notifying the UI; clearDeviceNodes wraps this with a refresh callback.
     */
    public void clear() {
        nodes.clear();
        nodesCache.clear();
    }

    public void refreshOwnedList() {
        clearDeviceNodes();
        startCloudSearch(NVRestAPIGetDevicesRequest.NVGetDevicesCallType.owned);
    }

    public void refreshSharedList() {
        clearDeviceNodes();
        startCloudSearch(NVRestAPIGetDevicesRequest.NVGetDevicesCallType.shared);
    }

    public void refreshLocalList() {
        clearDeviceNodes();
        startLocalSearch(null);
    }

    /**
     * Rebuilds the list around one device: the local finder searches only for this serial number
     * while the cloud fetches its live info, and both results merge under the same serial number.
     * The cloud side receives a node built by copyNode rather than the caller's object.
     */
    public void refreshNode(NVDeviceNode node) {
        clearDeviceNodes();
        List<String> list = new ArrayList<String>();
        list.add(node.serialNumber);
        startLocalSearch(list);
        startCloudUpdateLiveinfo(new NVDeviceNode().copyNode(node));
    }

    /**
     * Both searches fill the same collections at once; a device seen by both ends up as one merged
     * entry.
     */
    public void refreshOwnedAndLocalList() {
        clearDeviceNodes();
        startCloudSearch(NVRestAPIGetDevicesRequest.NVGetDevicesCallType.owned);
        startLocalSearch(null);
    }

    /**
     * Cancels the cloud list and live-info tasks and stops the finder, nulling each reference so a
     * second call does nothing. An exception in one step is printed and does not prevent the next.
     * Results already merged stay in the list.
     */
    public void stopRefresh() {
        if (refreshCameraListTask != null) {
            try {
                refreshCameraListTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshCameraListTask = null;
        }
        if (refreshLiveinfoTask != null) {
            try {
                refreshLiveinfoTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshLiveinfoTask = null;
        }
        if (cameraFinder != null) {
            try {
                cameraFinder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            cameraFinder = null;
        }
    }

    /**
     * Removes the device on the server by its deviceID. Success reports onSuccessUIRefresh(false),
     * and failure passes the caught NVAPIException to onErrorUIRefresh. The in-memory list is left
     * as it is. Outside login mode the task is built but never executed, so no callback fires.
     */
    public void startDelCloudDevice(final NVDeviceNode device) {
        delDeviceTask = new AsyncTask<Void, Void, Boolean>(){

            NVAPIException nVAPIException ;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                onRequestStartUIRefresh();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    NVRestAPIRemoveDeviceRequest request = new NVRestAPIRemoveDeviceRequest(device.deviceID);
                    NVRestFactory.getRestClient().removeDevice(request);
                    return true;
                }catch (NVAPIException e) {
                    e.printStackTrace();
                    nVAPIException = e;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(result!=null && result) {
                    onSuccessUIRefresh(false);
                }else {
                    onErrorUIRefresh(nVAPIException);
                }
                super.onPostExecute(result);
            }
        };
        if (NVAppManager.getInstance().isLoginMode(activity)) {
            delDeviceTask.execute();
        }
    }

    /**
     * Replaces any previous finder reference. refreshLocalList passes a null list and refreshNode
     * passes a one-entry list. Found devices arrive via onDeviceFound and the end via onSearchEnd.
     */
    private void startLocalSearch(List<String> searchList) {
        cameraFinder = NVCameraControlFactory.getCameraFinder(this);
        cameraFinder.startSearch(10, searchList);
    }

    private void startCloudSearch(final NVRestAPIGetDevicesRequest.NVGetDevicesCallType callType) {
        refreshCameraListTask = new AsyncTask<Void, Void, List<NVDeviceNode>>() {

            NVAPIException nVAPIException ;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                onRequestStartUIRefresh();
            }

            @Override
            protected List<NVDeviceNode> doInBackground(Void... params) {
                try {
                    return NVRestFactory.getRestClient().getDevices(new NVRestAPIGetDevicesRequest(callType, NVRestAPIGetDevicesRequest.NVGetDevicesCallVersion.v1)).devices;
                } catch (NVAPIException e) {
                    e.printStackTrace();
                    nVAPIException = e;
                }catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<NVDeviceNode> result) {
                // A successful query merges every returned node before a single non-local refresh
                // callback, rather than one callback per node.
                if(result!=null){
                    addDeviceNodes(result);
                    onSuccessUIRefresh(false);
                }else {
                    onErrorUIRefresh(nVAPIException);
                }
                super.onPostExecute(result);
            }
        };
        if (NVAppManager.getInstance().isLoginMode(activity)) {
            refreshCameraListTask.execute();
        }
    }

    /**
     * Outside login mode nothing runs, so refreshNode then relies on the local search alone.
     */
    private void startCloudUpdateLiveinfo(final NVDeviceNode node) {
        refreshLiveinfoTask = new AsyncTask<Void, Void, NVDeviceLiveinfo>() {

            NVAPIException nVAPIException ;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                onRequestStartUIRefresh();
            }

            @Override
            protected NVDeviceLiveinfo doInBackground(Void... params) {
                try {
                    return NVRestFactory.getRestClient().getDeviceLiveinfo(new NVRestAPIGetDeviceLiveinfoRequest(node.deviceID)).liveinfo;
                } catch (NVAPIException e) {
                    e.printStackTrace();
                    nVAPIException = e;
                }catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(NVDeviceLiveinfo result) {
                // The merged node is marked CLOUD, and addAndMergeDeviceNode always accepts a
                // CLOUD node, so it is either added or merged into the entry for that serial
                // number.
                if(result!=null){
                    NVDeviceNode newNode = node.mergeLiveInfo(result);
                    newNode.reachable = NVDeviceNode.NodeReachable.CLOUD;
                    addDeviceNode(newNode , false);
                }else {
                    onErrorUIRefresh(nVAPIException);
                }
                super.onPostExecute(result);
            }
        };
        if (NVAppManager.getInstance().isLoginMode(activity)) {
            refreshLiveinfoTask.execute();
        }
    }

    @Override
    public void onSearchStart() {

    }

    @Override
    public void onSearchEnd() {
        // In login mode the cloud task ends the refresh with its own callback. Only when logged
        // out does the end of a local search trigger the final refresh, posted to the UI thread.
        if (!NVAppManager.getInstance().isLoginMode(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSuccessUIRefresh(true);
                }
            });
        }
    }

    @Override
    public void onConfigSucc(String sn, String verificationCode) {

    }

    /**
     * Local finds are passed with isLAN true, so the UI callback is told the update is local.
     */
    @Override
    public void onDeviceFound(final NVDeviceNode node) {
        addDeviceNode(node, true);
    }

    public abstract void onRequestStartUIRefresh();
    public abstract void onSuccessUIRefresh(boolean isLocal);
    public abstract void onErrorUIRefresh(NVAPIException e);

    private NVCameraFinderInterf cameraFinder;
    private AsyncTask<Void, Void, NVDeviceLiveinfo> refreshLiveinfoTask;
    private AsyncTask<Void, Void, List<NVDeviceNode>> refreshCameraListTask;
    private AsyncTask<Void, Void, Boolean> delDeviceTask;

    private Activity activity;
    /**
     * Ordered list shown to the UI. nodesCache maps each listed node's serialNumber to the same
     * object, and each serial number appears at most once in the list.
     */
    private List<NVDeviceNode> nodes = new ArrayList<NVDeviceNode>();
    private Map<String, NVDeviceNode> nodesCache = new HashMap<String, NVDeviceNode>();


    /**
     * Clears under the lock, then posts an update with isLAN true so the UI shows the empty list
     * before new results arrive.
     */
    protected void clearDeviceNodes() {
        synchronized(this) {
            clear();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSuccessUIRefresh(true);
                }
            });
        }
    }

    /**
     * The merge itself runs later on the UI thread, not under this lock. The callback fires only
     * when the merge changed the list, so repeated finds of a device already marked local cause no
     * refresh.
     */
    protected void addDeviceNode(final NVDeviceNode node, final boolean isLAN) {
        synchronized(this) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (addAndMergeDeviceNode(node)) {
                        onSuccessUIRefresh(isLAN);
                    }
                }
            });
        }
    }

    /**
     * Unlike addDeviceNode, merges directly on the calling thread and sends no callback;
     * startCloudSearch calls it from onPostExecute, which runs on the UI thread.
     */
    protected void addDeviceNodes(final List<NVDeviceNode> nodes) {
        synchronized(this) {
            for (NVDeviceNode node : nodes) {
                addAndMergeDeviceNode(node);
            }
        }
    }

    /**
     * Returns true when the list changed, and a new serial number is appended. For a known serial
     * number, a CLOUD node is always merged, while a LOCAL node is merged only if the old entry is
     * neither LOCAL nor BOTH_CLOUD_LOCAL. For example, an old CLOUD entry plus a LOCAL find
     * merges, but a second LOCAL find returns false and leaves everything as is. Any other
     * incoming reachability also returns false.
     */
    protected boolean addAndMergeDeviceNode(NVDeviceNode node) {
        NVDeviceNode old = nodesCache.get(node.serialNumber);
        if (old == null) {
            nodesCache.put(node.serialNumber, node);
            nodes.add(node);
        } else {
            if ((node.reachable == NVDeviceNode.NodeReachable.LOCAL
                    && old.reachable != NVDeviceNode.NodeReachable.LOCAL
                    && old.reachable != NVDeviceNode.NodeReachable.BOTH_CLOUD_LOCAL)
                    || node.reachable == NVDeviceNode.NodeReachable.CLOUD) {
                // The merged node moves to the end of the list and replaces the old one in the
                // map, so later nodes shift down by one position.
                NVDeviceNode newNode = old.mergeNode(node);
                nodes.remove(old);
                nodes.add(newNode);
                nodesCache.remove(old.serialNumber);
                nodesCache.put(newNode.serialNumber, newNode);
            } else {
                return false;
            }
        }
        return true;
    }

}
