package app.usb;

import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

/**
 * An interface of a USB device together with its IN endpoint.
 */
public final class EndpointPair {
    public final UsbInterface usbInterface;
    public final UsbEndpoint endpoint;

    public EndpointPair(UsbInterface usbInterface, UsbEndpoint endpoint) {
        this.usbInterface = usbInterface;
        this.endpoint = endpoint;
    }
}
