package app.ble;

/**
 * The mode-specific tail of the device's info dump (bytes from 24 on) for mode 4: the state, a
 * flag byte, then the state's value.
 */
public final class StatePacket {
    public final byte state;
    public final byte flag;
    public final int value;

    public StatePacket(byte[] data) {
        this.state = data[24];
        this.flag = data[25];
        this.value = data[26] & 0xff;
    }
}
