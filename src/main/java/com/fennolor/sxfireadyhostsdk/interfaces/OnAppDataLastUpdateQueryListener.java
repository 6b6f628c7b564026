package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

/**
 * <code>OnAppDataLastUpdateQueryListener</code>
 */
@Keep
public interface OnAppDataLastUpdateQueryListener {
    /**
     * Callback for query last update
     *
     * @param status { #SUCCESS } if succeed to query update information
     */
    void onComplete(int status, long timestamp, SXFIServerErrorInfo errorInfo);
}
