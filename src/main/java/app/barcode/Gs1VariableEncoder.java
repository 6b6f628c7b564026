/*
 * Adds a variable field to the GTIN output. One value is read from the buffer, and subclasses
 * split it into an indicator, appended first, and a serial, appended zero-padded to six digits.
 */
package app.barcode;

import app.bits.BitBuffer;

public abstract class Gs1VariableEncoder extends Gs1Encoder {
    public abstract void appendIndicator(int value, StringBuilder sb);

    public abstract int extractSerial(int value);

    public final void appendVariableField(StringBuilder sb, int position, int bitCount) {
        int value = android.support.v4.media.session.l_2.s(position, bitCount, (BitBuffer) ((android.support.v4.media.session.l_2) this.fieldDecoder).b);
        appendIndicator(value, sb);
        int extractSerial = extractSerial(value);
        // Pad the serial with leading zeros
        int divisor = 100000;
        // Each divisor the serial falls short of adds one zero. For serial 1234, the divisors
        // 100000 and 10000 each add a zero, giving "001234". Serial 0 gives "000000".
        for (int digit = 0; digit < 5; digit++) {
            if (extractSerial / divisor == 0) {
                sb.append('0');
            }
            divisor /= 10;
        }
        sb.append(extractSerial);
    }

    public Gs1VariableEncoder(BitBuffer bits) {
        super(bits);
    }
}
