package app.transport;

import app.dallevo.ConnectionListener;

/**
 * Base of the device transports (USB in app.usb, BLE in app.ble2): an identity made of key
 * (device id or address) and names, and the link operations a BaseCtDevice drives.
 */
public abstract class BaseDevice {
    public final String key;
    public String name;
    public final String displayName;
    public final String upCaseName;
    /** The name shown for the device: its own name until the product mapping revises it. */
    public String revisedName;

    public BaseDevice(String key, String name, String displayName) {
        this.key = key;
        this.name = name;
        this.displayName = displayName;
        this.upCaseName = name != null ? name.toUpperCase() : null;
        this.revisedName = name;
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract long getIdleTime();

    public abstract String getInfo();

    public abstract boolean write(byte[] data);

    public abstract void addListener(ConnectionListener listener);

    public abstract void removeListener(ConnectionListener listener);

    public abstract void setReady(boolean enabled);

    public abstract void setZeroLengthPacket(boolean enabled);

    /** Marks the link busy while a transfer runs. */
    public abstract void setBusy(boolean enabled);

    public abstract void setNoop(boolean enabled);

    public abstract boolean isAsync();

    /** The largest packet the link takes; -1 when it sets no limit. */
    public abstract int getMaxPacketSize();

    public String getId() {
        return this.key;
    }

    public String getAddress() {
        return this.key;
    }

    public String getUniqueId() {
        return this.key;
    }

    public boolean isConnected() {
        return isReady();
    }

    public boolean isReady() {
        return isConnected();
    }
}
