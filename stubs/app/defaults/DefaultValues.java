// Stands in for a library-internal "no value yet" marker shared by TaggedDelegate kinds without a target.
package app.defaults;

public final class DefaultValues {
    public static final Object EMPTY = new Object();
}
