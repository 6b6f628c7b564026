package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

/**
 * <code>OnCloudDbgMsgListener</code>
 */
@Keep
public interface OnCloudDbgMsgListener {

    /**
     * Callback for cloud debug log
     */
    void onCloudDebugMsg(String msg);
}
