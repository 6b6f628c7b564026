// Stands in for a library-internal value box used by TaggedDelegate.forId (no project code calls it).
package app.codec;

public final class ValueWrapper {
    public final Object value;

    private ValueWrapper(Object value) {
        this.value = value;
    }

    public static ValueWrapper wrap(Object value) {
        return new ValueWrapper(value);
    }
}
