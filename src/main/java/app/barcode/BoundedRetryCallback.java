/*
 * Holds a retry count and two bounds. Each bound must lie in 0 to 10 inclusive, so 11 or -1 makes
 * the constructor throw the shared FormatException.
 */
package app.barcode;

import com.google.zxing.FormatException;

public final class BoundedRetryCallback extends DecodedObject {
    public final int lowerBound;
    public final int upperBound;

    public BoundedRetryCallback(int retryCount, int lowerBound, int upperBound) throws FormatException {
        super(retryCount);
        if (lowerBound < 0 || lowerBound > 10 || upperBound < 0 || upperBound > 10) {
            throw FormatException.getFormatInstance();
        }
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }
}
