/*
 * mask is byte 1, startValue is the bitwise complement of the little-endian word at bytes 2–5, and
 * endValue is the word at 6–9. A word past the end reads as 0, so startValue becomes -1 and
 * endValue 0.
 */
package app.pelvibex;

public final class ControlPacket extends ResponseMessage {
   public final byte mask;
   public final int startValue;
   public final int endValue;

   public ControlPacket(byte data[]) {
      super(data);
      byte first = data[0];
      this.mask = data[1];
      this.startValue = (int)(~ByteUtils.readUnsigned(2, data, 4));
      this.endValue = (int)ByteUtils.readUnsigned(6, data, 4);
   }
}
