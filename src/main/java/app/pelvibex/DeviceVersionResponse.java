/*
 * Parses a device version reply into hardware, firmware, build and status values.
 */
package app.pelvibex;

public final class DeviceVersionResponse extends ResponseMessage {
    public final int buildNumber;
    public final int firmwareVersion;
    public final int hardwareVersion;
    public final int status;

    public DeviceVersionResponse(byte[] bytes) {
        super(8, bytes, 0);
        byte header = bytes[0];
        // Fields taken straight from single bytes stay signed, so values of 0x80 and above read as
        // negative.
        this.hardwareVersion = bytes[1];
        this.firmwareVersion = (int) ByteUtils.readUnsigned(2, bytes, 4);
        this.buildNumber = bytes[6];
        this.status = bytes[7];
    }

}
