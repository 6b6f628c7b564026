/*
 * Declares one callback taking a URL string, kept by @Keep through code shrinking.
 */
package com.fennolor.sxfireadyhostsdk;

import androidx.annotation.Keep;

@Keep
public interface LaunchSXFIAppCallback {
   void onLaunchSXFIApp(String url);
}
