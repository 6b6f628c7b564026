package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

/**
 * Status-only callback; the outcome is carried entirely by opStatusCode, where 100 means success.
 */
@Keep
public interface OnCompleteListener {

    /**
     * The callback of success or failed operation
     * @param opStatusCode
     */
    void onComplete(int opStatusCode);
}
