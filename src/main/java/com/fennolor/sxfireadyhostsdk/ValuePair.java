package com.fennolor.sxfireadyhostsdk;

/** The id and chunk index of a debug log part as the appdebuglogs endpoint acknowledged it. */
public final class ValuePair {
    public final String logId;
    public final int logIndex;

    public ValuePair(String logId, int logIndex) {
        this.logId = logId;
        this.logIndex = logIndex;
    }
}
