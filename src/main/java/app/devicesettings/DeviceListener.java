/*
 * Holds a kind code and an owner object and is registered with BleConnectionManager by the
 * fragment as its device listener; its list-changed, added and removed hooks do nothing.
 */
package app.devicesettings;

import app.ble2.BluzDeviceBase;

// Device listener whose hooks are all empty.
public final class DeviceListener
{
    public final int kind;
    public final Object owner;

    public DeviceListener(int kind, Object owner)
    {
        this.kind = kind;
        this.owner = owner;
    }

    private final void onDeviceListChanged() {}

    private final void onDeviceAdded(BluzDeviceBase device) {}

    private final void onDeviceRemoved(BluzDeviceBase device) {}

}
