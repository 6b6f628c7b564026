/*
 * Callbacks a device manager sends to its listeners: the transport turning on or off, devices
 * added or removed, playback going idle or busy, and enumeration starting.
 */
package com.fennolor.libs.devicemanager.base;

import androidx.annotation.Keep;

@Keep
public interface IDevManagerListener {
    void onTransportStateChanged(boolean isEnabled);

    void onDeviceAdded(IDevice device);
    void onDeviceRemoved(IDevice device);
    void onDevicePlaybackStateChanged(IDevice device, boolean isIdle);

    void onEnumDeviceStarted(boolean isEnumDevice);
}
