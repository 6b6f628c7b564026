/*
 * One callback returning feature data: wk and pm boolean states, a current version int, and two
 * SXFIFirmwareVersion lists, together with status and error info.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.SXFIFirmwareVersion;
import com.fennolor.sxficlientsdk.SXFIServerErrorInfo;

import java.util.ArrayList;

@Keep
public interface OnGetAppDataFeatureListener {
    public void onComplete(int opStatus, boolean wk_state, int current_ver, boolean pm_state, ArrayList<SXFIFirmwareVersion> pm_versions, ArrayList<SXFIFirmwareVersion> working_versions, SXFIServerErrorInfo error);
}
