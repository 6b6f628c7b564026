/*
 * Builds command 0x72 frames. The operation byte is always written, and the payload byte follows
 * only for operation 2, which is the set subcode in CommandCode.
 */
package app.pelvibex;

public final class MultiPacketEnableCommand extends FrameMessage {

    public byte payload;

    public MultiPacketEnableCommand(int operationType, int payloadSize) {
        super(0x72, operationType, payloadSize, false);
    }

    @Override
    public final byte[] toBytes() {
        var bytes = super.toBytes();
        bytes[headerLength()]     = (byte)operationType;
        if (operationType == 2)
            bytes[headerLength() + 1] = this.payload;
        return bytes;
    }
}
