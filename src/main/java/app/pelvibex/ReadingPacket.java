/*
 * level is byte 2 read unsigned, and limit is the little-endian word at bytes 7–10, which reads as
 * 0 in a shorter frame. Byte 1 goes through MessageFormatter.format, whose result is not kept.
 */
package app.pelvibex;

import app.image.MessageFormatter;

public final class ReadingPacket extends PacketDispatcher {
   public final int level;
   public final int limit;

   public ReadingPacket(byte[] data) {
      super(152, data, 7);
      byte first = data[0];
      MessageFormatter.format(data[1], true);
      this.level = (int)data[2] & 255;
      ByteUtils.readUnsigned(3, data, 4);
      long limitValue = ByteUtils.readUnsigned(7, data, 4);
      this.limit = (int)limitValue;
      long trailing = ByteUtils.readUnsigned(7, data, 1);
   }
}
