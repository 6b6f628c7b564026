/*
 * Decodes an index from bytes 1–2 and an offset starting at byte 3, whose width depends on the
 * index.
 */
package app.pelvibex;

public final class ExtendedPacket extends ResponseMessage {
   public final int index;
   public final long offset;

   public ExtendedPacket(int length, byte data[]) {
      super(length, data, 1);
      this.index = (int)ByteUtils.readUnsigned(1, data, 2);

      long unsigned;
      // Index 65535 switches the offset to an eight-byte field; any other index reads two bytes. A
      // field past the end reads as 0.
      unsigned = index == 65535 ?
          ByteUtils.readUnsigned(3, data, 8) :
          ByteUtils.readUnsigned(3, data, 2);

      this.offset = unsigned;
   }
}
