/*
 * Holds a three-part firmware version; the fields are public and final, and each getter returns
 * its field unchanged, with no parsing or comparison here.
 */
package app.firmware;

/**
 * A device firmware version as major.minor.build.
 */
public final class FirmwareVersion {
    public final int major;
    public final int minor;
    public final int build;

    public FirmwareVersion(int major, int minor, int build) {
        this.major = major;
        this.minor = minor;
        this.build = build;
    }

    public int getMajor() {
        return this.major;
    }

    public int getMinor() {
        return this.minor;
    }

    public int getBuild() {
        return this.build;
    }
}
