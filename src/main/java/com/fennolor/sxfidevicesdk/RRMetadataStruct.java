/*
 * Carries the ID and channel format of a metadata record. The public constructor leaves the
 * timestamp at 0 and the key null.
 */
package com.fennolor.sxfidevicesdk;

import androidx.annotation.Keep;

@Keep
public class RRMetadataStruct {
    public final String mID;
    public final String mChannelFormat;
    private final String mEncryptedContentKey;
    private final long mTimestamp;

    public RRMetadataStruct(String ID, String channelFormat) {
        this.mID = ID;
        this.mChannelFormat = channelFormat;
        this.mTimestamp = 0;
        this.mEncryptedContentKey = null;
    }

    private RRMetadataStruct(
            String ID, String channelFormat,
            long timestamp, String encryptedContentKey
    ) {
        this.mID = ID;
        this.mChannelFormat = channelFormat;
        this.mTimestamp = timestamp;
        this.mEncryptedContentKey = encryptedContentKey;
    }

    /**
     * Reads fields in order at pos, pos+4, pos+8 (a 32-byte ID), pos+40 (an 8-byte format), pos+48
     * and pos+56 (64 bytes), spanning 120 bytes in all. Only the ID and format reach the returned
     * object.
     */
    public static RRMetadataStruct FromByteBuffer(byte[] buffer, int pos) {
        y2.a_2.i(buffer, pos);
        pos += 4;
        y2.a_2.g(buffer, pos, 4);
        pos += 4;
        String mID = y2.a_2.q(buffer, pos, 32);
        pos += 32;
        String mChannelFormat = y2.a_2.q(buffer, pos, 8);
        pos += 8;
        y2.a_2.g(buffer, pos, 8);
        pos += 8;
        y2.a_2.q(buffer, pos, 64);

        return new RRMetadataStruct(mID, mChannelFormat);
    }
}
