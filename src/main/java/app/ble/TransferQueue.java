/*
 * Holds the shared state for chunked sending: a lock-guarded queue of byte arrays and the array in
 * progress with its position and remaining count. A pending chunk size and an mtuChanged flag are
 * held apart from the active chunkSize.
 */
package app.ble;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Starts empty, with pendingChunkSize and chunkSize both 20; sendCallback is fixed at construction.
 */
public final class TransferQueue {
    public final ReentrantLock lock = new ReentrantLock();
    public final ArrayList<byte[]> queue = new ArrayList<byte[]>();
    public byte[] current = null;
    public int position = 0;
    public int remaining = 0;
    public int pendingChunkSize = 20;
    public boolean mtuChanged = false;
    public int chunkSize = 20;
    public final SendCallback sendCallback;

    public TransferQueue(SendCallback reading) {
        queue.clear();
        this.sendCallback = reading;
    }
}
