package com.fennolor.sxfireadyhostsdk;

import java.util.HashMap;

/**
 * The track's stream buffers, one per OpenAL-style buffer index: each is created on first use with
 * the chunk size, and the filled ones wait in filledBuffers for the engine. Bytes that did not fit
 * the last buffer wait in pendingBytes.
 */
public final class StreamBufferManager {
    public final Object owner;
    public final int bufferCount;
    public final StreamBuffer[] streamBuffers;
    public HashMap<Integer, StreamBuffer> filledBuffers = new HashMap<>();
    public int chunkSize;
    public Object pendingBytes;

    public StreamBufferManager(SXFIAudioMgr owner, int bufferCount) {
        this.owner = owner;
        this.bufferCount = bufferCount;
        this.streamBuffers = new StreamBuffer[bufferCount];
    }

    /** Drops every buffered byte; the buffers are created again on the next write. */
    public static void reset(StreamBufferManager manager) {
        if (manager == null) {
            return;
        }
        manager.filledBuffers.clear();
        manager.pendingBytes = null;
        for (int i = 0; i < manager.streamBuffers.length; i++) {
            manager.streamBuffers[i] = null;
        }
    }
}
