/*
 * Receives debug messages, one String per call.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

@Keep
public interface OnCloudDbgMsgListener {
    public void onCloudDebugMsg(String msg);
}
