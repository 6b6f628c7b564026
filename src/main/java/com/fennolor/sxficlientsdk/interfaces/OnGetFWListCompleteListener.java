/*
 * Returns three SXFIFirmwareInfo lists, named pmofficial, experimental and wkinprogress, together
 * with a status and error info in one call.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.SXFIFirmwareInfo;
import com.fennolor.sxficlientsdk.SXFIServerErrorInfo;

@Keep
public interface OnGetFWListCompleteListener {
    public void onGetFWList(int opStatus, java.util.List<SXFIFirmwareInfo> pmofficial, java.util.List<SXFIFirmwareInfo> experimental, java.util.List<SXFIFirmwareInfo> wkinprogress, SXFIServerErrorInfo error);
}
