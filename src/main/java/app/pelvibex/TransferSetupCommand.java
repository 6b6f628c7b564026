/*
 * Builds command 0x98, operation 2 frames whose payload is 11 bytes, or 12 when extended.
 */
package app.pelvibex;

public final class TransferSetupCommand extends FrameMessage {
    public final int startHz;
    public final int stopHz;
    public final int step;
    public final int count;

    public TransferSetupCommand(boolean extended, int startHz, int stopHz, int step, int count) {
        // The size is operation 1 + start 4 + stop 4 + step 1 = 10, plus a count field of 1 byte,
        // or 2 bytes when extended.
        super(0x98, 0x2, ((extended ? 2 : 1) + 10), extended);
        this.startHz = startHz;
        this.stopHz = stopHz;
        this.step = step;
        this.count = count;
    }

    @Override
    public final byte[] toBytes() {
        var bytes = super.toBytes();
        int off0 = headerLength();


        bytes[off0] = (byte)operationType;
        ByteUtils.writeInt(startHz, off0 + 1, bytes, 4);
        ByteUtils.writeInt(stopHz, off0 + 5, bytes, 4);
        bytes[off0 + 9] = (byte)step;
        // Extended frames widen count to two bytes, so counts above 255 need the extended form.
        ByteUtils.writeInt(count, off0 + 10, bytes, extended ? 2 : 1);


        return bytes;
    }
}
