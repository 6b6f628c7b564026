/*
 * Plain mutable holder of an active flag and a timestamp, without locking.
 */
package com.fennolor.sxfireadyhostsdk;

public final class ThrottleState {

    public boolean active;

    public long timestamp;
}
