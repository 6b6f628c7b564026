package com.fennolor.sxficlientsdk;

import android.app.Activity;

import androidx.annotation.Keep;

/**
 * An interface for the login mechanism to launch the SXFI App.
 */
@Keep
public interface SXFIOAuthLoginListener {

    /**
     * This is called when SXFI App launching is requested
     * 
     * @param source        An activity context to help launch the SXFI App via an Intent.
     * @param sxfiId        The SXFI account id.
     * @param sxfiEmail     The SXFI account email.
     * @param launchSXFI    Launch flag.
     * @param launchUser    User launch flag.
     */
    void onSXFIOAuthLoginLaunchSXFIApp(
            Activity source, int sxfiId, String sxfiEmail, boolean launchSXFI, boolean launchUser);
}
