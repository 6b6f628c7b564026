/*
 * Builds a frame with operation type 9 whose 6-byte payload is the operation byte, a flag byte and
 * a 4-byte value; unextended, the value fills bytes 5 to 8 of a 9-byte array.
 */
package app.pelvibex;

public final class IntValueMessage extends FrameMessage{
    public final byte flag;
    public final int value;

    public IntValueMessage(byte flag, int value, boolean isExtended){
        super(152, 9, 6, isExtended);
        this.flag = flag;
        this.value = value;
    }

    @Override
    public final byte[] toBytes(){
        byte[] bytes = super.toBytes();
        bytes[headerLength()] = (byte) this.operationType;
        bytes[headerLength() + 1] = this.flag;
        ByteUtils.writeInt(this.value, headerLength() + 2, bytes, 4);
        return bytes;
    }

}
