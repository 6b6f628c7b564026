/*
 * Sends graphic EQ gains when the SXFI device manager lists at least one device: with no USB
 * device wrapper, or when forceRefresh is set, it calls startSendGEQGainsData with null; otherwise
 * it sends through the wrapper only once geqReady is set.
 */
package app.playback;

import app.device.CtDeviceWrapper2;

import sxfi.device.SXFIDeviceManager;

// ══════════════════════════════════════════════════════════════════════════════
// PlaybackUpdateTask
// ══════════════════════════════════════════════════════════════════════════════
public final class PlaybackUpdateTask implements Runnable {
    public final boolean forceRefresh;

    public PlaybackUpdateTask(final boolean refresh) {
        this.forceRefresh = refresh;
    }

    @Override
    public final void run() {
        if (!SXFIDeviceManager.getInstance().myDevices.isEmpty()) {
            final CtDeviceWrapper2 deviceWrapper = SXFIDeviceManager.getInstance().usbCtDevice;
            if (deviceWrapper == null || forceRefresh)
                SXFIDeviceManager.getInstance().startSendGEQGainsData(null);
            else if (deviceWrapper.geqReady)
                SXFIDeviceManager.getInstance().startSendGEQGainsData(deviceWrapper);
        }
    }
}
