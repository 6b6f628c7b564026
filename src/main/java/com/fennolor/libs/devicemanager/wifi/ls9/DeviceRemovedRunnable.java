/*
 * Packages one device-removed callback for deferred delivery: run hands the stored device to the
 * stored listener's onDeviceRemoved once the manager's handler executes it.
 */
package com.fennolor.libs.devicemanager.wifi.ls9;

import com.fennolor.libs.devicemanager.base.IDevManagerListener;

public class DeviceRemovedRunnable implements Runnable
{
	public final IDevManagerListener listener;
	public final WiFiDev dev;

	public DeviceRemovedRunnable(final IDevManagerListener listener, final WiFiDev dev)
	{
		this.listener = listener;
        this.dev = dev;
	}

	@Override
	public void run()
	{
		listener.onDeviceRemoved(dev);
	}
}
