/*
 * Reacts to classic Bluetooth disconnections for one of two owners, chosen by kind. Kind 0 treats
 * the owner as DeviceManager and reports the matching BT device as disconnected; any other kind
 * treats it as SXFIDeviceManager and removes the matching entry from My Devices. Both first ask
 * BleConnectionManager whether the address belongs to a discovered BLE device and, if so, ignore
 * the event.
 */
package sxfi.device;

import app.bluetooth.BtDevice;
import app.device.ProductConfig;
import logging.Logger;

import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

public final class DeviceDisconnectListener {
    public final int kind;
    public final Object owner;

    public DeviceDisconnectListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public final void onDeviceDisconnected(BtDevice device) {
        switch (kind) {
            case 0: {
                Logger.info("DeviceManager", "Bluetooth onDeviceDisconnected> device: " + device.toString());

                String address = device.address;
                if (BleConnectionManager.getInstance().containsDevice(address)) {
                    // if there is a BLE device with the same address, ignore this disconnection
                    Logger.info("DeviceManager", "Bluetooth onDeviceConnected> ignore this device as it is a BLE device disconnection");
                } else {
                    DeviceManager manager0 = (DeviceManager) owner;
                    // findDevice is given the upper-case name, not the address, together with the
                    // BT transport.
                    DeviceManager.onDeviceDisconnected(manager0,
                            DeviceManager.findDevice(manager0, device.upCaseName, SXFIProductTransport.BT));
                }
                return;
            }

            default: {
                Logger.info("SXFIDeviceManager", "mBTDeviceListener> onDeviceDisconnected>");

                String address = device.address;
                if (address != null) {
                    Logger.info("SXFIDeviceManager", "mBTDeviceListener> onDeviceDisconnected> deviceAddr: " + address);
                }

                if (BleConnectionManager.getInstance().containsDevice(address)) {
                    // if there is a BLE device with the same address, ignore this device's
                    // removal from MyDevices.
                    Logger.info("SXFIDeviceManager", "Bluetooth onDeviceDisconnected> ignore this device as it is" +
                            " a BLE device disconnection");
                } else {
                    // BLE address that processBondedDevice stored under this classic address, or
                    // null if none was stored.
                    String pendingSXFIReadyDevice = (String) DeviceManager.getInstance().pendingProducts.get(address);
                    boolean isSXFIReadyDevice = DeviceManager.getInstance().isSxfiReadyProduct(
                        device.name, address, SXFIProductTransport.BT);
                    boolean isSXFIHWPlusDevice = DeviceManager.getInstance().isSxfiHardwarePlus(
                        device.name, address, SXFIProductTransport.BT);

                    Logger.info("SXFIDeviceManager", "mBTDeviceListener> onDeviceDisconnected> isSXFIReadyDevice: " + isSXFIReadyDevice);
                    Logger.info("SXFIDeviceManager", "mBTDeviceListener> onDeviceDisconnected> isSXFIHWPlusDevice: " + isSXFIHWPlusDevice);

                    // Hardware-plus entries are looked up by the BLE address recorded at pairing:
                    // classic address A paired with BLE address B searches the cache for B, while
                    // a ready device searches for A.
                    String tmpDeviceAddr = isSXFIHWPlusDevice ? pendingSXFIReadyDevice : address;
                    SXFIDeviceManager manager1 = (SXFIDeviceManager) owner;
                    ProductConfig deviceToRemove = SXFIDeviceManager.findCachedDevice(tmpDeviceAddr);
                    // Ready devices are removed with both flags true and hardware-plus ones with
                    // both false; a device that is neither stays in the list.
                    if (isSXFIReadyDevice) {
                        manager1.removeDeviceFromMyDeviceList(deviceToRemove, true, true);
                    } else if (isSXFIHWPlusDevice) {
                        manager1.removeDeviceFromMyDeviceList(deviceToRemove, false, false);
                    }
                }
                return;
            }
        }
    }

    private final void onDeviceEvent(BtDevice device) {
    }
}
