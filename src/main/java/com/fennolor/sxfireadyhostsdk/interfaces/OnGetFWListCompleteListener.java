/*
 * Receives a status and three separate firmware lists (cargo, on-demand stable and vendor),
 * together with server error info, in one callback.
 */
package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.SXFIFirmwareInfo;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

import java.util.List;

/**
 * <code>OnGetFWListCompleteListener</code>
 */
@Keep
public interface OnGetFWListCompleteListener {
    void onGetFWList(int status,
                                  List<SXFIFirmwareInfo> cargoList,
                                  List<SXFIFirmwareInfo> onDemandStableList,
                                  List<SXFIFirmwareInfo> vendorList, SXFIServerErrorInfo errorInfo);
}
