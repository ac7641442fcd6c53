/*
 * Pages through event pictures one per page, each in a zoomable GestureImageView wrapped in a
 * ProgressLayoutView. In local mode an event's param is read as a file path. Otherwise param is
 * combined with the username and camera serial number into a cache key: the image is read from the
 * cache file or, when an S3 client exists, downloaded. instantiateItem builds each page, tags the
 * image view with its key and adds it to the pager, and destroyItem removes it. The listener finds
 * a downloaded picture's page by that tag in the last container seen.
 */
package com.melsatra.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.application.NVAppConfig;
import com.melsatra.aws.android.AmazonClientManager;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.loadImage.ImageUtil;
import com.melsatra.loadImage.LoadHelper;
import com.melsatra.loadImage.OnPostLoaderListener;
import com.melsatra.loadImage.ProgressLayoutView;
import com.melsatra.loadImage.gesture.GestureImageView;
import com.seldefen.eview.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceEventShowAdapter extends  PagerAdapter {
    /**
     * Holds the caller's list until notifyDataSetChanged(List) replaces it with a copy.
     */
    private List<NVDeviceEvent> data;
    private Context context;
    private AmazonClientManager clientManager;
    private NVDeviceNode cameraNode;   
    private NVUserCredential userCredential;
    private ViewGroup cGroup; 
    /**
     * Chooses file-path mode over the cache-and-download mode for every page.
     */
    Boolean isLocal = false;
     
    public DeviceEventShowAdapter(Context context, List<NVDeviceEvent> data, NVDeviceNode cameraNode,
            AmazonClientManager clientManager, boolean isLocal) {
        this.context = context;       
        this.data = data;
        this.clientManager = clientManager;
        this.cameraNode = cameraNode;
        userCredential = NVRestFactory.getKeyManager().loadUserCredential();
        this.isLocal = isLocal;      
    }

    public void notifyDataSetChanged(List<NVDeviceEvent> data) {
        this.data = new ArrayList<NVDeviceEvent>();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public List<NVDeviceEvent> getData() {     
        return data;
    }

    /**
     * Gives the picture's file path for a page, or an empty string when out of range; for example,
     * position 5 with three events returns "".
     */
    public String getImagePath(int position) {     
        return position < data.size() && position >= 0 ? (isLocal ? data.get(position).param : getPath(data.get(position))):"";
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    } 
  
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The page object is the ProgressLayoutView itself, as returned by instantiateItem.
        return view == obj;
    } 

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Kept so loaderListener can search the most recently used container for a tagged page.
        this.cGroup = container;
        
        ProgressLayoutView progressLayout = null;
        NVDeviceEvent cover = data.get(position);          
        progressLayout = new ProgressLayoutView(context);  
        GestureImageView view = new GestureImageView(context);
        view.setBackgroundColor(android.graphics.Color.WHITE);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The view id is the page position.
        view.setId(position);
        progressLayout.bindImageView(view); 
        view.setProgressLayoutView(progressLayout);  
         
        if(isLocal){
            setImageForLocal(cover, view);  
        }else{
            // The tag is the image key, which lets the loader listener find this view with
            // findViewWithTag.
            view.setTag(setImage(cover, view));           
        }

        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
        container.addView(progressLayout, p);

        // Returned as the page key, matching isViewFromObject and destroyItem.
        return progressLayout;
    }

    /**
     * Shows the file named by param, or the default cover when it does not exist.
     */
    private void setImageForLocal(NVDeviceEvent item, GestureImageView view) {
        File file = new File(item.param);
        if(file.exists()){
            view.setImageDrawable(Drawable.createFromPath(item.param));
        }else{
            view.setImageDrawable(context.getResources().getDrawable( R.drawable.coverflow_default));
        }
    }

    /**
     * Works like the list adapter's thumbnail loading, with the default cover as placeholder and
     * no per-event download suppression; returns the key used to tag the view.
     */
    private String setImage(NVDeviceEvent item,GestureImageView view) {
        
            String imageKey = NVBusinessUtilA.getMCKey(
                            userCredential.username,
                            cameraNode.serialNumber, item.param);            
    
            String bucket = NVAppConfig.MC_BUCKETNAME_1;
            String localPath = getPath(item);
         
            view.setImageFile(null);
            if (ImageUtil.fileIsExists(localPath)) {      
                view.setImageDrawable(Drawable.createFromPath(localPath));
            } else {     
                view.setImageDrawable(context.getResources().getDrawable( 
                                                    R.drawable.coverflow_default));
                // Without an S3 client, the default cover stays; an exception from setImageUrl
                // leaves it as well.
                if (clientManager.s3() != null) {
                    try {                     
                    view.setImageUrl(localPath, item.param, clientManager, bucket, imageKey, true);            
                    } catch (Exception e) {              
                    
                    }
                 }
            }
            return imageKey;
        }

    /**
     * Uses the same formula as DeviceEventListAdapter, IMAGE_PATH plus getMCKey(username, serial,
     * param), so a thumbnail downloaded by the list is reused here.
     */
    private String getPath(NVDeviceEvent item) {
        String imageKey = NVBusinessUtilA.getMCKey(
                userCredential.username,
                cameraNode.serialNumber, item.param);            
        String bucket = NVAppConfig.MC_BUCKETNAME_1;
        String localPath = NVAppConfig.IMAGE_PATH+ imageKey; 
        return localPath;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the ProgressLayoutView returned by instantiateItem for this page.
        container.removeView((View) object);
    }

    /**
     * Only completion acts: it puts the downloaded file into the page tagged with the finished
     * key.
     */
    private final LoadHelper.LoaderProgress loaderListener = new OnPostLoaderListener() { 
        @Override        
        public void onPostStart(String uri) {
            
        }  
  
        @Override
        public void onPostProgress(String uri, int progress) {

        }
         
        @Override
        public void onPostLoaderDone(String key, File photo) {
            // Searches only the most recently used container; if that page has been destroyed,
            // nothing is found and the result is skipped.
            View v = cGroup.findViewWithTag(key); 
            if (v != null) {
                ((GestureImageView)v).setImageURI(Uri.parse(photo.getPath()));
            }
        }
         
        @Override
        public void onPostLoaderError(String key, String string) {
            
        }
    };
}
