/*
 * Immutable record of one query's ten arguments. The lists are held by reference, not copied, so
 * any later change the caller makes to them shows up when the query is repeated.
 */
package com.fennolor.sxfireadyhostsdk;

import java.util.List;

/**
 * The arguments of a master head profile query (HeadProfileManager.getMasterHeadProfileData),
 * kept while the master profile downloads so the query can be repeated with them.
 */
public final class ProfileCallback {
    public final HeadProfileManager requester;
    public final String userId;
    public final SXFIUserInfo accessToken;
    public final SXFIHeadProfileInfo productId;
    public final List deviceType;
    public final List profileVersion;
    public final int offset;
    public final int limit;
    public final String forceRefresh;
    public final OnDevicesListener listener;

    public ProfileCallback(HeadProfileManager requester, String gmsId, SXFIUserInfo userInfo, SXFIHeadProfileInfo headProfile,
                           List sampleRates, List channelIds, int headProfileGen, int genVersion, String productId,
                           OnDevicesListener listener) {
        // Each field takes the argument in the same position even where the names differ: gmsId
        // goes to userId, sampleRates to deviceType, headProfileGen to offset and productId to
        // forceRefresh.
        this.requester = requester;
        this.userId = gmsId;
        this.accessToken = userInfo;
        this.productId = headProfile;
        this.deviceType = sampleRates;
        this.profileVersion = channelIds;
        this.offset = headProfileGen;
        this.limit = genVersion;
        this.forceRefresh = productId;
        this.listener = listener;
    }
}
