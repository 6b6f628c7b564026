/*
 * Packages one enumeration-started callback: run passes the stored flag to onEnumDeviceStarted,
 * where false means the request was rejected (listener unregistered or Wi-Fi down) and true
 * follows an M-Search round.
 */
package com.fennolor.libs.devicemanager.wifi.ls9;

import com.fennolor.libs.devicemanager.base.IDevManagerListener;

public class EnumDeviceStartedRunnable implements Runnable
{
	public final IDevManagerListener listener;
	public final boolean isQueryResultValid;

	public EnumDeviceStartedRunnable(final IDevManagerListener listener, final boolean isQueryResultValid)
	{
		this.listener = listener;
        this.isQueryResultValid = isQueryResultValid;
	}

	@Override
	public void run()
	{
		this.listener.onEnumDeviceStarted(isQueryResultValid);
	}
}
