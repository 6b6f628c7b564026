/*
 * Wraps a single DeviceManager reference, fixed at construction.
 */
package sxfi.device;

public final class ManagerHolder {
    public final DeviceManager manager;

    public ManagerHolder(DeviceManager manager0) {
        super();
        manager = manager0;
    }
}
