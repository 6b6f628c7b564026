/*
 * Holds a byte array with a name and a value string in final fields; the array reference is stored
 * as passed, not copied.
 */
package com.fennolor.sxfireadyhostsdk;

public final class EncodedRecord {
    public final byte[] bytes;
    public final String name;
    public final String value;

    public EncodedRecord(byte[] bytes, String name, String value) {
        this.bytes = bytes;
        this.name = name;
        this.value = value;
    }
}
