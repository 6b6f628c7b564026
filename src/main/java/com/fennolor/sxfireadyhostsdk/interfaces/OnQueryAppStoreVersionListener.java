package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;

/**
 * <code>OnQueryAppStoreVersionListener</code>
 */
@Keep
public interface OnQueryAppStoreVersionListener {

    /**
     * Callback for the operation is completed
     * 
     * @param status      Will be {@link SXFIStatusCode#SUCCESS} if query the version number successfully.
     * @param version     Will be app store version
     * @param releaseNote Will be app release note
     */
    void onComplete(int status, String version, String releaseNote,
                    SXFIServerErrorInfo errorInfo);
}
