/*
 * Button actions with the numeric codes that button commands write as two-byte fields.
 */
package app.pelvibex;

public enum ButtonFunction {

    UNDEFINED(0),

    MP3_PLAY_PAUSE(10),
    MP3_PREV_TRACK(11),
    MP3_NEXT_TRACK(12),

    SUPERXFI(30),

    BUTTONMASK(0xffff);

    public final int code;

    private ButtonFunction(int code) {
        this.code = code;
    }

    /**
     * Returns UNDEFINED, never null, when no constant's code matches.
     */
    public static ButtonFunction fromValue(int code) {
        for (var bf : values()) {
            if (bf.code == code) return bf;
        }
        return UNDEFINED;
    }
}
