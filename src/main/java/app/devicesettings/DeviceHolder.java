/*
 * Holds only a reference to its ManageMyDevicesFragment; nothing else is stored.
 */
package app.devicesettings;

public final class DeviceHolder {
    public final ManageMyDevicesFragment owner;

    public DeviceHolder(ManageMyDevicesFragment manageMyDevicesFragment) {
        this.owner = manageMyDevicesFragment;
    }
}
