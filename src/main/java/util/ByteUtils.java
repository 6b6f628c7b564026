package util;

/**
 * Little-endian numbers and 0x00-terminated strings in the device's byte buffers (the layout
 * RRMetadataStruct and UserProfileStruct read and write).
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /** Reads byteWidth bytes from offset, low byte first. */
    public static long readNumber(byte[] buf, int offset, int byteWidth) {
        long value = 0;
        for (int i = byteWidth - 1; i >= 0; i--) {
            value = (value << 8) | (buf[offset + i] & 0xFF);
        }
        return value;
    }

    /** Writes the low byteWidth bytes of value at offset, low byte first. */
    public static void writeNumber(long value, byte[] buf, int offset, int byteWidth) {
        for (int i = 0; i < byteWidth; i++) {
            buf[offset + i] = (byte) (value & 0xFF);
            value >>= 8;
        }
    }

    /** Reads the string from offset up to its 0x00 terminator or the buffer's end. */
    public static String readCString(byte[] buf, int offset) {
        int end = offset;
        while (end < buf.length && buf[end] != 0) {
            end++;
        }
        return new String(buf, offset, end - offset);
    }

    /** Reads a field of length bytes; the text stops at the first 0x00 inside it. */
    public static String readFixedString(byte[] buf, int offset, int length) {
        int end = offset;
        while (end < offset + length && buf[end] != 0) {
            end++;
        }
        return new String(buf, offset, end - offset);
    }
}
