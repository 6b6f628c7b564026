/*
 * No-argument callback for when a login dialog is canceled.
 */
package com.fennolor.sxficlientsdk.interfaces;

import androidx.annotation.Keep;

@Keep
public interface OnLoginDialogCanceledListener {
    public void onCanceled ();
}
