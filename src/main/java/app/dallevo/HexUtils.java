/*
 * Turns bytes into uppercase hex pairs separated by single spaces; e.g. {0x0A, (byte) 0xFF} fills
 * " 0A FF" and returns "0A FF", while an empty array returns the text "Empty string".
 */
package app.dallevo;

public abstract class HexUtils {
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] data) {
        int length = data.length;
        int totalChars = length * 3;
        char[] buffer = new char[totalChars];
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF maps negative bytes to 0–255, so 0xFF indexes "F" twice instead of
            // going negative.
            int v = data[i] & 0xFF;
            int offset = i * 3;
            buffer[offset] = ' ';
            buffer[offset + 1] = HEX_DIGITS[v >>> 4];
            buffer[offset + 2] = HEX_DIGITS[v & 0x0F];
        }
        // Skip the leading separator space
        return totalChars == 0 ? new String("Empty string") : new String(buffer, 1, totalChars - 1);
    }
}
