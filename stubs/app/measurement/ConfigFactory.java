// Stand-in for Play-services measurement (play-services-measurement, not served here): a factory of one config part.
package app.measurement;

public class ConfigFactory {
    public final int kind;

    public ConfigFactory(int kind) {
        this.kind = kind;
    }
}
