/*
 * Output targets with the value that ConfigCommand operation 34 writes as a byte.
 */
package app.pelvibex;

public enum OutputDevice {

    HEADPHONE(0),
    SPEAKER(1),
    USB_HOST(2);

    public final int value;

    private OutputDevice(int value) {
        this.value = value;
    }

    /**
     * Returns null for unknown values, unlike ButtonFunction.fromValue.
     */
    public static OutputDevice fromValue(int value) {
        for (var d : values()) {
            if (d.value == value) return d;
        }
        return null;
    }
}
