package devices;

/**
 * The custom command listener a BluzManager holds for the iBluz device it serves: kind 0 is a BLE
 * device (app.ble2.BleDevice), any other kind a paired classic device (app.bonded.BondedDevice).
 * MessageDispatchHandler hands the device's custom replies to the target's custom data listeners.
 */
public final class DeviceSlot {
    public final int kind;
    public final Object target;

    public DeviceSlot(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
