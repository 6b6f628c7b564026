package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

/**
 * <code>OnCompleteListener</code>
 */
@Keep
public interface OnCompleteListener {
    /**
     * Callback for request completion
     *
     * @param status error code of the request
     */
    void onComplete(int status, SXFIServerErrorInfo errorInfo);
}
