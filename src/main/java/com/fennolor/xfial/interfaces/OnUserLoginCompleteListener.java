package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

/**
 * The login result returns access method and token strings next to the status code.
 */
@Keep
public interface OnUserLoginCompleteListener {

    /**
     * The callback of success or failed operation
     * @param opStatusCode
     * @param accessMethodData
     * @param tokenData
     */
    void onComplete(int opStatusCode, String accessMethodData, String tokenData);
}
