package com.fennolor.sxfireadyhostsdk;

/**
 * One channel variant of a head profile: its cache id (profileId), channel layout and sampling
 * rate, the head profile cluster it belongs to and the content key (profileData) needed to use
 * the downloaded or bundled data.
 */
public final class DownloadRequest {
    /** The head profile cluster id. */
    public final String pairingCode;
    public final long timestamp;
    /** The head profile cluster description. */
    public final String keyName;
    public final String profileId;
    public final String channelLayout;
    /** The channel id. */
    public final String serialNumber;
    public final int samplingRate;
    /** The head profile generation. */
    public final int type;
    public final int version;
    /** The product the variant was made for. */
    public final String regionCode;
    public String profileData;
    public boolean encrypted = true;
    public boolean downloadRequired;

    public DownloadRequest(String headProfileClusterId, long date, String description, String profileId,
                           String channelLayout, String channelId, int samplingRate, int genVersion,
                           int mrrGenVersion, String productId) {
        this.pairingCode = headProfileClusterId;
        this.timestamp = date;
        this.keyName = description;
        this.profileId = profileId;
        this.channelLayout = channelLayout;
        this.serialNumber = channelId;
        this.samplingRate = samplingRate;
        this.type = genVersion;
        this.version = mrrGenVersion;
        this.regionCode = productId;
    }
}
