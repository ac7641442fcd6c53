/*
 * Fetches image files from an AWS bucket to local paths and merges requests for the same image.
 * getBitmap returns the file at once if it is already on disk. Otherwise it registers the listener
 * under a key made from imageType and the md5 of uri, and only the first registration for a key
 * starts a download on a five-thread pool. When the download ends, each listener for that key
 * receives onLoaderDone or onLoaderError on the pool thread, and the key is removed so a later
 * request downloads again.
 */
package com.melsatra.loadImage;

import android.util.Log;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.aws.android.AmazonClientManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LoadHelper {
	public static LoadHelper IMAGE_LOADER;
	/**
	 * Used as the monitor for every read and write of loader.
	 */
	private final Object lock = 1;
	private final Executor pool =  Executors.newFixedThreadPool(5);
    /**
     * Maps each cache key to the listeners waiting on it; a key being present means its download
     * is in flight.
     */
    private final Map<String,List<LoaderProgress>> loader = new HashMap<String,List<LoaderProgress>>();
    
    public static final String FOLDER_THUMB = "thumb";
    public static final String FOLDER_IMAGE = "image";
    public static LoadHelper getInstance() {
		if(IMAGE_LOADER == null) {
			IMAGE_LOADER = new LoadHelper();
		}
		return IMAGE_LOADER;
	}
    
    public static String getCacheKey(String md5,String imageType){
    	
    	// Puts the type first: type "thumb" with md5 "abc" gives "thumbabc". A null type becomes
    	// the text "null".
    	return new StringBuilder(String.valueOf(imageType)).append(md5).toString();
    }
    private void downloadImage(final String path,final AmazonClientManager clientManager,final String bucket,final String objectKey,final String uri,final String imageType) {
        pool.execute(new Runnable() {
			public void run() {
				 // Builds the key the same way getBitmap does, so the callbacks reach the
				 // listeners registered there.
				 String key = getCacheKey(ImageUtil.md5(uri),imageType);
				try {
					 File f = new File(path);
						 if(NVBusinessUtilA.downloadAWSFile(clientManager, bucket, objectKey, f)){
							 
							 if(f!=null && f.exists()){
								onLoaderDone(key,f);
							 }
						 }else{
							 // A failed download reports an empty error message.
							 onLoaderError(key,"");
						 }
				} catch (Exception e) {
					e.printStackTrace();
					 // The message passed on may be null.
					 onLoaderError(key,e.getMessage());
				}
				
			}
		});
    }
    
    private void onLoaderError(String key,String error) {
        synchronized (lock) {
        	List<LoaderProgress> ls =loader.get(key);
            if(ls != null) {
                for (LoaderProgress l : ls) {
                	l.onLoaderError(key,error);
                }
            }
            // Removing the key while still holding the lock means any later getBitmap for it
            // starts a fresh download. Listeners run under the lock on a pool thread, so a slow
            // callback holds up other requests.
            loader.remove(key);
        }
    }
    
    private void onLoaderDone(String key,File bitmap) {
        synchronized (lock) {
        	List<LoaderProgress> ls =loader.get(key);
            Log.v("ImageLoader", "s:"+(ls!=null?ls.size():0)+"url load done:"+key);
            if(ls != null) {
                for (LoaderProgress l : ls) {
                	l.onLoaderDone(key,bitmap);
                }
            }
            loader.remove(key);
        }
    }
    /**
     * Callbacks receive the cache key, not the original uri, in their url parameter.
     */
    public interface LoaderProgress{
       public void onStart(String url);
       public void onProgress(String url,int percent);
       public void onLoaderDone(String url, File file);
       public void onLoaderError(String url,String error);
    }
    
    /**返回 path 处已缓存的文件；不存在时异步下载，结果通过 loaderProgress 回调，回调的key 由 uri 与 imageType 生成
     * @param uri
     * @param path
     * @param clientManager
     * @param bucket
     * @param objectKey
     * @param loaderProgress
     * @param imageType
     * @return 本地文件，未缓存时为 null
     */
    public  File getBitmap(String uri,String path,final AmazonClientManager clientManager,final String bucket,final String objectKey,LoaderProgress loaderProgress,String imageType){
    	File f = null;
    	// A null or empty path returns null without registering the listener or downloading.
    	if(path != null && path.length()!=0 ){
      	      String key = getCacheKey(ImageUtil.md5(uri),imageType);
    		  f = getLocalFile(path);
    		  if(f == null ){
    			  // Only the request that creates the key's listener list starts a download; later
    			  // ones just wait for its callbacks.
    			  boolean isLoading = addListener(key,loaderProgress);
    			  if(!isLoading)
    				  downloadImage(path,clientManager,bucket,objectKey,uri,imageType);
    		  }
    	}
    	return f;
    }

	private   File getLocalFile(String cachePath) {
		File f = new File(cachePath);
		if(f != null && f.exists()){
			return f;
		}
		return null;
	}
	/**
	 * Throws on a null listener. A listener already registered is neither added again nor sent
	 * onStart again. Returns true when a download for the key is already running.
	 */
	private boolean addListener(String uri,LoaderProgress l) {
		if(l == null) {
			throw new RuntimeException("Please set Asynchronous image loading listening LoaderProgress");
		}
		synchronized (lock) {
			boolean isLoading = true;
			List<LoaderProgress> ls = loader.get(uri);
			if(ls == null){
				isLoading = false;
				ls = new ArrayList<LoaderProgress>();
				loader.put(uri, ls);
			}
			// Duplicates are found with equals, so the same listener registered twice gets one
			// onStart and one result.
			if(!ls.contains(l)) {
				ls.add(l);
				l.onStart(uri);
			}
			return isLoading;
		}
	}
}
