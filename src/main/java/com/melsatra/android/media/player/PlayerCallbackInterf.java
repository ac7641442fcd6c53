/*
 * Receives each decoded video frame for display, plus bitmaps to keep as the stream's thumbnail.
 */
package com.melsatra.android.media.player;

import android.graphics.Bitmap;

/**
 * Where a CameraPlayer hands its decoded frames; called on the player's thread.
 */
public interface PlayerCallbackInterf {
    public void videoFrameUpdate(Bitmap bitmap);

    public void saveThumb(Bitmap bitmap);
}
