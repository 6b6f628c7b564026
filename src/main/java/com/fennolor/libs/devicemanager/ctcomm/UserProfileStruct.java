/*
 * Packs a user profile of email, description, timestamp, MRRID and headphone ID into a
 * length-prefixed byte block, and parses such a block back. The layout is a 4-byte total size, two
 * zero-terminated strings, an 8-byte timestamp, then two more zero-terminated strings. The
 * constructor turns nulls into empty strings and rejects any profile whose encoded size exceeds
 * USERPROFILE_MAX_SIZE, so every instance, including those built by FromByteBuffer, fits in 512
 * bytes.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

import util.ByteUtils;

@Keep
public class UserProfileStruct {
    public final String UserEmail;
    public final String RRDescription;
    public final long   RRDateTime;
    public final String MRRID;
    public final String HeadphoneID;

    static final public  int USERPROFILE_MAX_SIZE = 512;

    public UserProfileStruct(final String szUserEmail,
                             final String szDscrption,
                             final long   datetime,
                             final String szMRRID,
                             final String szHeadPhoneID) {

        // Nulls become empty strings, so the getBytes calls below and in ToByteBuffer never see
        // null.
        UserEmail    = ((szUserEmail == null) ? "" : szUserEmail);
        RRDescription= ((szDscrption == null) ? "" : szDscrption);
        RRDateTime   = datetime;
        MRRID        = ((szMRRID == null) ? "" : szMRRID);
        HeadphoneID  = ((szHeadPhoneID == null) ? "" : szHeadPhoneID);

        // This is the same sum that ToByteBuffer allocates. For email "a@b" with all other strings
        // empty, it gives 4 + 4 + 1 + 8 + 1 + 1 = 19 bytes.
        int total = 4 + ((UserEmail.getBytes().length + 1) + (RRDescription.getBytes().length + 1) + 8 + (MRRID.getBytes().length + 1) + (HeadphoneID.getBytes().length + 1));
        if (total > USERPROFILE_MAX_SIZE) {
            throw new IllegalArgumentException("User Profile total size exceed 512 bytes");
        }
    }

    public static UserProfileStruct FromByteBuffer(byte[] szBuf, int szOffset) {
        int nOffset = szOffset;
        // A size of zero or less means no profile is stored, and the method returns null. The size
        // is not otherwise checked against the buffer.
        int nSize = (int) ByteUtils.readNumber(szBuf, szOffset,4);
        if (nSize > 0) {
            nOffset+=4;

            String szEmail = ByteUtils.readCString(szBuf, nOffset);
            // Each string runs to its 0x00 terminator, so the offset advances by its encoded
            // length plus one.
            nOffset += szEmail.getBytes().length + 1;

            String szDescription = ByteUtils.readCString(szBuf, nOffset);
            nOffset += szDescription.getBytes().length + 1;

            long datetime = ByteUtils.readNumber(szBuf, nOffset, 8);
            nOffset += 8;

            String szMRRID = ByteUtils.readCString(szBuf, nOffset);
            nOffset += szMRRID.getBytes().length + 1;

            String szHeadphoneID = ByteUtils.readCString(szBuf, nOffset);
            // The last string ends the block, so the offset is not advanced past it.
            return new UserProfileStruct(szEmail, szDescription, datetime, szMRRID, szHeadphoneID);
        }
        return null;
    }

    public byte[] ToByteBuffer() {
        byte[] szBuf_Emails = UserEmail.getBytes();
        byte[] szBuf_Descrption = RRDescription.getBytes();
        byte[] szBuf_MRRID = MRRID.getBytes();
        byte[] szBuf_HeadphoneID = HeadphoneID.getBytes();

        int total = 4 + ((szBuf_Emails.length + 1) + (szBuf_Descrption.length + 1) + 8 + (szBuf_MRRID.length + 1) + (szBuf_HeadphoneID.length + 1));

        byte[] szBuf = new byte[total];
        // From here on, total is reused as the write cursor.
        total = 0;

        // The prefix counts the whole block, the prefix itself included.
        ByteUtils.writeNumber(szBuf.length, szBuf, 0, 4);
        total += 4;

        System.arraycopy(szBuf_Emails, 0, szBuf, total, szBuf_Emails.length);
        total += szBuf_Emails.length;
        // Write 0x00
        szBuf[total] = 0;
        total += 1;

        System.arraycopy(szBuf_Descrption, 0, szBuf, total, szBuf_Descrption.length);
        total += szBuf_Descrption.length;
        // Write 0x00
        szBuf[total] = 0;
        total += 1;

        long datetime = RRDateTime;
        // Writes the timestamp least significant byte first, eight bytes in all. For example,
        // 0x0102 becomes 02 01 00 00 00 00 00 00.
        for (int i=8;i>0;i--)  {
            int x = (int)(datetime & 0xFF);
            datetime >>= 8;
            szBuf[total] = (byte) x;
            total += 1;
        }

        System.arraycopy(szBuf_MRRID, 0, szBuf, total, szBuf_MRRID.length);
        total += szBuf_MRRID.length;
        // Write 0x00
        szBuf[total] = 0;
        total += 1;

        System.arraycopy(szBuf_HeadphoneID, 0, szBuf, total, szBuf_HeadphoneID.length);
        total += szBuf_HeadphoneID.length;
        // Write 0x00
        szBuf[total] = 0;
        total += 1;
        return szBuf;
    }
}
