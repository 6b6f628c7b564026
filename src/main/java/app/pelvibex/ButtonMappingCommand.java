/*
 * Sends operation 8 on command 0x26. Its 3-byte payload is the operation byte followed by the
 * button's 2-byte code.
 */
package app.pelvibex;

public final class ButtonMappingCommand extends OperationCommand {
    public final ButtonFunction button;

    public ButtonMappingCommand(ButtonFunction button) {
        super(8, 3);
        this.button = button;
    }

    @Override
    public final byte[] toBytes() {
        var bytes = super.toBytes();
        ByteUtils.writeInt(button.code, headerLength(), bytes, 2);
        return bytes;
    }
}
