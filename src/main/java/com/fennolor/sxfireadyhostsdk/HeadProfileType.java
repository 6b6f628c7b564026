/*
 * Three profile kinds, each holding one process-wide, writable rank that starts at -1.
 */
package com.fennolor.sxfireadyhostsdk;

public enum HeadProfileType {
    MASTER_HEAD_PROFILE,
    HEAD_PROFILE,
    HEADPHONE;

    public int rank = -1;
}
