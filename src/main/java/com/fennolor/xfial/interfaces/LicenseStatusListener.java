package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

@Keep
public interface LicenseStatusListener {

    /**
     * The callback of license check
     * @param statusCode
     * @param isValid
     */
    void onLicenseChecked(int statusCode, boolean isValid);
}
