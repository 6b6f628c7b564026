package app.ble;

/**
 * The mode-specific tail of the device's info dump (bytes from 24 on) for the general modes: a
 * status byte, then the mode's value.
 */
public final class ModePacket {
    public final byte status;
    public final byte value;

    public ModePacket(byte[] data) {
        this.status = data[24];
        this.value = data[25];
    }
}
