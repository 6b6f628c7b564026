/*
 * Static byte-array helpers for the packet classes: big- and little-endian integer reads,
 * little-endian writes, in-place reversal, hex dumps, zero checks, fixed-width string reads and
 * sub-array search.
 */
package app.pelvibex;

public abstract class ByteUtils {
   public static final char HEX_DIGITS[] = "0123456789ABCDEF".toCharArray();

   /**
    * Reads the first four bytes big-endian, e.g. {0,0,1,2} gives 258. Fewer than four bytes
    * returns -1, the same result as FF FF FF FF.
    */
   public static int readInt(byte[] array) {
      if (array.length < 4)
         return -1;

      int i = (255 & array[3]) + ((255 & array[2]) << 8) + ((255 & array[1]) << 16) + ((255 & array[0]) << 24);
      return i;
   }

   /**
    * Writes the low `attempts` bytes of value little-endian from offset upward, e.g. 0x0102 with
    * attempts 2 gives 02 01. The caller keeps offset + attempts inside the array.
    */
   public static void writeInt(int value, int offset, byte array[], int attempts) {
      while (attempts > 0) {
         array[offset] = (byte)(value & 255);
         value >>= 8;
         --attempts;
         ++offset;
      }
   }

   /**
    * Reads length bytes little-endian and unsigned, e.g. {0x34, 0x12} gives 0x1234 = 4660. A null
    * array or a range past the end yields 0, and length 8 can set the sign bit of the long.
    */
   public static long readUnsigned(int offset, byte array[], int length) {
      long value = 0L;
      if (array != null && length + offset <= array.length) {
         // The loop walks from the highest byte down, shifting the running value left eight bits
         // before each add.
         for (int i = -1 + (offset + length); i >= offset; --i) {
            value <<= 8;
            int aux;
            // here we start to convert as unsigned
            if ((aux = array[i] & 128) == 128) {
               // the sign bits should be turned off
               aux = 128 | array[i];
               // A negative byte keeps its low seven bits and gets 128 back, so each branch adds
               // array[i] & 0xFF; 0xF0 adds 240, not -16.
               aux &= 127;
               // enable the unsigned bit
               aux |= 128;
            } else {
               aux = array[i];
            }

            value += aux;
         }
      }

      return value;
   }

   /**
    * Swaps mirrored pairs in place; the middle byte of an odd-length array stays put.
    */
   public static void reverse(byte array[]) {
      int i = 0;

      while (i < array.length / 2) {
         byte b = array[-1 + (-i + array.length)];
         array[-1 + (-i + array.length)] = array[i];

         array[i] = b;
          ++i;
      }
   }

   /**
    * Produces uppercase pairs split by single spaces, e.g. {0x0A, 0xFF} gives "0A FF". Each pair
    * is written after a leading space, which the final String drops by starting at index 1.
    */
   public static String toHexString(byte buf[]) {
      int count = buf.length;
      int listLen = 3 * count;
      char chars[] = new char[listLen];

      for (int i = 0; i < count; ++i) {
         byte b = buf[i];
         chars[i * 3] = ' ';
         chars[1 + 3 * i] = HEX_DIGITS[(b & 255) >>> 4];
         chars[2 + 3 * i] = HEX_DIGITS[b & 15];
      }

      // A zero-length input returns the placeholder text Empty string rather than a zero-length
      // result.
      return (listLen == 0) ? new String("Empty string") :  new String(chars, 1, listLen - 1);
   }

   /**
    * Clamps maxlength to the bytes left after offset and drops one trailing zero byte. Decoding
    * uses the platform default charset.
    */
   public static String readString(int offset, byte data[], int maxlength) {
      if (offset + maxlength >= data.length)
         maxlength = data.length - offset;

      if (data[offset + maxlength - 1] == 0)
         --maxlength;

      return new String(data, offset, maxlength);
   }

   public static boolean isZero(byte input[]) {
      // ORs every byte together, so an empty array counts as zero.
      byte value = 0;
      for (byte b : input)
         value |= b;
      return value == 0;
   }


   /**
    * Index of the first length bytes of pattern inside data, or -1. A pattern shorter than
    * length never matches.
    */
   public static int indexOf(byte data[], int length, byte pattern[]) {
      if (data == null || pattern == null || length <= 0 || pattern.length < length) {
         return -1;
      }
      // Start positions stop at data.length - length, so data[i + j] stays in range; a mismatch
      // moves on to the next start.
      outer:
      for (int i = 0; i + length <= data.length; i++) {
         for (int j = 0; j < length; j++) {
            if (data[i + j] != pattern[j]) {
               continue outer;
            }
         }
         return i;
      }
      return -1;
   }
}
