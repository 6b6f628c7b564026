/*
 * Generic completion callback that carries only an operation status and server error info.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxficlientsdk.SXFIServerErrorInfo;

@Keep
public interface OnCompleteListener {
    public void onComplete(int opStatus, SXFIServerErrorInfo error);
}
