/*
 * width and height are two-byte little-endian values at bytes 1–2 and 3–4; a field past the end
 * reads as 0.
 */
package app.pelvibex;

public final class PairPacket extends ResponseMessage {
   public final int width;
   public final int height;

   public PairPacket(int length, byte data[]) {
      super(length, data, 1);
      this.width = (int)ByteUtils.readUnsigned(1, data, 2);
      this.height = (int)ByteUtils.readUnsigned(3, data, 2);
   }
}
