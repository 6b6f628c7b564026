/*
 * Byte 2 sizes entries as unsigned, byte 3 gives type as signed, and two-byte little-endian
 * pointers follow from offset 4.
 */
package app.pelvibex;

import app.device.model.TypedWrapper;

public final class EntriesPacket extends ResponseMessage {
   public final TypedWrapper[] entries;
   public final int type;

   public EntriesPacket(int length, byte data[]) {
      super(length, data, 1);
      byte first = data[0];
      byte second = data[1];
      byte count = data[2];
      this.type = (int)data[3];
      // Reads the smaller of the pointers that fit in length and the entry count; the remaining
      // slots stay null. For example, length 10 gives 3 pointers, and with a count of 5,
      // entries[3] and entries[4] stay null.
      int pointerCount = (length - 4) / 2;
      entries = new TypedWrapper[count & 255];

      for(int i = 0; i < pointerCount && i < this.entries.length; ++i) {
         // getting pointers in two bytes width
         int pointer = (int) ByteUtils.readUnsigned(4 + 2 * i, data, 2);
         // create entry for pointer
         this.entries[i] = new TypedWrapper(pointer);
      }
   }
}
