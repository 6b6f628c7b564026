/*
 * Device-manager contract: a caller registers as a client through the inherited methods, then
 * looks devices up by key, checks the transport, adds listeners and enumerates devices.
 */
package com.fennolor.libs.devicemanager.base;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public interface IDevManager extends IManager {
    List<IDevice> getDevices();
    IDevice getDevice(Object caller, String key);
    boolean isTransportEnabled(Object caller);
    void registerListener(Object caller, IDevManagerListener listener);
    void unRegisterListener(Object caller, IDevManagerListener listener);
    void enumDevices(Object caller, String[] cookie, IDevManagerListener listener);
}
