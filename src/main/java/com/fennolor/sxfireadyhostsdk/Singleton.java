/*
 * Holds one shared volatile instance field and always refuses cloning by throwing
 * CloneNotSupportedException.
 */
package com.fennolor.sxfireadyhostsdk;

public final class Singleton {
    public static volatile Singleton instance;

    // Singleton should not be cloneable
    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
