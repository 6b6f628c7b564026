package app.usb;

import java.security.SecureRandom;

/**
 * The text unlock handshake of a CDC device: our nonce, the device's nonce and sequence numbers,
 * and the step reached (1 whoareyou sent, 2 answer read, 3 unlock sent).
 */
public final class FrameCounter {
    public final UsbDeviceTransport owner;
    public final UsbDeviceTransport transport;
    public final byte[] nonce = new byte[16];
    public final byte[] peerNonce = new byte[16];
    public int sequenceA;
    public int sequenceB;
    public int state;
    public int sentFrames;

    public FrameCounter(UsbDeviceTransport owner) {
        this.owner = owner;
        this.transport = owner;
        new SecureRandom().nextBytes(this.nonce);
    }
}
