/*
 * Declares what a bound client uses to read, replace or create the service's camera player and
 * reach its handler.
 */
package com.melsatra.android.service;

import android.os.Handler;

import com.melsatra.android.media.player.CameraPlayer;

public interface BackServiceControlInterf {
    public CameraPlayer getCurrentCameraPlayer();

    public void setCurrentCameraPlayer(CameraPlayer player);

    public CameraPlayer newCameraPlayer();

    public Handler getServiceHandler();
    
}
