package app.barcode;

/**
 * Base of the device managers that find devices on one transport (app.usb.UsbDeviceManager,
 * app.ble2.BleManager): a name and the registration of their system receivers.
 */
public abstract class DeviceManager {
    public abstract String getName();

    /** Registers the manager's receivers and starts watching its transport. */
    public abstract void register();
}
