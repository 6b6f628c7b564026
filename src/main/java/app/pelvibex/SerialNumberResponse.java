/*
 * Parses a reply whose bytes 1 to 4 hold the serial number and whose remaining bytes are kept as
 * data.
 */
package app.pelvibex;

public final class SerialNumberResponse extends ResponseMessage {
    public final byte[] data;
    public final int serialNumber;

    public SerialNumberResponse(byte[] bytes) {
        super(1, bytes, 0);
        byte header = bytes[0];
        byte[] serialBytes = new byte[4];
        System.arraycopy(bytes, 1, serialBytes, 0, 4);
        this.serialNumber = (int) ByteUtils.readUnsigned(0, serialBytes, 4);
        // A 5-byte reply gives empty data; shorter input already fails at the copy above.
        int length = bytes.length - 5;
        this.data = new byte[length];
        System.arraycopy(bytes, 5, this.data, 0, length);
    }

}
