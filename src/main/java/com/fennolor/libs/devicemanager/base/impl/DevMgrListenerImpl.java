/*
 * Base manager listener whose callbacks do nothing visible, so a subclass overrides only the
 * events it cares about.
 */
package com.fennolor.libs.devicemanager.base.impl;

import androidx.annotation.Keep;

import com.fennolor.libs.devicemanager.base.IDevManagerListener;
import com.fennolor.libs.devicemanager.base.IDevice;
import com.fennolor.libs.devicemanager.base.LibraryConfig;

@Keep
public abstract class DevMgrListenerImpl implements IDevManagerListener {
    public static final String TAG = "DevMgrListenerImpl";
    /**
     * Copied once when this class is initialised, so changing LibraryConfig.COMMON afterwards does
     * not change this value.
     */
    public static final boolean DBG = LibraryConfig.COMMON;

    @Override
    public void onTransportStateChanged(boolean isEnabled) {}

    @Override
    public void onEnumDeviceStarted(boolean isEnumDevice) {}

    /**
     * Each device callback dereferences device and discards the results, so a null device throws
     * NullPointerException.
     */
    @Override
    public void onDevicePlaybackStateChanged(IDevice device, boolean isIdle) {
        device.getUpCaseName();
        device.getUniqueID();
    }

    @Override
    public void onDeviceRemoved(IDevice device) {
        device.getUpCaseName();
        device.getUniqueID();
    }

    @Override
    public void onDeviceAdded(IDevice device) {
        device.getUpCaseName();
        device.getUniqueID();
    }
}
