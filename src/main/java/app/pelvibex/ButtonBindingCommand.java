/*
 * Sends operation 7 on command 0x26 through OperationCommand, whose subtype 3 places the operation
 * byte before headerLength().
 */
package app.pelvibex;

public final class ButtonBindingCommand extends OperationCommand {
    public final ButtonFunction button;
    public final PressState mode;

    public ButtonBindingCommand(ButtonFunction button, PressState mode) {
        super(7, 5);
        this.button = button;
        this.mode = mode;
    }

    @Override
    public final byte[] toBytes() {
        var bytes = super.toBytes();
        // The payload of 5 is the operation byte plus two 2-byte fields: the button code here,
        // then the press mode at headerLength() + 2.
        ByteUtils.writeInt(button.code, headerLength(), bytes, 2);
        ByteUtils.writeInt(mode.code, headerLength() + 2, bytes, 2);
        return bytes;
    }
}
