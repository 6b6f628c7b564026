/*
 * Builds its text by passing a fresh builder and the argument 5 to the field decoder's k method,
 * and returns whatever string that call produces.
 */
package app.barcode;

import app.bits.BitBuffer;
import app.errors.BadFormatException;
import app.errors.NoMatchException;

public final class Gs1SimpleEncoder extends DeviceManager {
    @Override // app.barcode.DeviceManager
    public final String encode() throws BadFormatException, NoMatchException {
        StringBuilder sb = new StringBuilder();
        return ((android.support.v4.media.session.l_2) this.fieldDecoder).k(5, sb);
    }

    public Gs1SimpleEncoder(BitBuffer bits) {
        super(bits);
    }
}
