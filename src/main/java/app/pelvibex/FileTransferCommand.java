/*
 * The constructor chooses one of two frame layouts. Variant 0 uses command id 2 with a 10-byte
 * payload: 0x98, then the channel, operation and level bytes. Variant 1 uses command 0x98,
 * operation 2 and a 6-byte payload: the operation byte, a 4-byte channel and a level byte.
 */
package app.pelvibex;

public final class FileTransferCommand extends FrameMessage {
    public final int variant;
    public final int channel;
    public final int level;
    public FileTransferCommand(int operationType, int channel, int level, boolean extended) {
        super(2, operationType, 10, extended);
        this.variant = 0;
        this.channel = channel;
        this.level = level;
    }

    public FileTransferCommand(int channel, int level, boolean extended) {
        super(0x98, 0x2, 6, extended);
        this.variant = 1;
        this.level = level;
        this.channel = channel;
    }

    @Override
    public final byte[] toBytes() {
        return switch (variant) {
            case 0 -> {
                var bytes = super.toBytes();
                // super.headerLength() equals headerLength() here because this class does not
                // override it. off skips past the 0x98 byte.
                var off = super.headerLength() + 1;
                bytes[headerLength()] = (byte)0x98;
                bytes[off]            = (byte)channel;
                bytes[off + 1]        = (byte)operationType;
                bytes[off + 2]        = (byte)level;
                yield bytes;
            }
            default -> {
                var bytes = super.toBytes();
                var off = headerLength() + 1;
                bytes[headerLength()] = (byte)operationType;
                ByteUtils.writeInt(channel, off, bytes, 4);
                bytes[(off + 4)] = (byte)level;
                yield bytes;
            }
        };
    }
}
