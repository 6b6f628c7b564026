/*
 * Callbacks from a single device: received bytes with their length, connect and disconnect
 * results, and debug text.
 */
package com.fennolor.libs.devicemanager.base;

import androidx.annotation.Keep;

@Keep
public interface IDeviceListener {
    void onReadData(byte[] data, int size);
    void onConnectStatus(boolean bConnected);
    void onDisconnectStatus(boolean bExceptionOccurred);
    void onDebugData(String data);
}
