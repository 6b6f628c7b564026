/*
 * Delivers one general-info response to every CtDeviceWrapper in the listener set. For each
 * wrapper it logs the reported values. It then acts only if the wrapper's device accepts the reply
 * as the expected GET_GENERAL_INFO response and checkAndHandleEndEvent returns false for the
 * timeout flag. In that case it records the device ID, tells the device's event listeners the new
 * ID as upper-case hex, registers USB products with DeviceManager, and sends the next query chosen
 * by activeEvent.
 */
package app.dallevo;

import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.events.DeviceEventListener;
import logging.Logger;
import sxfi.device.DeviceManager;

import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import java.util.Iterator;
import java.util.Set;

public final class BulkTask implements Runnable {
    public final Set listeners;
    public final int deviceId;
    public final int hwRevision;
    public final int numFirmware;
    public final int vendorId;
    public final int idTable;
    public final boolean timeout;

    public BulkTask(Set set, int i, int i2, int i3, int i4, int i5, boolean z) {
        this.listeners = set;
        this.deviceId = i;
        this.hwRevision = i2;
        this.numFirmware = i3;
        this.vendorId = i4;
        this.idTable = i5;
        this.timeout = z;
    }

    @Override
    public final void run() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            // Each element of the set must be a CtDeviceWrapper; any other type fails this cast.
            CtDeviceWrapper ctDeviceWrapper = (CtDeviceWrapper) it.next();
            ctDeviceWrapper.getClass();
            Logger logger = Logger.getInstance();
            int i = this.deviceId;
            logger.log("CtDeviceListener> onDeviceInfoV2GeneralInfoQuery, devID: " + i + " HWRev: " + this.hwRevision + " numFW: " + this.numFirmware + " vendorID: " + this.vendorId + " IDTable: " + this.idTable);
            DeviceCommand deviceCommand = DeviceCommand.GET_GENERAL_INFO;
            CtDeviceWrapper2 ctDeviceWrapper2 = ctDeviceWrapper.device;
            if (CtDeviceWrapper2.isExpectedCommandResponse(ctDeviceWrapper2, deviceCommand, "onDeviceInfoV2GeneralInfoQuery") && !ctDeviceWrapper2.checkAndHandleEndEvent(this.timeout)) {
                CtDeviceWrapper2.notifyTransferProgress(ctDeviceWrapper2, deviceCommand);
                ctDeviceWrapper2.productId = i;
                // A zero ID maps to null rather than "0": for example 255 becomes "FF" and 0
                // becomes null, and listeners receive that value.
                String hexString = i != 0 ? Integer.toHexString(i).toUpperCase() : null;
                Set set = ctDeviceWrapper2.listeners;
                Iterator it2 = set.iterator();
                while (it2.hasNext()) {
                    ((DeviceEventListener) it2.next()).onDeviceIdChanged(hexString);
                }
                SXFIProductTransport sXFIProductTransport = SXFIProductTransport.USB;
                SXFIProductTransport sXFIProductTransport2 = ctDeviceWrapper2.transport;
                // Product registration runs only for the USB transport; other transports go
                // straight to the follow-up query.
                if (sXFIProductTransport2 == sXFIProductTransport) {
                    DeviceManager.getInstance().registerProductIfNecessary(ctDeviceWrapper2.device);
                }
                Iterator it3 = set.iterator();
                while (it3.hasNext()) {
                    ((DeviceEventListener) it3.next()).getClass();
                }
                // Only activeEvent values 2 and 5 send a follow-up. With 2, the USB transport asks
                // for the firmware version and other transports ask for the serial number; any
                // other value ends the chain here.
                int i2 = ctDeviceWrapper2.activeEvent;
                if (i2 == 2) {
                    if (sXFIProductTransport2 == SXFIProductTransport.USB) {
                        ctDeviceWrapper2.sendQueryFirmwareVer();
                    } else {
                        ctDeviceWrapper2.sendQueryDeviceSerialNumber();
                    }
                } else if (i2 == 5) {
                    ctDeviceWrapper2.sendQueryFirmwareVerString();
                }
            }
        }
    }
}
