package app.ble;

/**
 * The mode-specific tail of the device's info dump (bytes from 24 on) for the modes that carry a
 * single status byte: kind 1 is the data status of mode 3, kind 0 the status flag of mode 5.
 */
public final class DataPacket {
    public final int kind;
    public final byte value;

    public DataPacket(int kind, byte[] data) {
        this.kind = kind;
        this.value = data[24];
    }
}
