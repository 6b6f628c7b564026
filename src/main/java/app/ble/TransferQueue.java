package app.ble;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Starts open and empty, with maxSize and chunkSize both 20; owner is fixed at construction.
 */
public final class TransferQueue {
    public final ReentrantLock lock = new ReentrantLock();
    public final ArrayList<byte[]> queue = new ArrayList<byte[]>();
    public byte[] buffer = null;
    public int readPos = 0;
    public int writePos = 0;
    public int maxSize = 20;
    public boolean closed = false;
    public int chunkSize = 20;
    public final com.bumptech.glide.f owner;

    public TransferQueue(com.bumptech.glide.f reading) {
        queue.clear();
        this.owner = reading;
    }
}
