package app.barcode;

import java.util.HashSet;
import java.util.Timer;

/**
 * Base of the device managers that find devices on one transport (app.usb.UsbDeviceManager,
 * app.ble2.BleManager): a name and the registration of their system receivers.
 */
public abstract class DeviceManager {
    /** The users of this manager; the first one makes it register its receivers. */
    public final HashSet clients = new HashSet();
    /** Set while a release is pending after the last client left. */
    public Timer releaseTimer;
    public boolean registered;

    public abstract String getName();

    /** Registers the manager's receivers and starts watching its transport. */
    public abstract void register();

    /** Adds a client: a pending release is cancelled, and the first client registers the receivers. */
    public final void registerClient(Object client) {
        synchronized (this.clients) {
            Timer timer = this.releaseTimer;
            if (timer != null) {
                timer.cancel();
                this.releaseTimer = null;
            }
            this.clients.add(client);
            if (!this.registered) {
                this.registered = true;
                register();
            }
        }
    }

    /** Runs once the last client left (tasks.ScheduledTask kind 1): the receivers are given up. */
    public void release() {
        synchronized (this.clients) {
            this.releaseTimer = null;
            if (this.clients.isEmpty()) {
                this.registered = false;
            }
        }
    }
}
