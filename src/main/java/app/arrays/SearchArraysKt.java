/*
 * Binary search over the first size elements of an ascending int or long array, returning the
 * matching index or, when absent, the bitwise complement of the insertion point; also holds shared
 * zero-length arrays.
 */
package app.arrays;

import kotlin.jvm.internal.Intrinsics;

public abstract class SearchArraysKt {
    public static final int[] EMPTY_INT_ARRAY = new int[0];
    public static final long[] EMPTY_LONG_ARRAY = new long[0];
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    /**
     * Only indices 0 to size - 1 are read, so size must not exceed array.length; with duplicates,
     * any matching index may be returned.
     */
    public static final int binarySearchInt(int size, int value, int[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        int low = 0;
        int high = size - 1;
        while(low <= high) {
            // Addition binds before >>>, so this is (low + high) >>> 1; the unsigned shift keeps
            // the midpoint correct even if the sum overflows int.
            int mid = low + high >>> 1;
            int midValue = array[mid];
            if(midValue < value) {
                low = mid + 1;
            }
            else if(midValue > value) {
                high = mid - 1;
            }
            else {
                return mid;
            }
        }
        // Not found: ~low equals -(low + 1), always negative; e.g. 5 in [1, 3, 7] ends with low 2
        // and returns -3.
        return ~low;
    }

    public static final int binarySearchLong(long[] array, int size, long value) {
        Intrinsics.checkNotNullParameter(array, "array");
        int low = 0;
        int high = size - 1;
        while(low <= high) {
            int mid = low + high >>> 1;
            long midValue = array[mid];
            if(midValue < value) {
                low = mid + 1;
            }
            else if(midValue > value) {
                high = mid - 1;
            }
            else {
                return mid;
            }
        }
        return ~low;
    }
}
