package com.fennolor.sxfireadyhostsdk.interfaces;

import androidx.annotation.Keep;

/**
 * Listener class to listen on canceled event during login dialog is showing
 * <code>OnLoginDialogCanceledListener</code>
 */
@Keep
public interface OnLoginDialogCanceledListener {
    /**
     * Takes no arguments; cancellation carries no status or error info.
     */
    void onCanceled();
}
