/*
 * One BroadcastReceiver class covers three roles chosen by mode. Mode 0 handles the USB permission
 * result, mode 1 handles attach and detach broadcasts, and any other mode handles a local request
 * to unregister the manager's permission receiver. Every role works on the UsbDeviceManager's
 * devices list, listeners map, handler and context. A transport is connected only after permission
 * is granted and is dropped on detach, with the manager's DeviceListeners told through
 * ListenerNotifier.
 */
package app.usb;

import sxfi.device.DeviceListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.BaseBundle;

import java.util.AbstractMap;
import java.util.Iterator;

public final class UsbEventReceiver extends BroadcastReceiver {
    public final int mode;
    public final UsbDeviceManager manager;

    public UsbEventReceiver(UsbDeviceManager usbDeviceManager, int mode) {
        super();
        this.mode = mode;
        this.manager = usbDeviceManager;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0:
                String action = intent.getAction();
                if ("com.fennolor.libs.devicemanager.USB_PERMISSION".equals(action)) {
                    // Locking the receiver makes permission results handled by this instance run
                    // one at a time, so two results cannot start connect() together.
                    synchronized (this) {
                        UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra("device");
                        // "permission" and "device" are the extras UsbManager puts in a permission
                        // result; a denial or a missing device is ignored.
                        if (intent.getBooleanExtra("permission", false) && usbDevice != null) {
                            Iterator it = this.manager.devices.iterator();
                            UsbDeviceTransport usbDeviceSession = null;
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                UsbDeviceTransport next = (UsbDeviceTransport) it.next();
                                // Transports are matched by numeric device id, so a key that is
                                // not a decimal integer throws here.
                                if (Integer.parseInt(next.key) == usbDevice.getDeviceId()) {
                                    usbDeviceSession = next;
                                    break;
                                }
                            }
                            if (usbDeviceSession != null) {
                                // connect() runs again now that permission is granted, and a
                                // device the manager does not track yet triggers a full rescan
                                // instead.
                                usbDeviceSession.connect();
                            } else {
                                this.manager.scanDevices();
                            }
                        }
                    }
                    return;
                }
                return;
            case 1:
                String action2 = intent.getAction();
                if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action2)) {
                    // An attach only triggers a rescan; connecting waits for the scan and any
                    // permission result.
                    this.manager.scanDevices();
                    return;
                } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action2)) {
                    UsbDevice usbDevice2 = (UsbDevice) intent.getParcelableExtra("device");
                    if (usbDevice2 != null) {
                        Iterator it2 = this.manager.devices.iterator();
                        while (true) {
                            if (it2.hasNext()) {
                                UsbDeviceTransport next2 = (UsbDeviceTransport) it2.next();
                                // Detach is matched by vendor and product id, not device id, so
                                // with two identical accessories attached only the first tracked
                                // transport is disconnected.
                                if (next2.productId == usbDevice2.getProductId() && next2.vendorId == usbDevice2.getVendorId()) {
                                    UsbDeviceTransport usbDeviceSession2 = next2;
                                    usbDeviceSession2.disconnect();
                                    // The transport is removed while the iterator is open, and the
                                    // method returns right after, so that iterator is never
                                    // advanced again.
                                    this.manager.devices.remove(usbDeviceSession2);
                                    // The listener map stays locked while it is walked, and only
                                    // keys with a non-null value are told, through a mode-1
                                    // ListenerNotifier posted on the manager's handler.
                                    synchronized (this.manager.listeners) {
                                        Iterator it3 = ((AbstractMap) this.manager.listeners).keySet().iterator();
                                        while (true) {
                                            if (!it3.hasNext()) {
                                                break;
                                            }
                                            DeviceListener deviceListener = (DeviceListener) it3.next();
                                            if (this.manager.listeners.get(deviceListener) != null) {
                                                usbDevice2.getDeviceName();
                                                this.manager.handler.post(new ListenerNotifier(deviceListener, usbDeviceSession2, 1));
                                            }
                                        }
                                    }
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            default:
                if (intent == null) {
                    return;
                }
                String action3 = intent.getAction();
                if (action3 == null) {
                    return;
                }
                BaseBundle extras = intent.getExtras();
                if (extras == null || !action3.equals("LOCAL_BROADCAST_INTENT_UNREGISTER_USB_RECEIVER")) {
                    return;
                }
                String string = extras.getString("PACKAGE_NAME");
                // Only a request naming another package unregisters the receiver. The
                // receiverRegistered flag stops a second request from calling unregisterReceiver
                // again, which would throw IllegalArgumentException on a receiver that is no
                // longer registered.
                if (string == null || string.equals(this.manager.context.getPackageName()) || !this.manager.receiverRegistered) {
                    return;
                }
                this.manager.context.unregisterReceiver(this.manager.permissionReceiver);
                this.manager.receiverRegistered = false;
                return;
        }
    }
}
