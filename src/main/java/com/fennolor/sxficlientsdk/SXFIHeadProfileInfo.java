package com.fennolor.sxficlientsdk;

import android.util.Log;

import androidx.annotation.Keep;

import n.AppRuntime;
import n.CharTable;
import n.ProfileGenCache;

/**
 * This defines vital information about SXFI HeadProfile information.
 */
@Keep
public class SXFIHeadProfileInfo {
    public static final String TAG = "SXFIHeadProfileInfo";
    public final String mID;
    public final String mDesc;
    public final long mDate;
    public long mLastUpdatedAt;
    public String mGen;
    public int mFormatVer;
    public int mTypeSupport;
    public final long mMRRVer;

    /**
     * Profile generation 1
     */
    public static final String PROFILE_GEN_1 = "1";
    /**
     * Profile generation 2
     */
    public static final String PROFILE_GEN_2 = "2";
    /**
     * Profile generation 3
     */
    public static final String PROFILE_GEN_3 = "3";
    /**
     * Profile generation 2P
     */
    public static final String PROFILE_GEN_2P = "2P";

    /**
     * Copies ID, description, date, last-updated time, generation and MRR version. Format version
     * and type support are not copied and start at 0.
     */
    public SXFIHeadProfileInfo(SXFIHeadProfileInfo mrr) {
        this(mrr.getID(), mrr.getDescription(), mrr.getDate(), mrr.getLastUpdatedAt(),
                mrr.getProfileGen(), mrr.getMRRVer());
    }

    /**
     * Defaults to last-updated time 0, generation PROFILE_GEN_1 and MRR version 0.
     */
    public SXFIHeadProfileInfo(String ID, String desc, long date) {
        this(ID, desc, date, 0, PROFILE_GEN_1, 0);
    }

    public SXFIHeadProfileInfo(String ID, String desc, long date, long lastUpdatedAt, String gen) {
        this(ID, desc, date, lastUpdatedAt, gen, 0);
    }

    public SXFIHeadProfileInfo(String ID, String desc, long date, long lastUpdatedAt, String gen,
            long mrrVer) {
        mID = ID;
        mDesc = desc;
        mDate = date;
        mLastUpdatedAt = lastUpdatedAt;
        mGen = gen;
        mMRRVer = mrrVer;
    }

    /**
     * Factory method to create a SXFIHeadProfileInfo.
     * Only allowed inside the player app; otherwise this API returns NULL.
     *
     * @param ID            The ID of the head profile.
     * @param desc          Brief description of the head profile.
     * @param date          In Unix time, the date of the head profile.
     * @param lastUpdatedAt In Unix time, the date the head profile was last updated.
     * @param gen           The profile generation of this profile.
     * {@link #PROFILE_GEN_1}
     * {@link #PROFILE_GEN_2}
     * {@link #PROFILE_GEN_3}
     * {@link #PROFILE_GEN_2P}
     * @return A SXFIHeadProfileInfo object or NULL.
     */
    public static SXFIHeadProfileInfo createHeadProfile(
            String ID, String desc, long date, long lastUpdatedAt, String gen) {
        // Creation is allowed only when the running app's package name matches exactly. Otherwise
        // an error is logged and null is returned, so callers must handle null.
        if (AppRuntime.getInstance().context.getPackageName()
                .equals("com.fennolor.apps.superxfiplayer")) {
            ProfileGenCache profileGenCache = ProfileGenCache.getInstance();
            // Remember the generation of the first profile created for this ID
            if (!profileGenCache.profileGens.containsKey(ID)) {
                // The first generation seen for an ID stays in the cache. A later call with a
                // different gen for the same ID does not overwrite it, though the returned object
                // still carries the new gen.
                profileGenCache.profileGens.put(ID, gen);
            }
            return new SXFIHeadProfileInfo(ID, desc, date, lastUpdatedAt, gen);
        } else {
            Log.e(TAG, "createHeadProfile> unable to create head profile, " +
                    "restricted access.");
            return null;
        }
    }

    /**
     * Overides Object's equals() for comparing two SXFIHeadProfileInfo
     *
     * @param obj Another object for comparison
     * @return true if both objects are equal. Otherwise, false.
     */
    @Override
    public boolean equals(Object obj) {
        // Two profiles are equal when their IDs match ignoring case and their dates are equal.
        // Description, generation and last-updated time are ignored. A null argument gives false.
        if (obj instanceof SXFIHeadProfileInfo) {
            SXFIHeadProfileInfo mrr = (SXFIHeadProfileInfo)obj;
            if (mID.equalsIgnoreCase(mrr.getID())) {
                if (mDate == mrr.getDate()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Hash code consistent with equals(): based on the case-insensitive ID and the date.
     */
    @Override
    public int hashCode() {
        int h = 0;
        if (mID != null) {
            for (int i = 0; i < mID.length(); i++) {
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(mID.charAt(i)));
            }
        }
        return 31 * h + (int) (mDate ^ (mDate >>> 32));
    }

    /**
     * The date of the head profile in Unix time.
     */
    public long getDate() {
        return mDate;
    }

    /**
     * Returns the description of the head profile
     */
    public String getDescription() {
        return mDesc;
    }

    /**
     * Returns the head profile's format version.
     */
    public int getFormatVer() {
        return mFormatVer;
    }

    /**
     * Returns the head profile ID derived from the ID and the last update time.
     */
    public String getHeadProfileID() {
        // Hashes the ID followed by the last-updated time, e.g. ID "abc" updated at 1700 hashes
        // "abc1700". The result changes whenever updateLastUpdatedAt is called.
        return CharTable.hashString(mID + mLastUpdatedAt);
    }

    /**
     * Returns the ID of the head profile.
     */
    public String getID() {
        return mID;
    }

    /**
     * The date of the head profile was last updated in Unix time.
     */
    public long getLastUpdatedAt() {
        return mLastUpdatedAt;
    }

    /**
     * Returns the MRR version.
     */
    public long getMRRVer() {
        return mMRRVer;
    }

    /**
     * Returns the generation number of this HRTF profile
     */
    public String getProfileGen() {
        return mGen;
    }

    /**
     * Returns the supported type.
     */
    public int getTypeSupport() {
        return mTypeSupport;
    }

    /**
     * Sets the format version.
     */
    public void setFormatVer(int formatVer) {
        mFormatVer = formatVer;
    }

    /**
     * Sets the supported type.
     */
    public void setTypeSupport(int typeSupport) {
        mTypeSupport = typeSupport;
    }

    @Override
    public String toString() {
        // The ID is not included in this text.
        return "HeadProfile Desc: " + mDesc + " Date: " + mDate;
    }

    /**
     * Updates the 'last updated at' timestamp information
     *
     * @param lastUpdatedAt Last modified to be set, in unix time.
     */
    public void updateLastUpdatedAt(long lastUpdatedAt) {
        mLastUpdatedAt = lastUpdatedAt;
    }

    /**
     * Updates the profile's generation
     *
     * @param strNewGen The profile generation
     */
    public void updateProfileGen(String strNewGen) {
        mGen = strNewGen;
    }
}
