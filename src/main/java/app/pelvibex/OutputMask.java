/*
 * Single-bit output flags that combine by OR. For example, HEADPHONE | BT_OUT is 0x14, and
 * LINE_OUT_MIRRORED needs a ninth bit.
 */
package app.pelvibex;

public enum OutputMask {

    LINE_OUT(0x01),
    POWER_AMPLIFIER_OUT(0x02),
    HEADPHONE(0x04),
    RCA_OUT(0x08),
    BT_OUT(0x10),
    USB_HOST_OUTPUT(0x20),
    SPDIF_OUTPUT(0x40),
    HEADPHONE_MIRRORED(0x80),
    LINE_OUT_MIRRORED(0x100);

    public final int mask;

    private OutputMask(int mask) {
        this.mask = mask;
    }
}
