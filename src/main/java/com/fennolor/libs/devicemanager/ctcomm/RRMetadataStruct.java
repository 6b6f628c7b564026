/*
 * Holds a metadata record made of an id, a channel format, a timestamp and an encrypted content
 * key. A record can be built directly or parsed from a fixed-layout byte block. A parsed record
 * carries only the id and channel format, so its timestamp is 0 and its key is null.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

import util.ByteUtils;

@Keep
public class RRMetadataStruct {
    public final String mID;
    public final String mChannelFormat;
    public final String mEncryptedContentKey;
    public final long   mTimestamp;

    public RRMetadataStruct(final String id, final String channelFormat) {
        mID = id;
        mChannelFormat = channelFormat;

        mTimestamp = 0L;
        mEncryptedContentKey = null;
    }

    public RRMetadataStruct(final String id, final String channelFormat, final long timestamp, final String szEnc) {
        mID = id;
        mChannelFormat = channelFormat;

        mTimestamp = timestamp;
        mEncryptedContentKey = szEnc;
    }

    // Every field is read from the buffer, but only the id and channel format are kept.
    public static RRMetadataStruct FromByteBuffer(byte[] szBuf, int szOffset) {
        // The block spans 120 bytes from szOffset (4 + 4 + 32 + 8 + 8 + 64). Each field sits at a
        // fixed position, whatever its contents.
        int nOffset = szOffset;

        ByteUtils.readCString(szBuf, nOffset);
        // The offset advances a fixed 4 bytes here, not the length of the string just read.
        nOffset += 4;

        ByteUtils.readNumber(szBuf, nOffset,4);
        nOffset += 4;

        String id = ByteUtils.readFixedString(szBuf, nOffset, 32);
        nOffset += 32;

        String channelFormat = ByteUtils.readFixedString(szBuf, nOffset, 8);
        nOffset += 8;

        ByteUtils.readNumber(szBuf, nOffset, 8);
        nOffset += 8;

        ByteUtils.readFixedString(szBuf, nOffset, 64);

        return new RRMetadataStruct(id, channelFormat);
    }
}
