package com.fennolor.sxfireadyhostsdk;

/**
 * One debug log upload in progress: the app name and version and the info line sent with every
 * chunk, the log split into chunks, and the index of the chunk being sent.
 */
public final class AppDebugLogState {
    public final Object appName;
    public final Object appVersion;
    public final Object info;
    public final Object chunks;
    public int chunkIndex = 0;

    public AppDebugLogState(String appName, String appVersion, String info, String[] chunks) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.info = info;
        this.chunks = chunks;
    }
}
