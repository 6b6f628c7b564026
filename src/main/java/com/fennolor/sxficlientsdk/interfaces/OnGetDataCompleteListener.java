/*
 * Gives device data in two forms, the raw bytes and a list of SXFIDeviceData. Unlike most
 * listeners here, it passes no SXFIServerErrorInfo.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.SXFIDeviceData;

import java.util.List;

@Keep
public interface OnGetDataCompleteListener {
    public void onGetData(int opStatus, byte[] rawData, List<SXFIDeviceData> filteredData);
}
