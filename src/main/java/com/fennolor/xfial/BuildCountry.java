package com.fennolor.xfial;

import androidx.annotation.Keep;

/**
 * Country info of the library's build
 */
@Keep
public enum BuildCountry {
    /**
     * Only CN exists, so the default branch below can return null only for constants added later.
     */
    CN;

    /**
     * Get country code of the library's build
     * @return country code, e.g "CN", returns null if not defined
     */
    public String getCountryCode() {
        switch (this) {
            case CN:
                return "CN";
            default:
                return null;
        }
    }
}
