package com.fennolor.sxfireadyhostsdk;

import androidx.annotation.Keep;

/**
 * Container for head profile information.
 */
@Keep
public class SXFIHeadProfileInfo {
    private static final String TAG = "SXFIHeadProfileInfo";
    private final String mID;
    private final String mDesc;
    private final long mDate;
    /**
     * Only the last-updated time and generation can change. Changing the time changes
     * getHeadProfileID() but not equals().
     */
    private long mLastUpdatedAt;
    private String mGen;
    private final long mMRRVer;

    public SXFIHeadProfileInfo(String id, String description, long date) {
        // Defaults are last-updated 0, generation PROFILE_GEN_1 and MRR version 0.
        this(id, description, date, 0, SXFIHeadProfileInfo.PROFILE_GEN_1);
    }

    public SXFIHeadProfileInfo(String id, String description, long date, long updatedAt, String gen) {
        this(id, description, date, updatedAt, gen, 0);
    }

    public SXFIHeadProfileInfo(String id, String description, long date, long updatedAt, String gen, long mrrVer) {
        this.mID= id;
        this.mDesc= description;
        this.mDate= date;
        this.mLastUpdatedAt = updatedAt;
        this.mGen = gen;
        this.mMRRVer = mrrVer;
    }

    /**
     * Copy constructor; copies every field through the getters.
     */
    public SXFIHeadProfileInfo(SXFIHeadProfileInfo other) {
        this(other.getID(), other.getDescription(), other.getDate(), other.getLastUpdatedAt(), other.getProfileGen(), other.getMRRVer());
    }

    /**
     * Returns null unless the calling app's package is the player app. The profile is created with
     * MRR version 0.
     */
    public static SXFIHeadProfileInfo createHeadProfile(String id, String description, long date, long updatedAt, String gen) {

        // Only the player app may create head profiles
        if (!BaseAccountMgr.getInstance().appContext.getPackageName().equals("com.fennolor.apps.superxfiplayer")) {
            SdkUtils.logError(TAG, "createHeadProfile> unable to create head profile, restricted access.");
            return null;
        }

        // cache the profile generation locally
        HeadProfileManager headProfileManager = HeadProfileManager.getInstance();
        // Only the first generation cached for an id is kept; later calls with the same id do not
        // overwrite it.
        if(!headProfileManager.profileCache.containsKey(id)) {
            headProfileManager.profileCache.put(id, gen);
        }

        return new SXFIHeadProfileInfo(id, description, date, updatedAt, gen);
    }

    /**
     * <code>PROFILE_GEN_1</code> represents head profile of first generation.
     */
    public static final String PROFILE_GEN_1 = "1";

    /**
     * <code>PROFILE_GEN_2</code> represents head profile of second generation.
     */
    public static final String PROFILE_GEN_2 = "2";

    /**
     * <code>PROFILE_GEN_2P</code> represents head profile of second generation pro.
     */
    public static final String PROFILE_GEN_2P = "2P";

    /**
     * <code>PROFILE_GEN_3</code> represents head profile of third generation.
     */
    public static final String PROFILE_GEN_3 = "3";

    /**
     * <code>PROFILE_GEN_4</code> represents head profile of fourth generation.
     */
    public static final String PROFILE_GEN_4 = "4";

    /**
     * Return the identifier corresponding to the head profile.
     * @return Head profile ID
     */
    public String getID() { return mID; }

    /**
     * Return date corresponding to the head profile.
     * @return Head profile date
     */
    public long getDate() { return mDate; }

    /**
     * Return description corresponding to the head profile.
     * @return Head profile description
     */
    public String getDescription() { return mDesc; }

    /**
     * Return a user readable string with the head profile description and date.
     * @return head profile string
     */
    @Override
    public String toString() {
        return "HeadProfile Desc: " + mDesc + " Date: " + mDate;
    }

    /**
     * Return the Head Profile MRR version.
     * @return Head Profile MRR version
     */
    public long getMRRVer() {
        return mMRRVer;
    }

    public String getHeadProfileID() {
        // MD5 of the id followed by the decimal time, e.g. id "abc" with time 0 hashes "abc0". It
        // changes after each updateLastUpdatedAt.
        return MiscUtils.md5Hex(mID + mLastUpdatedAt);
    }

    public long getLastUpdatedAt() { return mLastUpdatedAt; }

    public void updateLastUpdatedAt(long updatedAt) { this.mLastUpdatedAt = updatedAt; }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SXFIHeadProfileInfo) {
            SXFIHeadProfileInfo objHeadProfileInfo = (SXFIHeadProfileInfo) obj;
            // Equality uses only the id (ignoring case) and the date; description, generation,
            // last-updated time and MRR version are ignored.
            if (this.mID.equalsIgnoreCase(objHeadProfileInfo.getID())) {
                if (this.mDate == objHeadProfileInfo.getDate()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < mID.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(mID.charAt(i)));
        }
        return 31 * h + (int) (mDate ^ (mDate >>> 32));
    }

    public String getProfileGen() { return mGen; }

    public void updateProfileGen(String profileGen) { this.mGen = profileGen; }
}
