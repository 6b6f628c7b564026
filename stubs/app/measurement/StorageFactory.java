// Stand-in for Play-services measurement (play-services-measurement, not served here): a factory of one storage part.
package app.measurement;

public class StorageFactory {
    public final int kind;

    public StorageFactory(int kind) {
        this.kind = kind;
    }
}
