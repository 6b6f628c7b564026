/*
 * Copies incoming bytes into a buffer that grows when a single write exceeds its capacity,
 * tracking writePos and the running total in offset; bytes past the buffer's end go to a separate
 * overflow buffer.
 */
package com.fennolor.sxfireadyhostsdk;

public final class StreamBuffer {
    public byte[] buffer;
    public byte[] overflowBuffer;
    public int writePos;
    public int pendingCount;
    public int capacity;
    public int offset;
    public int overflowLength;
    public AudioBufferTrackerRunnable listener;
    public int lockState;

    /**
     * Example: capacity 8, offset 5, writePos 5, len 6: firstCopy is 3, three bytes land at 5..7,
     * writePos wraps to 0, data[3..5] go to overflowBuffer, offset becomes 8 and 3 is returned.
     */
    public static int write(StreamBuffer b, byte[] data, int len) {
        // After a write fills the buffer to its end, offset is set and writePos is back at 0, so
        // later writes are refused with 0.
        if (b.offset != 0 && b.writePos == 0) {
            return 0;
        }
        if (len <= 0) {
            return 0;
        }
        // Growing replaces the buffer without copying old contents and keeps the listener's
        // chunkSize equal to the new capacity.
        if (len > b.capacity) {
            byte[] tmp = new byte[len];
            b.buffer = tmp;
            b.capacity = len;
            AudioBufferTrackerRunnable l = b.listener;
            if (l != null) {
                ((StreamBufferManager) l.mode).chunkSize = len;
            }
        }
        int srcPos;
        int firstCopy = len;
        if (len > b.capacity - b.offset) {
            // Data beyond the remaining space is kept in a separate overflow buffer.
            firstCopy = b.capacity - b.offset;
            b.overflowLength = len - firstCopy;
            b.overflowBuffer = new byte[b.overflowLength];
            srcPos = 0;
            len = firstCopy;
        } else {
            srcPos = 0;
        }
        while (len > 0) {
            int toWrite = Math.min(len, b.capacity - b.writePos);
            System.arraycopy(data, srcPos, b.buffer, b.writePos, toWrite);
            srcPos += toWrite;
            b.writePos += toWrite;
            len -= toWrite;
            if (b.writePos >= b.capacity) {
                b.writePos = 0;
                if (b.overflowBuffer != null) {
                    System.arraycopy(data, srcPos, b.overflowBuffer, 0, b.overflowLength);
                }
                len = 0;
            }
        }
        b.offset += srcPos;
        return srcPos;
    }
}
