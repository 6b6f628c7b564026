package app.dallevo;

import app.pelvibex.CommandCode;

import java.util.ArrayList;
import java.util.zip.CRC32;

/**
 * One data transfer (firmware, head profile, headphone data, user profile) with its progress:
 * the bytes, their CRC32, and the slot bookkeeping the 0x98 file transfer moves through.
 */
public final class ChecksumBlob {
    private static int nextId = 1;

    public final int type;
    public final byte[] data;
    public final int id;
    public int transferId;
    public int dataType;
    public int crc;
    public int finalLength;
    public int numBlocks;
    /** The command the transfer stands at (start, send, complete, shift window). */
    public CommandCode commandCode;
    public int resultCode;
    public int status;
    public int phase;
    public boolean finished;
    public int resumeOffset;
    public int startIndex;
    /** Slots the device holds (its setup reply's sent count, then one per slot sent), acknowledged, and in the file (its packet count). */
    public int sentSlots;
    public int ackedSlots;
    public int totalSlots;
    public int batchSize = 1;
    public int slotIndex;
    public int pendingSlots;
    public int padding;
    public int slotCount;
    public int bytesSent;
    public int segmentSize;
    public int pendingPackets;
    public int maxBytes;
    public int retries = 10;
    public final ArrayList<Double> sendTimes = new ArrayList<>();

    public ChecksumBlob(int type, byte[] data) {
        synchronized (ChecksumBlob.class) {
            this.id = nextId++;
        }
        this.transferId = this.id;
        this.type = type;
        this.dataType = type;
        this.data = data;
        int length = data != null ? data.length : 0;
        this.finalLength = length;
        if (data != null) {
            CRC32 crc32 = new CRC32();
            crc32.update(data);
            this.crc = (int) crc32.getValue();
        }
    }
}
