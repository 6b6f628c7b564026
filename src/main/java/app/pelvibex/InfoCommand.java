/*
 * Base class for command id 9 frames. The operation byte sits at super.headerLength(), and
 * headerLength() reports one more, so subclasses write after it.
 */
package app.pelvibex;

public abstract class InfoCommand extends FrameMessage {

    public InfoCommand(int operationType, int payloadSize) {
        super(9, operationType, payloadSize, false);
    }

    @Override
    public final int headerLength() {
        return super.headerLength() + 1;
    }
    @Override
    public byte[] toBytes() {
        var bytes = super.toBytes();
        bytes[super.headerLength()] = (byte)operationType;
        return bytes;
    }
}
