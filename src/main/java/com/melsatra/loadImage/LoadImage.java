/*
 * Binds an ImageView to one picture at a time: setImageUrl records the cache key it waits for and
 * asks LoadHelper for the file, then either shows it at once or runs the loading hook. The
 * listener shows a finished file only while its key still equals waitingKey. Subclasses learn of a
 * download through onLoadStart and onLoadEnd.
 */
package com.melsatra.loadImage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melsatra.aws.android.AmazonClientManager;

import java.io.File;

/**
 * An ImageView that shows a local file, or fetches the picture from S3 through LoadHelper into
 * that file and shows it when the download ends. A view reused for another picture ignores the
 * late result of the previous one.
 */
public class LoadImage extends ImageView {
    /** LoadHelper key of the picture this view waits for, or null. */
    private String waitingKey;

    /**
     * There is one listener per view, so every download this view asks for reports here, and the
     * key check in each callback drops the stale ones. As an OnPostLoaderListener, its methods run
     * on the main thread, where the view may be touched.
     */
    private final LoadHelper.LoaderProgress loaderListener = new OnPostLoaderListener() {
        @Override
        public void onPostStart(String key) {
        }

        @Override
        public void onPostProgress(String key, int percent) {
        }

        @Override
        public void onPostLoaderDone(String key, File file) {
            if (key.equals(waitingKey)) {
                setImageFile(file);
                onLoadEnd();
            }
        }

        @Override
        public void onPostLoaderError(String key, String error) {
            if (key.equals(waitingKey)) {
                // On failure the picture already shown stays; only the wait ends, so any later
                // result for this key is ignored.
                waitingKey = null;
                onLoadEnd();
            }
        }
    };

    public LoadImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the file, or clears the picture for null. */
    public void setImageFile(File file) {
        // Clearing the key first means a download still running for an earlier setImageUrl can no
        // longer replace what is shown here.
        waitingKey = null;
        if (file == null) {
            setImageDrawable(null);
        } else {
            setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        }
    }

    /**
     * Shows localPath when it exists; otherwise downloads bucket/objectKey to localPath and shows
     * it when done. uri names the picture (the event's param); isImage chooses LoadHelper's image
     * folder type, else its thumb type.
     */
    public void setImageUrl(String localPath, String uri, AmazonClientManager clientManager,
            String bucket, String objectKey, boolean isImage) {
        String imageType = isImage ? LoadHelper.FOLDER_IMAGE : LoadHelper.FOLDER_THUMB;
        String key = LoadHelper.getCacheKey(ImageUtil.md5(uri), imageType);
        waitingKey = key;
        File file = LoadHelper.getInstance().getBitmap(uri, localPath, clientManager, bucket,
                objectKey, loaderListener, imageType);
        if (file != null) {
            setImageFile(file);
        } else if (localPath != null && localPath.length() != 0) { // else getBitmap starts no download
            onLoadStart();
        }
    }

    /** Called when a download for this view starts. */
    protected void onLoadStart() {
    }

    /** Called when the download this view waited for ends, with or without a picture. */
    protected void onLoadEnd() {
    }
}
