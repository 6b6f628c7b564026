/*
 * Clears the shared MiscUtils.isLoginDialogShowing flag whenever the dialog it is attached to is
 * cancelled.
 */
package com.fennolor.apps.superxfiplayer.utils;

import android.content.DialogInterface;

import app.util2.MiscUtils;

public final class CancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        MiscUtils.isLoginDialogShowing = false;
    }
}
