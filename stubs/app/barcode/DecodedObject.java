// Stands in for zxing core's package-private DecodedObject (com.google.zxing.oned.rss.expanded.decoders, not reachable): the base of the decoded-value copies BoundedRetryCallback, CharRetryCallback and TextRetryCallback (nothing in the app builds them).
package app.barcode;

public abstract class DecodedObject {
    public final int newPosition;

    public DecodedObject(int newPosition) {
        this.newPosition = newPosition;
    }
}
