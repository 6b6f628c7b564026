/*
 * Packages one device-added callback for deferred delivery: run hands the stored device to the
 * stored listener's onDeviceAdded once the manager's handler executes it.
 */
package com.fennolor.libs.devicemanager.wifi.ls9;

import com.fennolor.libs.devicemanager.base.IDevManagerListener;

public class DeviceAddedRunnable implements Runnable
{
	public final IDevManagerListener listener;
	public final WiFiDev dev;

	public DeviceAddedRunnable(final IDevManagerListener listener, final WiFiDev dev)
	{
		this.listener = listener;
        this.dev = dev;
	}

	@Override
	public void run()
	{
		listener.onDeviceAdded(dev);
	}
}
