/*
 * Decodes a buffer whose size must be exactly 84, and throws NoMatchException.INSTANCE for any
 * other size. The output is the GTIN read from position 8, then a 20-bit variable field at 48,
 * then a 16-bit date at 68 labelled with applicationIdentifier.
 */
package app.barcode;

import app.bits.BitBuffer;
import app.errors.NoMatchException;

public final class Gs1VariableMeasureEncoder extends Gs1VariableEncoder {
    public final String applicationIdentifier;
    public final String prefix;

    public Gs1VariableMeasureEncoder(BitBuffer bits, String prefix, String applicationIdentifier) {
        super(bits);
        this.applicationIdentifier = applicationIdentifier;
        this.prefix = prefix;
    }

    @Override // app.barcode.DeviceManager
    public final String encode() throws NoMatchException {
        if (((BitBuffer) this.bits).size != 84) {
            throw NoMatchException.INSTANCE;
        }
        StringBuilder sb = new StringBuilder();
        appendGtinPrefix(8, sb);
        appendVariableField(sb, 48, 20);
        int date = android.support.v4.media.session.l_2.s(68, 16, (BitBuffer) ((android.support.v4.media.session.l_2) this.fieldDecoder).b);
        // 38400 means no date; otherwise the value packs year, month and day as two-digit fields
        if (date != 38400) {
            sb.append('(');
            sb.append(this.applicationIdentifier);
            sb.append(')');
            // For example, date 1234 gives day 1234 % 32 = 18, monthsTotal 38, month 38 % 12 + 1 =
            // 3 and year 3, which is appended as "030318".
            int day = date % 32;
            int monthsTotal = date / 32;
            int month = (monthsTotal % 12) + 1;
            int year = monthsTotal / 12;
            if (year / 10 == 0) {
                sb.append('0');
            }
            sb.append(year);
            if (month / 10 == 0) {
                sb.append('0');
            }
            sb.append(month);
            if (day / 10 == 0) {
                sb.append('0');
            }
            sb.append(day);
        }
        return sb.toString();
    }

    @Override // app.barcode.Gs1VariableEncoder
    public final void appendIndicator(int value, StringBuilder sb) {
        // With prefix "310" and value 312345, this writes "(3103)". extractSerial then yields
        // 12345, which is padded to "012345".
        sb.append('(');
        sb.append(this.prefix);
        sb.append(value / 100000);
        sb.append(')');
    }

    @Override // app.barcode.Gs1VariableEncoder
    public final int extractSerial(int value) {
        return value % 100000;
    }
}
