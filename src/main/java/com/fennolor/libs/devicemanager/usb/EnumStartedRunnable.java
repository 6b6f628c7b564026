/*
 * Carries a listener and a started flag so that the enumeration-started callback can be posted to
 * a Handler and delivered on that handler's thread.
 */
package com.fennolor.libs.devicemanager.usb;

import com.fennolor.libs.devicemanager.base.IDevManagerListener;

public class EnumStartedRunnable implements Runnable
{
    public final IDevManagerListener listener;
    public final boolean started;

    public EnumStartedRunnable(IDevManagerListener listener, boolean started)
    {
        this.listener = listener;
        this.started = started;
    }

    @Override
    public void run() {
        this.listener.onEnumDeviceStarted(this.started);
    }
}
