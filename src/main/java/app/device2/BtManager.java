package app.device2;

/**
 * The kind of a downloaded animation file, named by the extension its cache file gets.
 */
public enum BtManager {
    JSON(".json"),
    ZIP(".zip"),
    GZIP(".gz");

    public final String suffix;

    BtManager(String suffix) {
        this.suffix = suffix;
    }
}
