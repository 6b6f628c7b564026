/*
 * Returns GEQ settings: a type string, a boolean state, band values as a float array, bias and
 * master floats, and a timestamp, with status and error info.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.SXFIServerErrorInfo;

@Keep
public interface OnGetAppDataGEQListener {
    public void onComplete(int opStatus, String geq_type, boolean geq_state, float[] geq_bands, float geq_bias, float geq_master, long timestamp, SXFIServerErrorInfo error);
}
