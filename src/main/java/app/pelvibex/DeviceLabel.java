/*
 * Four-character labels, the width that ConfigCommand operation 12 copies.
 */
package app.pelvibex;

public enum DeviceLabel {

    HEADPHONE("SHP "),
    SPEAKER("SSPK"),
    INPERSON_MIC("SMIC"),
    MUSIC_CALL("SMC ");

    public final String label;

    private DeviceLabel(String label) {
        this.label = label;
    }
}
