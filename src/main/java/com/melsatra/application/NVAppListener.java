/*
 * Single callback a UI component implements to react when logout ends.
 */
package com.melsatra.application;

/**
 * Told when NVApp.logoutAPP has finished, on the UI thread.
 */
public interface NVAppListener {
    public void onUILogoutComplete();
}
