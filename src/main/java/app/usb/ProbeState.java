package app.usb;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * The SW_MODE1 probe of a CDC device: state 1 after the mode switch was sent, 2 while the binary
 * probe repeats on the owner's scheduler.
 */
public final class ProbeState {
    public final UsbDeviceTransport owner;
    public final ScheduledExecutorService scheduler;
    public int state;
    public ScheduledFuture future;

    public ProbeState(UsbDeviceTransport owner) {
        this.owner = owner;
        this.scheduler = owner.scheduler;
    }
}
