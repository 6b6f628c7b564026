/*
 * Holds descriptive data for one product, filled by one of three constructors that each set a
 * different subset of fields. Fields a constructor does not set keep Java defaults: null, 0 or
 * false. The third constructor works out whether the product is new from its update time, once, at
 * construction. getProductID derives an identifier from the ID and the update time.
 */
package com.fennolor.sxfireadyhostsdk;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic information of a SXFI-Ready product
 */
@Keep
public class SXFIProductInfo {

    private static final String TAG                = "SXFIProductInfo";

    /**
     * These are the values getType documents, but the constructors store whatever type string they
     * are given.
     */
    public  static final String HEADPHONE_TYPE_OVER_EAR = "HPType_OverEar";
    public  static final String HEADPHONE_TYPE_EARBUD   = "HPType_Earbud";

    public static final String CERTIFICATION_STATUS_NONE = "none";
    public static final String CERTIFICATION_STATUS_TESTING = "testing";
    public static final String CERTIFICATION_STATUS_CERTIFIED = "certified";

    private final String mID;
    private final String mName;
    private final String mMaker;
    private final String mType;
    private String mCertStat; // Certification Status

    private final boolean mIsCertified;
    private boolean mIsNew;
    private String mKeyUnified; // the CKey of hcpFileUnified

    private long mUpdatedAt; // last updated, time in epoch
    /**
     * The comparison is inclusive, so a product exactly 30 whole days old still counts as new.
     */
    private static final int DAYS_AGO_CONSIDER_NEW = 30;

    private final List<String> mCompHCP3Supp;  // CompatibilityOfHCP3Config
    private boolean mIsSXFIHW = false;

    private boolean mIsSXFIReady = false;

    @Override
    public String toString() {
        return "SXFIProductInfo Maker: " + mMaker + " Name: " + mName + " Certified Status: " + mCertStat + " Updated At: " + mUpdatedAt;
    }

    /**
     * The compatibility list holds "unified" only when hasCfgUnified is true. Update time stays 0,
     * and both the new flag and the SXFI-Ready flag stay false.
     */
    public SXFIProductInfo(String productID, String name, String maker, String type, String certStat, boolean isCertified, boolean hasCfgUnified, String hcpFileUnifiedCKey) {
        mID        = productID;
        mName      = name;
        mMaker     = maker;
        mType      = type;
        mCertStat     = certStat;
        mIsCertified = isCertified;
        mKeyUnified = hcpFileUnifiedCKey;
        mCompHCP3Supp = new ArrayList<>();
        if (hasCfgUnified)
        {
            mCompHCP3Supp.add("unified");
        } else {
            SdkUtils.logCloudDebug(TAG, "hcpFileUnified does not contain HCP3", true);
        }
    }

    /**
     * The maker is an empty string, while certification status and key stay null and the update
     * time stays 0. The compatibility list always holds "unified".
     */
    public SXFIProductInfo(final String name,
                           final String productID,
                           final boolean isSXFIHW,
                           final String type,
                           final boolean isCertified) {
        mName         = name;
        mMaker      = "";
        mID           = productID;
        mCompHCP3Supp = new ArrayList<>();
        mCompHCP3Supp.add("unified");
        mIsSXFIHW     = isSXFIHW;
        mType       = type;
        mIsCertified = isCertified;
    }

    public SXFIProductInfo(String productID, String name, String maker, String type, String certStat, boolean isCertified, List<String> compatibilityOfHCP3Config, long updatedAt, boolean isSXFIReady) {
        mID        = productID;
        mName      = name;
        mMaker     = maker;
        mType      = type;
        mCertStat      = certStat;
        // The list reference is stored as given and may be null, which isHCP3Supported allows for.
        mCompHCP3Supp = compatibilityOfHCP3Config;
        mUpdatedAt = updatedAt;
        mIsCertified = isCertified;

        long millis           = System.currentTimeMillis() - updatedAt;
        // Integer division truncates to whole days. For example, 45.9 days gives 45, which is not
        // new, and 30.9 days gives 30, which is new. A future updatedAt gives a negative count,
        // which also counts as new.
        int  elapsedDays      = (int)(millis / 86400000L);
        mIsNew                = (elapsedDays <= DAYS_AGO_CONSIDER_NEW);
        mIsSXFIReady          = isSXFIReady;
    }


    public String getID()                                  { return mID;}
    public String getName()                                { return mName;}
    public String getMaker()                               { return mMaker;}
    public String getCertificationStatus()                 { return mCertStat;}

    public boolean isHCP3Supported(String type) {
        // Returns false for a null list, and matches type exactly by equals.
        return mCompHCP3Supp != null && mCompHCP3Supp.contains(type);
    }

    public boolean isCertified() {
        return mIsCertified;
    }

    /**
     * get the product ID (hashed)
     * this is used as a cached data identifier
     *
     * @return hashed ID
     */
    public String getProductID() {
        // The ID and update time are joined with no separator: "P1" with 500 gives "P1500", which
        // is then hashed by MiscUtils.md5Hex. A new update time therefore gives a new identifier.
        String  hashID = mID + mUpdatedAt;
        String  md5ID  = MiscUtils.md5Hex(hashID);
        return md5ID;
    }

    /**
     * get the type of this product
     *
     * @return either "HPType_OverEar" or "HPType_Earbud" or Product Type in String
     */
    public String getType() {
        return mType;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    public boolean isIsNew() {
        return mIsNew;
    }

    public boolean isSXFIReady() {
        return mIsSXFIReady;
    }

    public boolean isSXFIHW() {
        return mIsSXFIHW;
    }

    public String getHCPFileUnifiedCKey() {
        return mKeyUnified;
    }
}
