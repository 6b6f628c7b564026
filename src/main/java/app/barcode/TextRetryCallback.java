/*
 * Carries text and a retry count. hasCount is true only when the three-argument constructor
 * supplied a count; otherwise count stays 0.
 */
package app.barcode;

public final class TextRetryCallback extends DecodedObject {
    public final int count;
    public final boolean hasCount;
    public final String text;

    public TextRetryCallback(int retryCount, String str) {
        super(retryCount);
        this.text = str;
        this.hasCount = false;
        this.count = 0;
    }

    public TextRetryCallback(String str, int retryCount, int count) {
        super(retryCount);
        this.hasCount = true;
        this.count = count;
        this.text = str;
    }
}
