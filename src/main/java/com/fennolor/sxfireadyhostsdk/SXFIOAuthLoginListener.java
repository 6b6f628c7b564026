/*
 * Callback receiving the activity, request code and URL needed to launch the login app.
 */
package com.fennolor.sxfireadyhostsdk;

import android.app.Activity;

import androidx.annotation.Keep;

@Keep
interface SXFIOAuthLoginListener {
    void onSXFIOAuthLoginLaunchSXFIApp(Activity activity, int requestCode, String url, boolean isAppExists, boolean isNeedUpdate);
}
