package app.image;

import android.os.Bundle;

import java.util.Iterator;
import java.util.List;

/**
 * Small text and bundle builders shared by the log lines and analytics events, and the names of
 * the device's data transfer types and results (kept as ints).
 */
public final class MessageFormatter {
    private MessageFormatter() {
    }

    // ---- "prefix" + value ----

    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    public static String format(int value, String prefix) {
        return prefix + value;
    }

    public static String appendValue(int value, String prefix) {
        return prefix + value;
    }

    public static String formatValue(int value, String prefix) {
        return prefix + value;
    }

    /** The byte as an unsigned number. */
    public static String format(byte value, boolean unsigned) {
        return String.valueOf(unsigned ? value & 0xFF : value);
    }

    // ---- builders started with three parts ----

    public static StringBuilder concat(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    public static StringBuilder format(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    public static StringBuilder builderOf(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    public static StringBuilder format(String first, int value, String third) {
        return new StringBuilder(first).append(value).append(third);
    }

    public static StringBuilder newBuilder(String first, int value, String third) {
        return new StringBuilder(first).append(value).append(third);
    }

    /** A builder holding the prefix; owner is the object the prefix belongs to. */
    public static StringBuilder startBuilder(Object owner, String prefix) {
        return new StringBuilder(prefix);
    }

    public static StringBuilder buildPrefix(Object owner, String prefix) {
        return new StringBuilder(prefix);
    }

    // ---- prefix + a + separator + b ----

    public static String format(String prefix, int first, int second, String separator) {
        return prefix + first + separator + second;
    }

    public static String concatPair(String prefix, int first, int second, String separator) {
        return prefix + first + separator + second;
    }

    public static String join(String prefix, int first, int second, String separator) {
        return prefix + first + separator + second;
    }

    // ---- bundles of one text value ----

    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static Bundle createBundle(String key, String value) {
        return bundleOf(key, value);
    }

    public static Bundle buildBundle(String key, String value) {
        return bundleOf(key, value);
    }

    // ---- lists ----

    /** The element offset places from the end: 1 is the last one. */
    public static <T> T getLast(int offset, List<T> list) {
        return list.get(list.size() - offset);
    }

    public static Object selectPacket(int offset, List<?> list) {
        return list.get(list.size() - offset);
    }

    /** The error for a list that was expected to be empty. */
    public static IllegalArgumentException unexpectedElement(Iterator<?> iterator) {
        return new IllegalArgumentException("Expected no element, found: " + iterator.next());
    }

    // ---- data transfer types and results (1-based kinds) ----

    /** The kind of a transfer's data type; types travel as their kind. */
    public static int toDataTypeId(int dataType, boolean checked) {
        return dataType;
    }

    public static int getDataType(int dataType, boolean checked) {
        return dataType;
    }

    public static int encodeType(int dataType, boolean checked) {
        return dataType;
    }

    public static String dataTypeName(int dataType) {
        switch (dataType) {
            case 1:
                return "FIRMWARE";
            case 2:
                return "RR_PROFILE";
            case 3:
                return "RR_PROFILE_STORE_ONLY";
            case 4:
                return "RR_METADATA";
            case 5:
                return "HP_COMP";
            case 6:
                return "USER_PROFILE";
            case 7:
                return "UNKNOWN";
            default:
                return "null";
        }
    }

    /** A transfer result kind as text; the kinds carry no names here, so the number is shown. */
    public static String resultName(int result) {
        return String.valueOf(result);
    }
}
