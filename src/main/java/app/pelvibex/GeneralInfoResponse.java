/*
 * Parses a general info reply into a maximum payload size, protocol version, flags and a device
 * type, each read from a fixed position in the reply.
 */
package app.pelvibex;

public final class GeneralInfoResponse extends ResponseMessage {
    public final int deviceType;
    public final int flags;
    public final int generalFlags;
    public final int maxPayload;
    public final int protocolVersion;

    public GeneralInfoResponse(byte[] bytes) {
        super(17, bytes, 0);
        byte header = bytes[0];
        this.maxPayload = (int) ByteUtils.readUnsigned(1, bytes, 2);
        // These are signed single bytes, so values from 0x80 up read as negative.
        this.protocolVersion = bytes[3];
        this.flags = bytes[4];
        this.deviceType = (int) ByteUtils.readUnsigned(5, bytes, 2);
        this.generalFlags = bytes[7];
    }

}
