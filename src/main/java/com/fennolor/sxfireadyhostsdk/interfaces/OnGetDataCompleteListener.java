/*
 * Single callback that returns a status, raw response bytes and the list of device data entries.
 */
package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.SXFIDeviceData;

import java.util.List;

/**
 * <code>OnGetDataCompleteListener</code>
 */
@Keep
public interface OnGetDataCompleteListener {
    void onGetData(int status, byte[] responseCode, List<SXFIDeviceData> aryDeviceInfo);
}
