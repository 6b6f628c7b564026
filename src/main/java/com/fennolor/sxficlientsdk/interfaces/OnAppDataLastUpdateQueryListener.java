/*
 * A single callback giving an operation status, a last-update time as a long, and server error
 * info.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.SXFIServerErrorInfo;

@Keep
public interface OnAppDataLastUpdateQueryListener {
    public void onComplete(int opStatus, long lastUpdateTime, SXFIServerErrorInfo error);
}
