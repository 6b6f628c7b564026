/*
 * Runnable posted to a Handler so that a DeviceListener hears about a USB transport on that
 * handler's thread. Mode 0 reports the transport as added, and every other mode reports it as
 * removed.
 */
package app.usb;

import sxfi.device.DeviceListener;

public final class ListenerNotifier implements Runnable {
    public final UsbDeviceTransport session;
    public final DeviceListener listener;
    public final int mode;

    public ListenerNotifier(DeviceListener deviceListener, UsbDeviceTransport usbDeviceSession, int mode) {
        this.mode = mode;
        this.listener = deviceListener;
        this.session = usbDeviceSession;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                listener.onDeviceAdded(session);
                return;
            default:
                listener.onDeviceRemoved(session);
                return;
        }
    }
}
