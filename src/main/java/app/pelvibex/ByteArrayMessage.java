/*
 * Builds an outgoing frame with operation type 4 that carries a tag byte, a length field and its
 * own copy of a slice of the source array.
 */
package app.pelvibex;

public final class ByteArrayMessage extends FrameMessage{
    public final int length;
    public final byte[] data;
    public final byte tag;

    public ByteArrayMessage(byte tag, byte[] source, int offset, int length, boolean isExtended){
        // The payload is the operation byte, tag, length field and data; for example, length 5
        // unextended gives payload 8, and lengths above 252 push an unextended payload past 255,
        // so the constructor throws.
        super(152, 4, (isExtended ? 4 : 3) + length, isExtended);
        this.tag = tag;
        this.length = length;
        this.data = new byte[length];
        System.arraycopy(source, offset, this.data, 0, length);
    }

    @Override 
    public final byte[] toBytes(){
        byte[] bytes = super.toBytes();
        bytes[headerLength()] = (byte) this.operationType;
        bytes[headerLength() + 1] = this.tag;
        // the length field is two bytes wide in extended frames
        int i = this.extended ? 2 : 1;
        ByteUtils.writeInt(this.length, headerLength() + 2, bytes, i);
        System.arraycopy(this.data, 0, bytes, headerLength() + 2 + i, this.length);
        return bytes;
    }

}
