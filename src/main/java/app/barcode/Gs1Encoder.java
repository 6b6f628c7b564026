/*
 * Writes the "(01)" element into a builder: the identifier, a fixed leading 9, four three-digit
 * groups taken from the field decoder's bit buffer, and a mod-10 check digit. Subclasses call
 * appendGtinPrefix with the bit position of the first group.
 */
package app.barcode;

import app.bits.BitBuffer;

public abstract class Gs1Encoder extends DeviceManager {
    public final void appendGtinPrefix(int position, StringBuilder sb) {
        sb.append("(01)");
        // The start index is taken before the '9' is added, so the check digit covers the 9 plus
        // the twelve group digits.
        int length = sb.length();
        sb.append('9');
        appendCheckDigit(sb, position, length);
    }

    public final void appendCheckDigit(StringBuilder sb, int position, int start) {
        // Four three-digit groups, then the mod-10 check digit over the 13 digits from start
        for (int group = 0; group < 4; group++) {
            int value = android.support.v4.media.session.l_2.s((group * 10) + position, 10, (BitBuffer) ((android.support.v4.media.session.l_2) this.fieldDecoder).b);
            // Values below 100 are zero-padded to three digits, e.g. 42 becomes "042" and 7
            // becomes "007".
            if (value / 100 == 0) {
                sb.append('0');
            }
            if (value / 10 == 0) {
                sb.append('0');
            }
            sb.append(value);
        }
        int sum = 0;
        for (int digitIndex = 0; digitIndex < 13; digitIndex++) {
            int digit = sb.charAt(start + digitIndex) - '0';
            if ((digitIndex & 1) == 0) {
                digit *= 3;
            }
            sum += digit;
        }
        // Digits at even offsets count three times. For example, a sum of 57 gives 10 - 7 = 3, and
        // a sum of 60 gives 10, which becomes 0.
        int checkDigit = 10 - (sum % 10);
        if (checkDigit == 10) {
            checkDigit = 0;
        }
        sb.append(checkDigit);
    }

    public Gs1Encoder(BitBuffer bits) {
        super(bits);
    }
}
