package com.fennolor.sxfidevicesdk;

import androidx.annotation.Keep;

import y2.ByteReader;

@Keep
public class UserProfileStruct {
	public final String UserEmail;             // Null-terminated string
	public final String RRDescription;         // Null-terminated string
	public final long   RRDateTime;
	public final String MRRID;                 // Null-terminated string
	public final String HeadphoneID;           // Null-terminated string

	private final static int USERPROFILE_MAX_SIZE = 512;

	public UserProfileStruct(String UserEmail, String RRDescription, long RRDateTime, String MRRID, String HeadphoneID) {
		// Null fields become empty strings, so each one still serializes as a lone 0 terminator.
		if (UserEmail == null)
			UserEmail = "";
		if (RRDescription == null)
			RRDescription = "";
		if (MRRID == null)
			MRRID = "";
		if (HeadphoneID == null)
			HeadphoneID = "";

		this.UserEmail = UserEmail;
		this.RRDescription = RRDescription;
		this.RRDateTime = RRDateTime;
		this.MRRID = MRRID;
		this.HeadphoneID = HeadphoneID;

		// The size is counted in encoded bytes: 4 length bytes, 8 time bytes, and each
		// string plus its terminator. All-empty strings give 4+1+1+8+1+1 = 16.
		int TotalSize = 4 + (UserEmail.getBytes().length + 1) + (RRDescription.getBytes().length + 1) + 8 + (MRRID.getBytes().length + 1) + (HeadphoneID.getBytes().length + 1);
		if (TotalSize > USERPROFILE_MAX_SIZE) {
			throw new IllegalArgumentException("User Profile total size exceed " + USERPROFILE_MAX_SIZE + " bytes");
		}
	}

	public byte[] ToByteBuffer() {
		byte[] bytesUserEmail = UserEmail.getBytes();
		byte[] bytesRRDescription = RRDescription.getBytes();
		byte[] bytesMRRID = MRRID.getBytes();
		byte[] bytesHeadphoneID = HeadphoneID.getBytes();

		// The prefix counts the whole buffer, including its own 4 bytes.
		int ArraySize = 4 + bytesUserEmail.length + 1 + bytesRRDescription.length + 1 + 8 + bytesMRRID.length + 1 + bytesHeadphoneID.length + 1;
		byte[] buf = new byte[ArraySize];
		byte[] tmp = null;

		// Format of buf:
		// 4 bytes, length of buf (little-endian)
		// X bytes, Null-terminated string
		// X bytes, Null-terminated string
		// 8 bytes, RRDateTime (little-endian)
		// X bytes, Null-terminated string
		// X bytes, Null-terminated string

		// Write total buffer length to buf
		int offset = 0;
		int int_val = 0;
		int val = ArraySize;
		int ByteWidth = 4;
		int ByteBase = 1 << 8;
		// Least significant byte first, so 16 is written as 10 00 00 00.
		for (int i = ByteWidth; i > 0; --i) {
			int_val = (val % ByteBase);
			buf[offset] = (byte)(int_val & 0xFF);
			offset++;
			val = val / ByteBase;
		}

		// Write UserEmail String to buf
		tmp = bytesUserEmail;
		System.arraycopy(tmp, 0, buf, offset, tmp.length);
		offset += tmp.length;
		buf[offset] = 0;
		offset++;

		// Write RRDescription String to buf
		tmp = bytesRRDescription;
		System.arraycopy(tmp, 0, buf, offset, tmp.length);
		offset += tmp.length;
		buf[offset] = 0;
		offset++;

		// Write RRDateTime long to buf
		long long_val = 0;
		long rr_val = RRDateTime;
		ByteWidth = 8;
		// Eight bytes, low byte first. The arithmetic shift keeps negative times at full 8-byte
		// width.
		for (int i = ByteWidth; i > 0; --i) {
			long_val = (rr_val & 0xFF);
			buf[offset] = (byte)long_val;
			offset++;
			rr_val = rr_val >> 8;
		}

		// Write MRRID String to buf
		tmp = bytesMRRID;
		System.arraycopy(tmp, 0, buf, offset, tmp.length);
		offset += tmp.length;
		buf[offset] = 0;
		offset++;

		// Write HeadphoneID String to buf
		tmp = bytesHeadphoneID;
		System.arraycopy(tmp, 0, buf, offset, tmp.length);
		offset += tmp.length;
		// The final terminator fills the last slot, so offset is not advanced.
		buf[offset] = 0;

		return buf;
	}

	public static UserProfileStruct FromByteBuffer(byte[] buffer, int offset) {
		// Format of buf:
		// 4 bytes, length of buf (little-endian)
		// X bytes, Null-terminated string
		// X bytes, Null-terminated string
		// 8 bytes, RRDateTime (little-endian)
		// X bytes, Null-terminated string
		// X bytes, Null-terminated string

		UserProfileStruct userprofile = null;

		// Read total buffer length from buf
		int size = (int)ByteReader.readNumber(buffer, offset, 4);
		// The length prefix is read from offset. A non-positive value yields
		// null.
		if (size > 0) {
			String UserEmail = "";
			String RRDescription = "";
			long RRDateTime = 0;
			String MRRID = "";
			String HeadphoneID = "";

			offset += 4;
			// Read UserEmail String from buf
			UserEmail = ByteReader.readString(buffer, offset);
			// Skip the encoded bytes up to and including the terminator.
			offset = skipString(buffer, offset);

			// Read RRDescription String from buf
			RRDescription = ByteReader.readString(buffer, offset);
			offset = skipString(buffer, offset);

			// Read RRDateTime long from buf
			RRDateTime = ByteReader.readNumber(buffer, offset, 8);
			offset += 8;

			// Read MRRID String from buf
			MRRID = ByteReader.readString(buffer, offset);
			offset = skipString(buffer, offset);

			// Read HeadphoneID String from buf
			HeadphoneID = ByteReader.readString(buffer, offset);

			// The constructor reapplies the 512 limit and may throw IllegalArgumentException.
			userprofile = new UserProfileStruct(UserEmail, RRDescription, RRDateTime, MRRID, HeadphoneID);
		}

		return userprofile;
	}

	private static int skipString(byte[] buffer, int offset) {
		while (buffer[offset] != 0)
			offset++;
		return offset + 1;
	}
}
