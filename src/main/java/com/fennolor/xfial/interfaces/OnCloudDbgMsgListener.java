package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

/**
 * Callback to get Cloud debug message
 */
@Keep
public interface OnCloudDbgMsgListener {
    /**
     * Called once for each cloud debug message string.
     */
    void onCloudDebugMsg(String msg);
}
