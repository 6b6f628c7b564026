/*
 * Serializes equalizer band gains into a frame with command id 0x12. The payload is one count
 * byte, then six bytes per band: the band's control code, high byte first, and its float value in
 * little-endian order.
 */
package app.pelvibex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class BandGainCommand extends FrameMessage {
    public final GraphicEqSetting[] bands;
    public final int count;

    public BandGainCommand(GraphicEqSetting[] bands, int count) {
        // The payload size passed to the base comes from bands.length, not count. For example, 4
        // bands give 4 * 6 + 1 = 25 bytes even if only 2 of them are written.
        super(0x12, -1, bands.length * 6 + 1, false);
        if (bands.length < count)
            throw new IllegalArgumentException("invalid argument, array size should be >= arrayLength!");
        // count goes into a single count byte, so 255 is the largest value allowed.
        if (count > 255)
            throw new IllegalArgumentException("invalid argument, array too large!");

        this.bands = bands;
        this.count = count;
    }

    @Override
    public final byte[] toBytes() {
        var bytes = super.toBytes();
        bytes[this.headerLength()] = (byte)this.count;

        int i = 0;
        while (i < this.count) {
            // Band i starts at headerLength() + 1 + i * 6, so band 1 fills offsets +7 to +12. A
            // value of 1.0f (bits 0x3F800000) lands as 00 00 80 3F in that band's last four bytes.
            bytes[this.headerLength() + 1        + i * 6] = (byte)((bands[i].control.code & 0xff00) >> 8);
            bytes[this.headerLength() + 1 + 1    + i * 6] = (byte)(bands[i].control.code & 0xff);
            bytes[this.headerLength() + 1 + 2    + i * 6] = (byte)ByteBuffer.allocate(Float.BYTES).order(ByteOrder.LITTLE_ENDIAN).putFloat(bands[i].value).array()[0];
            bytes[this.headerLength() + 1 + 3    + i * 6] = (byte)ByteBuffer.allocate(Float.BYTES).order(ByteOrder.LITTLE_ENDIAN).putFloat(bands[i].value).array()[1];
            bytes[this.headerLength() + 1 + 4    + i * 6] = (byte)ByteBuffer.allocate(Float.BYTES).order(ByteOrder.LITTLE_ENDIAN).putFloat(bands[i].value).array()[2];
            bytes[this.headerLength() + 1 + 5    + i * 6] = (byte)ByteBuffer.allocate(Float.BYTES).order(ByteOrder.LITTLE_ENDIAN).putFloat(bands[i].value).array()[3];
            i += 1;
        }

        return bytes;
    }
}
