/*
 * Holds a device ID and connected flag that are set at construction, plus a product name that
 * stays null until setProductName is called. The fields are public, so callers can also write them
 * directly.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public class PlaybackDeviceSlave {
    public int mDeviceID;
    public boolean mIsConnected;

    public String mProductName;

    public PlaybackDeviceSlave(final int did, final boolean bConnected) {
        mDeviceID = did;
        mIsConnected = bConnected;
    }

    public int getDeviceID() { return mDeviceID; }

    public String getProductName() {
        return mProductName;
    }

    public boolean isConnected() { return mIsConnected; }

    public void setProductName(final String szName) { mProductName = szName; }
}
