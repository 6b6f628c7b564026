/*
 * Builds command 0x98, operation 4 frames. The 10-byte payload is the operation byte, a channel
 * byte, then frequency and gain as 4-byte fields at +2 and +6.
 */
package app.pelvibex;

public final class TransferChunkCommand extends FrameMessage {
    public final int channel;
    public final int frequency;
    public final int gain;

    public TransferChunkCommand(int channel, int frequency, int gain, boolean extended) {
        super(0x98, 0x4, 0xa, extended);
        this.channel = channel;
        this.frequency = frequency;
        this.gain = gain;
    }

    @Override
    public final byte[] toBytes() {
        var bytes = super.toBytes();
        bytes[headerLength()] = (byte)operationType;
        bytes[headerLength() + 1] = (byte)channel;
        ByteUtils.writeInt(frequency, headerLength() + 2, bytes, 4);
        ByteUtils.writeInt(gain, headerLength() + 6, bytes, 4);
        return bytes;
    }
}
