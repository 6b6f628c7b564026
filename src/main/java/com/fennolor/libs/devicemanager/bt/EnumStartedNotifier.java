/*
 * Runnable posted on the manager's Handler that delivers onEnumDeviceStarted to one listener;
 * false is posted, for example, when Bluetooth is off.
 */
package com.fennolor.libs.devicemanager.bt;

import com.fennolor.libs.devicemanager.base.IDevManagerListener;

public class EnumStartedNotifier implements Runnable {
    public final IDevManagerListener listener;
    public final boolean isStarted;

    public EnumStartedNotifier(IDevManagerListener listener, boolean isStarted) {
        this.listener = listener;
        this.isStarted = isStarted;
    }

    @Override
    public void run() {
        listener.onEnumDeviceStarted(isStarted);
    }
}
