package app.bluetooth;

/**
 * The device names (upper case) a listener of the profile holder wants to hear of; null names
 * accept every device.
 */
public final class ServiceUuidFilter {
    public final String[] names;

    public ServiceUuidFilter(String[] names) {
        this.names = names;
    }

    public final boolean accepts(BtDevice device) {
        if (this.names == null) {
            return true;
        }
        String name = device.upCaseName;
        if (name == null) {
            return false;
        }
        for (String wanted : this.names) {
            if (wanted != null && name.startsWith(wanted)) {
                return true;
            }
        }
        return false;
    }
}
