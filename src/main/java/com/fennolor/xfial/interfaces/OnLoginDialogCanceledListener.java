/*
 * Single no-argument callback signalling that the login dialog was cancelled.
 */
package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

@Keep
public interface OnLoginDialogCanceledListener {
    void onCanceled();
}
