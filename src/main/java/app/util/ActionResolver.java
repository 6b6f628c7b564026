package app.util;

/**
 * Helpers left where enums were compiled to plain ints (1 = first constant, 0 = none).
 */
public final class ActionResolver {
    /**
     * The position of the constant an int value stands for: 1 gives 0, 2 gives 1, 3 gives 2.
     */
    public static int resolve(int value) {
        return value - 1;
    }

    /** The position of the constant an int value stands for (1 gives 0). */
    public static int ordinal(int value) {
        return value - 1;
    }

    public static int toIndex(int value) {
        return value - 1;
    }

    public static int classify(int value) {
        return value - 1;
    }

    public static int resolveCode(int value) {
        return value - 1;
    }

    /** The int values of an enum of count constants: 1 to count. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newStringBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }
}
