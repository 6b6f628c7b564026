/*
 * flags keeps the low five bits of byte 9, and sequence is the little-endian pair at bytes 10–11.
 * The words at bytes 1 and 5 are read but not stored.
 */
package app.pelvibex;

public final class ReportPacket extends ResponseMessage {
   public final byte flags;
   public final int sequence;

   public ReportPacket(byte data[]) {
      super(data);
      byte first = data[0];
      long firstWord = ByteUtils.readUnsigned(1, data, 4);
      long secondWord = ByteUtils.readUnsigned(5, data, 4);
      this.flags = (byte)(data[9] & 31);
      this.sequence = (int)ByteUtils.readUnsigned(10, data, 2);
   }
}
