/*
 * Callback receiving an OpStatusCode result together with a list of SXFIDeviceData entries.
 */
package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

import com.fennolor.xfial.SXFIDeviceData;

import java.util.List;

@Keep
public interface OnGetDataCompleteListener {
    public void onGetData(int opStatusCode, List<SXFIDeviceData> devDataList);
}
