package app.usb;

/**
 * Resends a handshake line to the device until the device answers and the task is cancelled.
 */
public final class PayloadRunner implements Runnable {
    public final FrameCounter handshake;
    public final int kind;
    public final byte[] payload;

    public PayloadRunner(FrameCounter handshake, int kind, byte[] payload) {
        this.handshake = handshake;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        this.handshake.owner.transfer(this.payload);
    }
}
