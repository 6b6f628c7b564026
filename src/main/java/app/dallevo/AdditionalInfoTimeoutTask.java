package app.dallevo;

import app.ble2.BluzDeviceBase;
import app.usb.UsbDeviceTransport;
import logging.Logger;

import java.util.TimerTask;

/**
 * A timer that ran out. Kind 0: a CT device waited 15 s for the additional info of a transfer
 * set result; the transfer is reported as timed out. Kind 2: a BLE device did not finish
 * connecting in 10 s and is disconnected. Kind 3: the USB read waiting for the handshake is
 * cancelled.
 */
public final class AdditionalInfoTimeoutTask extends TimerTask {
    public final int kind;
    public final Object source;

    public AdditionalInfoTimeoutTask(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                SxfiDevice device = (SxfiDevice) this.source;
                Logger.log("BaseCtDevice", "setExpectAdditionalInfoCallback> timeout", true);
                if (!device.expectAdditionalInfo) {
                    return;
                }
                device.expectAdditionalInfo = false;
                device.transferState = 9;
                device.isLastAttempt = device.isMaxRetriesReached();
                int dataType = device.currentTransfer != null ? device.currentTransfer.dataType : device.transferType;
                device.mainHandler.post(new TransferSetResultTask(device.transferId, -1, device.transferState, dataType, device, device.isLastAttempt));
                return;
            }
            case 2: {
                BluzDeviceBase device = (BluzDeviceBase) this.source;
                if (!device.isReady()) {
                    device.disconnect();
                }
                return;
            }
            default: {
                UsbDeviceTransport transport = (UsbDeviceTransport) this.source;
                transport.cancelRequest();
            }
        }
    }
}
