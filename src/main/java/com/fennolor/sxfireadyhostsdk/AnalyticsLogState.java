package com.fennolor.sxfireadyhostsdk;

/**
 * The arguments of the last headphone compensation load, kept so the data can be parsed again for
 * another sampling rate.
 */
public final class AnalyticsLogState {
    public final Object profileId;
    public final Object keyName;
    public final Object keyIv;
    public final Object keyData;
    public final int sampleRate;

    public AnalyticsLogState(String profileId, String keyName, String keyIv, String keyData, int sampleRate) {
        this.profileId = profileId;
        this.keyName = keyName;
        this.keyIv = keyIv;
        this.keyData = keyData;
        this.sampleRate = sampleRate;
    }
}
