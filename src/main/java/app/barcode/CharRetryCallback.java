/*
 * Pairs one character with the retry count given to DecodedObject.
 */
package app.barcode;

public final class CharRetryCallback extends DecodedObject {
    public final char symbol;

    public CharRetryCallback(char c, int retryCount) {
        super(retryCount);
        this.symbol = c;
    }
}
