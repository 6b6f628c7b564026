/*
 * Declares a callback with a no-argument onDone and an onResult taking an int code.
 */
package com.fennolor.sxfireadyhostsdk;

public interface StatusListener {
    void onDone();
    void onResult(final int code);
}
