/*
 * Finds attached USB devices that offer either a pair of bulk endpoints on a class 10 interface or
 * interrupt IN endpoints on a class 3 interface. Each match is wrapped in a UsbDeviceTransport
 * kept in devices, and registered listeners hear about it through the main looper. register()
 * creates the PendingIntent that scanDevices hands to every new transport, so a scan before it
 * passes null. register() also installs receivers for attach, detach, permission and an unregister
 * broadcast. setOwner adds an owner's callback to listeners, which scanDevices reads under a lock
 * while posting notifications.
 */
package app.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;

import app.barcode.DeviceManager;
import sxfi.device.DeviceListener;
import sxfi.device.LeAudioConnectionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class UsbDeviceManager extends DeviceManager {
    /**
     * Because this is static, the rescan budget in scanDevices is shared by every instance and
     * carries over between calls; it returns to 0 only after reaching 5.
     */
    public static int retryCount;
    public final Context context;
    public final ArrayList<UsbDeviceTransport> devices;
    public final UsbEventReceiver deviceReceiver;
    public final Handler handler;
    /**
     * Keys are DeviceListener callbacks and values are their owners; only entries with a non-null
     * value are notified.
     */
    public final ConcurrentHashMap listeners;
    public PendingIntent pendingIntent;
    public final UsbEventReceiver permissionReceiver;
    /**
     * Guards registerPermissionReceiver against registering the permission receiver twice.
     */
    public boolean receiverRegistered;
    public final UsbEventReceiver unregisterReceiver;

    @Override
    public final String getName() {
        return "USBDevManager";
    }

    public UsbDeviceManager(Context context) {
        this.receiverRegistered = false;
        // The three receivers differ only by the int passed here. register() installs 0 for the
        // permission action, 1 for attach and detach, and 2 for the unregister action.
        this.permissionReceiver = new UsbEventReceiver(this, 0);
        this.deviceReceiver = new UsbEventReceiver(this, 1);
        this.unregisterReceiver = new UsbEventReceiver(this, 2);
        this.devices = new ArrayList<>();
        this.handler = new Handler(context.getMainLooper());
        this.listeners = new ConcurrentHashMap();
        this.context = context;
    }

    @Override
    public final void register() {
        Intent intent = new Intent("com.fennolor.libs.devicemanager.USB_PERMISSION");
        intent.setPackage(this.context.getPackageName());
        Context context = this.context;
        // This is kept in a field because scanDevices passes it to each transport it creates;
        // setPackage above limits the intent to this app's package.
        this.pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 33554432);
        IntentFilter intentFilter = new IntentFilter("LOCAL_BROADCAST_INTENT_UNREGISTER_USB_RECEIVER");
        // API levels above 33 use the registerReceiver overload that takes a flags argument.
        if (Build.VERSION.SDK_INT > 33) {
            context.registerReceiver(this.unregisterReceiver, intentFilter, 2);
        } else {
            context.registerReceiver(this.unregisterReceiver, intentFilter);
        }
        // This runs after the unregister receiver is in place, so that receiver is already
        // listening when registerPermissionReceiver sends its unregister broadcast.
        registerPermissionReceiver();
        IntentFilter intentFilter2 = new IntentFilter("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        UsbEventReceiver usbEventReceiver = this.deviceReceiver;
        // The same receiver is registered twice, once per action, so it gets both attach and
        // detach broadcasts.
        context.registerReceiver(usbEventReceiver, intentFilter2);
        context.registerReceiver(usbEventReceiver, new IntentFilter("android.hardware.usb.action.USB_DEVICE_DETACHED"));
    }

    public final void scanDevices() {
        UsbManager usbManager = (UsbManager) this.context.getSystemService("usb");
        if (usbManager != null) {
            // These endpoint and device variables are declared outside the device loop and are
            // cleared at the start of each device, so values from one device never carry over.
            Iterator<UsbDevice> deviceIterator = usbManager.getDeviceList().values().iterator();
            ArrayList<UsbEndpoint> hidEndpoints = new ArrayList<>();
            UsbEndpoint bulkOut = null;
            UsbEndpoint bulkIn = null;
            UsbDevice dataDevice = null;
            UsbDevice hidDevice = null;
            while (deviceIterator.hasNext()) {
                UsbDevice usbDevice = deviceIterator.next();
                hidEndpoints.clear();
                bulkOut = null;
                bulkIn = null;
                dataDevice = null;
                hidDevice = null;
                if (usbDevice != null) {
                    for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                        UsbInterface usbInterface = usbDevice.getInterface(i);
                        int interfaceClass = usbInterface.getInterfaceClass();
                        int endpointCount = usbInterface.getEndpointCount();
                        for (int j = 0; j < endpointCount; j++) {
                            UsbEndpoint usbEndpoint = usbInterface.getEndpoint(j);
                            usbEndpoint.getEndpointNumber();
                            // Data interface with bulk endpoints
                            if (interfaceClass == 10 && usbEndpoint.getType() == 2) {
                                if (usbEndpoint.getDirection() == 0) {
                                    bulkOut = usbEndpoint;
                                } else if (usbEndpoint.getDirection() == 128) {
                                    bulkIn = usbEndpoint;
                                }
                                if (bulkOut != null && bulkIn != null) {
                                    // Both directions found: stop checking further interfaces
                                    i = usbDevice.getInterfaceCount();
                                    dataDevice = usbDevice;
                                }
                            } else if (interfaceClass == 3 && usbEndpoint.getType() == 3
                                    && usbEndpoint.getDirection() == 128) {
                                // HID interface with an interrupt IN endpoint
                                if (!hidEndpoints.contains(usbEndpoint)) {
                                    // Each interrupt IN endpoint is listed once per device.
                                    hidEndpoints.add(usbEndpoint);
                                }
                                hidDevice = usbDevice;
                            }
                        }
                    }
                    UsbDevice selectedDevice;
                    int interfaceType;
                    // A complete bulk pair wins over HID endpoints. A device with only one bulk
                    // direction and no HID endpoints gets -1 and is skipped.
                    if (bulkOut != null && bulkIn != null) {
                        selectedDevice = dataDevice;
                        interfaceType = 10;
                    } else if (hidEndpoints.size() > 0) {
                        selectedDevice = hidDevice;
                        interfaceType = 3;
                    } else {
                        interfaceType = -1;
                        selectedDevice = null;
                    }
                    if (interfaceType > -1 && selectedDevice != null) {
                        String deviceId = Integer.toString(selectedDevice.getDeviceId());
                        // Example: vendor id 4660 and product id 165 give "0x1234:0x00a5".
                        String vendorProduct = String.format("0x%04x:0x%04x", Integer.valueOf(selectedDevice.getVendorId()),
                                Integer.valueOf(selectedDevice.getProductId()));
                        String productName = selectedDevice.getProductName();
                        if (productName != null && !productName.isEmpty()) {
                            UsbDeviceTransport transport = new UsbDeviceTransport(this.context, deviceId, vendorProduct,
                                    productName, this.handler, this.pendingIntent, interfaceType);
                            // Linear search for a known transport whose key, parsed as an int,
                            // equals the device id; when the loop runs out of transports, existing
                            // ends as null.
                            Iterator<UsbDeviceTransport> knownIterator = this.devices.iterator();
                            UsbDeviceTransport existing;
                            do {
                                if (!knownIterator.hasNext()) {
                                    existing = null;
                                    break;
                                }
                                existing = knownIterator.next();
                            } while (Integer.parseInt(existing.key) != selectedDevice.getDeviceId());
                            if (existing == null) {
                                this.devices.add(transport);
                            } else {
                                // A device seen before keeps its transport object and only takes
                                // the new interface type; the transport built above is dropped.
                                existing.deviceType = interfaceType;
                                transport = existing;
                            }
                            synchronized (this.listeners) {
                                for (Iterator keyIterator = this.listeners.keySet().iterator(); keyIterator.hasNext();) {
                                    DeviceListener listener = (DeviceListener) keyIterator.next();
                                    if (this.listeners.get(listener) != null) {
                                        // Each notification is posted to the main-looper handler
                                        // rather than called here, and it carries the known or new
                                        // transport.
                                        this.handler.post(new ListenerNotifier(listener, transport, 0));
                                    }
                                }
                                // Moves on to the next device; the retry code below is reached
                                // only when the product name is null or empty.
                                continue;
                            }
                        }
                        // Product name not available yet: rescan a limited number of times
                        int count = retryCount;
                        if (count >= 5) {
                            retryCount = 0;
                            continue;
                        }
                        count++;
                        retryCount = count;
                        scanDevices();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Makes the owner's USB listener hear of the devices this manager finds. A listener already
     * registered keeps its entry. The owner becomes a client; the first client registers the USB
     * receivers.
     */
    public final void setOwner(LeAudioConnectionManager owner) {
        if (owner != null && owner.eventCallback instanceof DeviceListener) {
            this.listeners.putIfAbsent(owner.eventCallback, owner);
        }
        if (owner != null) {
            registerClient(owner);
        }
    }

    public final void registerPermissionReceiver() {
        Intent intent = new Intent("LOCAL_BROADCAST_INTENT_UNREGISTER_USB_RECEIVER");
        intent.putExtra("PACKAGE_NAME", this.context.getPackageName());
        this.context.sendBroadcast(intent);
        // The unregister broadcast above goes out on every call, while registration happens only
        // the first time.
        if (this.receiverRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter("com.fennolor.libs.devicemanager.USB_PERMISSION");
        if (Build.VERSION.SDK_INT > 33) {
            this.context.registerReceiver(this.permissionReceiver, intentFilter, 2);
        } else {
            this.context.registerReceiver(this.permissionReceiver, intentFilter);
        }
        this.receiverRegistered = true;
    }
}
