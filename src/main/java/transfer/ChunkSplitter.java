package transfer;

/**
 * Splits a frame that is longer than the transport's packet into 0xDD chunks: each chunk carries
 * a 3-byte header, so size bytes of the frame fit in one chunk and count chunks hold it all.
 */
public final class ChunkSplitter {
    public final Object message;
    public final int size;
    public final int count;

    public ChunkSplitter(app.pelvibex.FrameMessage message, int maxSize) {
        this.message = message;
        this.size = Math.max(1, Math.min(maxSize - 3, 0x7F));
        int total = message.payloadSize + (message.extended ? 4 : 3);
        this.count = (total + this.size - 1) / this.size;
    }
}
