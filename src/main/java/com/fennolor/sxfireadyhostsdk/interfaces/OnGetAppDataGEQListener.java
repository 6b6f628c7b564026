/*
 * Receives the GEQ data string, applied flag, target volumes, slider gain range, timestamp and
 * server error info in one callback.
 */
package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

/**
 * <code>OnGetAppDataGEQListener</code>
 */
@Keep
public interface OnGetAppDataGEQListener {
    void onComplete(int status, String data, boolean isApplied, float[] targetEqVol, float geqSlidersGainLevelMin,
                float geqSlidersGainLevelMax, long timestamp, SXFIServerErrorInfo errorInfo);
}
