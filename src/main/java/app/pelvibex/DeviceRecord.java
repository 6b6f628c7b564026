/*
 * A mutable per-device record that creates its DeviceState on demand.
 */
package app.pelvibex;

public final class DeviceRecord {
    public int id;
    public int index;
    public String name;
    public byte[] data;
    public DeviceState state;
    public ChannelConfig settings;
    public EmojiSequence emoji;

    public boolean dirty;
    public boolean ready;
    public boolean locked;
    public boolean hidden;
    /** The device said it uses passthrough for specific commands (its 0xaa/0x02 answer). */
    public boolean passthrough;

    /**
     * Creates an empty DeviceState when none is set, so the first call returns false instead of
     * throwing.
     */
    public final boolean isPrimary() {
        if (state == null) {
            state = new DeviceState();
        }
        return state.primary;
    }

    /**
     * Uses the same on-demand creation as isPrimary.
     */
    public final boolean isConnected() {
        if (state == null) {
            state = new DeviceState();
        }
        return state.connected;
    }
}
