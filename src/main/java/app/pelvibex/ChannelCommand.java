/*
 * The constructor chooses one of two frame layouts and records the choice in variant. Variant 0
 * uses command 0x77 with a caller-given operation. Variant 1 uses command 0x98, operation 5 and a
 * five-byte payload that carries the channel.
 */
package app.pelvibex;

public final class ChannelCommand extends FrameMessage {
    public final int variant;
    public int value;

    public ChannelCommand(int operationType, int payloadSize) {
        super(0x77, operationType, payloadSize, false);
        this.variant = 0;
        this.value = 0;
    }

    public ChannelCommand(int channel, boolean extended) {
        super(0x98, 0x5, 0x5, extended);
        this.variant = 1;
        this.value = channel;
    }

    @Override
    public final byte[] toBytes() {
        return switch (variant) {
            case 0 -> {
                var bytesA = super.toBytes();
                bytesA[headerLength()] = (byte)operationType;
                // Only operation 3 carries value. Other operations send just the operation byte.
                // value is mutable and starts at 0, so callers set it before toBytes.
                if (operationType == 3) {
                    // The bytes are built most significant first, so 0x01020304 gives 01 02 03 04
                    // before ByteUtils.reverse is applied.
                    var channelBytes = new byte[] {
                        (byte)(value >>> 24),
                        (byte)(value >>> 16),
                        (byte)(value >>> 8),
                        (byte)value
                    };

                    ByteUtils.reverse(channelBytes);
                    System.arraycopy(channelBytes, 0, bytesA, headerLength() + 1, channelBytes.length);
                }
                yield bytesA;
            }
            default -> {
                var bytesA = super.toBytes();
                bytesA[headerLength()] = (byte)operationType;

                // The five payload bytes are the operation byte followed by the channel written as
                // a 4-byte field.
                ByteUtils.writeInt(value, headerLength() + 1, bytesA, 4);
                yield bytesA;
            }
        };
    }
}
