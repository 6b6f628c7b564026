package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

import com.fennolor.xfial.SXFIFirmwareInfo;

import java.util.List;

/**
 * Firmware entries arrive as a list paired with one status code for the whole query.
 */
@Keep
public interface OnGetFWListCompleteListener {

    /**
     * The callback of get firmware update information
     * @param opStatusCode
     * @param retData
     */
    public void onGetFWList(int opStatusCode, List<SXFIFirmwareInfo> retData);
}
