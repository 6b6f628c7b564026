/*
 * Decodes a frame of at least 15 bytes, since byte 14 is read. count is the little-endian word at
 * bytes 1–4 and mode is byte 13; the other fields are read and dropped.
 */
package app.pelvibex;

public final class ConfigPacket extends PacketDispatcher {
   public final int count;

   public final byte mode;

   public ConfigPacket(byte[] data) {
      super(15);
      byte first = data[0];
      long countValue = ByteUtils.readUnsigned(1, data, 4);
      this.count = (int)countValue;
      ByteUtils.readUnsigned(5, data, 4);
      ByteUtils.readUnsigned(9, data, 4);
      this.mode = data[13];
      byte last = data[14];
   }
}
