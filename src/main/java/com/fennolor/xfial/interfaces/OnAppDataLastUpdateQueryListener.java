/*
 * Callback receiving an OpStatusCode result and the app data's last update time as a long.
 */
package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

@Keep
public interface OnAppDataLastUpdateQueryListener {
    void onComplete(int opStatusCode,  long lastUpdateTime);
}
