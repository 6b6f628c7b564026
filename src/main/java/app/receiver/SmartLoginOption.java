/*
 * Smart login options, each with a distinct bit value of 0, 1 or 2.
 */
package app.receiver;

import java.util.EnumSet;

/**
 * Smart login options, each with its bit value.
 */
public enum SmartLoginOption {
    None(0x0L),
    Enabled(0x1L),
    RequireConfirm(0x2L);

    public static final EnumSet<SmartLoginOption> allOptions;

    private SmartLoginOption(final long bit) {
        this.bit = bit;
    }

    public final long bit;

    static {
        // Built once the constants exist, holding all three.
        EnumSet options = EnumSet.allOf(SmartLoginOption.class);
        allOptions = options;
    }
}
