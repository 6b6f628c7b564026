/*
 * Callback delivering an OpStatusCode result with GEQ settings: UI gains string, on flag, band
 * array, pre and compensate gains, update time.
 */
package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

@Keep
public interface OnGetAppDataGEQListener {
    void onComplete(int opStatusCode,
                    String gainsUI, boolean geqOn, float[] geqBandArray, float preGain, float compensateGain, long lastUpdateTime);
}
