package app.barcode;

import app.errors.BadFormatException;

public final class BoundedRetryCallback extends RetryingCallback {
    public final int lowerBound;
    public final int upperBound;

    public BoundedRetryCallback(int retryCount, int lowerBound, int upperBound) throws BadFormatException {
        super(retryCount);
        // Each bound must be within 0 to 10. Their order against each other is not checked.
        if (lowerBound < 0 || lowerBound > 10 || upperBound < 0 || upperBound > 10) {
            throw BadFormatException.getInstance();
        }
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }
}
