package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.SXFIFirmwareVersion;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

import java.util.ArrayList;

/**
 * <code>OnGetAppDataFeatureListener</code>
 */
@Keep
public interface OnGetAppDataFeatureListener {
    /**
     * Callback for query user data with hasCloudEQPreset flag
     */
    void onComplete(
            int status,
            boolean hasCloudEQPreset,
            int featureBit,
            boolean hasImage,
            ArrayList<SXFIFirmwareVersion> minimumFirmwareVersion, ArrayList<SXFIFirmwareVersion> latestFirmwareVersion,
            SXFIServerErrorInfo errorInfo);
}
