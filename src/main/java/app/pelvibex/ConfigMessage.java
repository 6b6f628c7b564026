/*
 * Builds a frame with operation type 3 and a fixed 22-byte payload whose fields sit at fixed
 * offsets after the header.
 */
package app.pelvibex;

public final class ConfigMessage extends FrameMessage{
    public final int address;
    public final int count;
    public final int offset;
    public final byte mode;
    public final byte option;
    public final int timeout;

    public ConfigMessage(int address, int offset, int count, byte mode, byte option, int timeout, boolean isExtended){
        super(152, 3, 22, isExtended);
        this.address = address;  // 4バイト
        this.offset = offset;    // 4バイト
        this.count = count;      // 4バイト
        this.mode = mode;        // 1バイト
        this.option = option;    // 1バイト
        this.timeout = timeout;  // 2バイト
    }


    @Override
    public final byte[] toBytes(){
        byte[] bytes = super.toBytes();
        bytes[headerLength()] = (byte) this.operationType;
        ByteUtils.writeInt(this.address, headerLength() + 1, bytes, 4);
        ByteUtils.writeInt(this.offset, headerLength() + 5, bytes, 4);
        ByteUtils.writeInt(this.count, headerLength() + 9, bytes, 4);
        bytes[headerLength() + 13] = (byte) this.mode;
        bytes[headerLength() + 14] = (byte) this.option;
        ByteUtils.writeInt(this.timeout, headerLength() + 15, bytes, 2);
        // Offsets 17 and 18 to 21 hold a constant 1 and count again. The operation byte plus 12 +
        // 1 + 1 + 2 + 1 + 4 field bytes totals the 22 passed to the constructor, so changing any
        // field width means changing that size too.
        bytes[headerLength() + 17] = (byte) 1;
        ByteUtils.writeInt(this.count, headerLength() + 18, bytes, 4);
        return bytes;
    }
}
