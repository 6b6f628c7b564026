/*
 * Reads and writes big-endian NTP timestamps in a packet byte array, each made of 32 bits of
 * seconds and 32 bits of binary fraction.
 */
package com.fennolor.apps.superxfiplayer.firebase;

public final class NtpPacket
{

    // 2208988800 seconds lie between the NTP epoch (1900) and the Unix epoch (1970)
    public static long readTimestampMillis(int offset, byte[] bytes) {
        // The fraction counts units of 1/2^32 second, so multiplying by 1000 and dividing by
        // 0x100000000 gives milliseconds: 0x80000000 yields 500.
        long seconds = readUInt32(offset, bytes), timestamp =
                (readUInt32(offset + 4, bytes) * 1000) / 0x100000000L;
        return ((seconds - 2208988800L) * 1000) + timestamp;
    }

    public static long readUInt32(int offset, byte[] bytes) {

        int b1 = bytes[offset  ];
        int b2 = bytes[offset + 1];
        int b3 = bytes[offset + 2];
        int b4 = bytes[offset + 3];

        // Each signed byte is mapped to 0–255: 0xFF arrives as -1, and (-1 & 0x7F) + 0x80 gives
        // 255.
        int i1 = ((b1 & 0x80) == 0x80) ? ((b1 & 0x7F) + 0x80) : b1;
        int i2 = ((b2 & 0x80) == 0x80) ? ((b2 & 0x7F) + 0x80) : b2;
        int i3 = ((b3 & 0x80) == 0x80) ? ((b3 & 0x7F) + 0x80) : b3;
        int i4 = ((b4 & 0x80) == 0x80) ? ((b4 & 0x7F) + 0x80) : b4;

        return ((long) i1 << 24) + ((long) i2 << 16) + ((long) i3 << 8) + i4;
    }

    public static void writeTimestamp(byte[] bytes, long timeMillis) {
        long seconds = timeMillis / 1000L, milliseconds = timeMillis - seconds * 1000L;
        seconds += 2208988800L;

        // Seconds fill bytes 40–43 and the fraction bytes 44–46; 500 ms gives fraction 0x80000000,
        // so byte 44 is 0x80 and bytes 45–46 are 0.
        bytes[40] = (byte)(seconds >> 24);
        bytes[41] = (byte)(seconds >> 16);
        bytes[42] = (byte)(seconds >> 8);
        bytes[43] = (byte)(seconds);

        long fraction = milliseconds * 0x100000000L / 1000L;

        bytes[44] = (byte)(fraction >> 24);
        bytes[45] = (byte)(fraction >> 16);
        bytes[46] = (byte)(fraction >> 8);

        // The lowest byte of the fraction is filled with random data
        bytes[47] = (byte)(Math.random() * 255.0);
    }

    public long timeMillis;
}
