/*
 * Plain mutable device status fields with no behavior; all start at Java defaults.
 */
package app.pelvibex;

public final class DeviceState {
    public boolean connected;
    public int volume;
    public boolean primary;
    public int level;
    public byte[] credential;
    public int mode;
    public int offset;
    public boolean muted;
    public int length;
}
