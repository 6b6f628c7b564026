package sxfi.device;

import app.events.DeviceEventListener;
import logging.Logger;

/**
 * The session callback SXFIDeviceManager puts on a device for one of its flows, chosen by kind:
 * 0 initial personalization of my devices, 1 personalization of one device, 3 stop, 4 resume,
 * 5 SXFI button query, 6 EQ gains, 7 head profile, 8 headphone data, 9 disconnect, 10 firmware
 * update, 11 USB connect. When the device's event ends the flow goes on with the next device.
 */
public final class CtDeviceCallback extends DeviceEventListener {
    public final SXFIDeviceManager manager;
    public final int kind;

    public CtDeviceCallback(SXFIDeviceManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void onConnected() {
        if (this.kind == 11) {
            Logger.d("SXFIDeviceManager", "usbConnectCallback> onConnected", true);
            this.manager.proceedInitialPersonalizationUSB();
        }
    }

    /** The running firmware (version, serial as cache key, product id) goes to the saved entry of the active device. */
    @Override
    public void onFirmwareState(String version, String cacheKey, String productIdHex) {
        SXFIDeviceManager.updateActiveDeviceInfo(this.manager, version, cacheKey, productIdHex);
    }

    @Override
    public void onEventCompleted(int event, boolean success) {
        SXFIDeviceManager manager = this.manager;
        Logger.d("SXFIDeviceManager", "CtDeviceCallback> kind: " + this.kind + " event: " + event + " success: " + success, true);
        switch (this.kind) {
            case 0:
                manager.initialPersonalizationNextDevice();
                break;
            case 1:
                manager.personalizing = false;
                manager.busy = false;
                SXFIDeviceManager.handlePersonalizationCompleted(manager, true, success, this);
                break;
            case 4:
                manager.resumePendingEvent();
                break;
            case 6:
                manager.sendGEQGainsNextDevice();
                break;
            case 7:
                manager.sendHeadProfileNextDevice();
                break;
            case 8:
                manager.sendHeadphoneCompNextDevice();
                break;
            case 10:
                manager.firmwareUpdateInProgress = false;
                if (!success) {
                    manager.handleFirmwareUpdateFailed();
                }
                break;
            default:
                manager.busy = false;
                break;
        }
    }
}
