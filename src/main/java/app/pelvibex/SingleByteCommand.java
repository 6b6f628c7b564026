/*
 * A command id 9, operation 1 frame whose 2-byte payload is the operation byte followed by the low
 * byte of value.
 */
package app.pelvibex;

public final class SingleByteCommand extends InfoCommand {

    public final int value;

    public SingleByteCommand(int value) {
        super(1, 2);
        this.value = value;
    }

    @Override
    public final byte[] toBytes() {
        var bytes = super.toBytes();
        bytes[headerLength()] = (byte)value;
        return bytes;
    }
}
