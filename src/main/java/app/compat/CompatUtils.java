package app.compat;

/**
 * Helpers for the repeat modes, which are plain ints: 1 DISABLE, 2 LOOP_TRACK, 3 LOOP_LIST.
 */
public final class CompatUtils {
    /**
     * The repeat modes in cycle order; count is how many there are (3).
     */
    public static int[] getRepeatCycle(int count) {
        int[] modes = new int[count];
        for (int i = 0; i < count; i++) {
            modes[i] = i + 1;
        }
        return modes;
    }

    /**
     * Position of a repeat mode in the cycle: 1 gives 0, 2 gives 1, 3 gives 2.
     */
    public static int indexOfRepeat(int repeatMode) {
        return repeatMode - 1;
    }
}
