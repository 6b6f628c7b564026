package app.devicesettings;

/**
 * A listener of BleConnectionManager's discovered BLE devices. Kind 0 is owned by a
 * ManageMyDevicesFragment (the list is refreshed); any other kind by SXFIDeviceManager (a
 * bonded device found starts its personalization).
 */
public final class BleDeviceListener {
    public final int kind;
    public final Object owner;

    public BleDeviceListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
