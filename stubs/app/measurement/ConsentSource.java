// Stand-in for Play-services measurement (play-services-measurement, not served here): where a consent setting came from, with its one-character code.
package app.measurement;

public enum ConsentSource {
    UNSET('0'), MANIFEST('3'), INITIALIZATION('4'), API('5'), TCF('7');

    public final char code;

    ConsentSource(char code) {
        this.code = code;
    }
}
