/*
 * Signals that initialization finished, passing a result code and sample rate.
 */
package com.fennolor.xfial.interfaces;

import androidx.annotation.Keep;

@Keep
public interface SXFIProcessListener {
    void onSXFIProcessInitializeDone(int result, int sxfiSampleRate);
}
