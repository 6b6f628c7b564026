/*
 * An immutable pair of an index and an enabled flag.
 */
package app.pelvibex;

public final class SlotState {
    public final int index;
    public final boolean enabled;

    public SlotState(int index, boolean enabled) {
        this.index = index;
        this.enabled = enabled;
    }
}
