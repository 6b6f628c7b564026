/*
 * Reads a response frame's byte count and copies that many payload bytes, starting after the
 * 3-byte header or 4-byte extended header, into a caller-supplied array.
 */
package app.pelvibex;

public final class BufferResponse extends PacketDispatcher {
    public final byte[] buffer;
    public final int count;

    public BufferResponse(byte[] frame, boolean extended, byte[] target, int targetOffset) {
        super(extended ? 4 : 3);
        int dataStart = extended ? 4 : 3;
        byte first = frame[0];
        byte second = frame[1];
        if (extended) {
            this.count = (int) ByteUtils.readUnsigned(2, frame, 2);
        } else {
            this.count = frame[2] & 0xFF;
        }

        int count = this.count;
        // copy no more than fits into the target buffer
        System.arraycopy(frame, dataStart, target, targetOffset, targetOffset + count > target.length ? target.length - targetOffset : count);
        this.buffer = target;
    }

}
