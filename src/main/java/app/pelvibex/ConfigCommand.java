/*
 * Builds frames with command id 111 (0x6f). The payload starts with the operation byte, followed
 * by one operation-specific value taken from the public fields. Which field is read depends only
 * on operationType, so callers fill just the field that operation uses and the others may stay
 * null. Operation numbers line up with 0x6f subcodes in CommandCode; for example, 34 is 0x22,
 * SET_ACTIVE_AUDIO_OUTPUT_CONFIG.
 */
package app.pelvibex;

import java.util.ArrayList;

public final class ConfigCommand extends FrameMessage {
    public boolean flag;
    public OutputDevice device;
    public int volume;
    public ArrayList<String> names;
    public String label;
    public byte mode;
    public byte[] bytes;
    public byte[] data;

    public ConfigCommand(int operationType, int payloadSize) {
        super(111, operationType, payloadSize, false);
    }

    @Override
    public final byte[] toBytes() {
        var bytes = super.toBytes();

        int op0 = this.operationType;
        bytes[this.headerLength()] = (byte)op0;


        {
            switch (op0) {

                case 2 -> {
                    // always fails with a NullPointerException
                    throw null;
                }

                case 4 -> {
                    bytes[this.headerLength() + 1] = 0;
                }

                case 7 -> {
                    // always fails with a NullPointerException
                    throw null;
                }

                case 10 -> {
                    bytes[this.headerLength() + 1] = this.mode;
                }

                case 11 -> {
                    // The count byte is the low byte of the list size. Each name's first 10
                    // encoded bytes follow at headerLength() + 2 + i * 10, so three names sit at
                    // +2, +12 and +22 and need a payload of at least 32. A name that encodes to
                    // fewer than 10 bytes makes arraycopy throw IndexOutOfBoundsException.
                    bytes[this.headerLength() + 1] = (byte)this.names.size();
                    for (int i = 0; i < this.names.size(); i++) {
                        System.arraycopy(this.names.get(i).getBytes(), 0, bytes, i * 10 + (this.headerLength() + 2), 10);
                    }
                }

                case 12 -> {
                    // Copies exactly four bytes of the label, which is the length of each
                    // DeviceLabel string, such as "SSPK".
                    System.arraycopy(this.label.getBytes(), 0, bytes, this.headerLength() + 1, 4);
                }

                case 17 -> {
                    bytes[this.headerLength() + 1] = 0;
                }

                case 18 -> {
                    bytes[this.headerLength() + 1] = 0;
                    // always fails with a NullPointerException
                    throw null;
                }

                case 20 -> {
                    // always fails with a NullPointerException
                    throw null;
                }

                case 21 -> {
                    // always fails with a NullPointerException
                    throw null;
                }

                case 23 -> {
                    System.arraycopy(this.data, 0, bytes, this.headerLength() + 1, 34);
                }

                case 25 -> {
                    bytes[this.headerLength() + 1] = flag ? (byte)1 : (byte)0;
                }

                case 27 -> {
                    bytes[this.headerLength() + 1] = (byte)this.volume;
                }

                case 31 -> {
                    // this.bytes is the field, and the unqualified bytes is the local frame buffer
                    // it is copied into.
                    System.arraycopy(this.bytes, 0, bytes, this.headerLength() + 1, 4);
                }

                case 34 -> {
                    bytes[this.headerLength() + 1] = (byte)this.device.value;
                }

                default -> {}
            }
        }
        return bytes;
    }

}
