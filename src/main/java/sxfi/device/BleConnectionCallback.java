package sxfi.device;

/**
 * SXFIDeviceManager's entry in the device monitor's callbacks (DalleVoManager): registered once
 * per BLE wrapper set up by initCtDevice, so the monitor holds it at most once.
 */
public final class BleConnectionCallback {
    public final int kind;
    public final SXFIDeviceManager manager;

    public BleConnectionCallback(int kind, SXFIDeviceManager manager) {
        this.kind = kind;
        this.manager = manager;
    }
}
