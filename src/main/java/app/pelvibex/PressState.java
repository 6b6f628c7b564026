/*
 * Press modes whose codes ButtonBindingCommand writes as a two-byte field.
 */
package app.pelvibex;

public enum PressState {

    OFF(0),
    ON_OR_PRESSED(1),
    DOUBLE_PRESSED(2);

    public final int code;

    private PressState(int code) {
        this.code = code;
    }
}
