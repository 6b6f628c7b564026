/*
 * Builds a frame with operation type 6 whose 3-byte payload is the operation byte followed by the
 * two given bytes; when extended, these land at indexes 4 to 6 of a 7-byte array.
 */
package app.pelvibex;

public final class TwoByteMessage extends FrameMessage{
    public final byte first;
    public final byte second;

    public TwoByteMessage(byte first, byte second, boolean isExtended){
        super(152, 6, 3, isExtended);
        this.first = first;
        this.second = second;
    }

    @Override
    public final byte[] toBytes(){
        byte[] bytes = super.toBytes();
        bytes[headerLength()] = (byte) this.operationType;
        bytes[headerLength() + 1] = this.first;
        bytes[headerLength() + 2] = this.second;
        return bytes;
    }

}
