package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

/**
 * Reports whether the user exists, together with verification data and a status code.
 */
@Keep
public interface OnQueryUserExistsCompleteListener {

    /**
     * The callback of success or failed operation .
     * @param opStatusCode
     * @param verifyData
     * @param isExisted
     */
    void onQueryComplete(int opStatusCode, String verifyData, boolean isExisted);
}
