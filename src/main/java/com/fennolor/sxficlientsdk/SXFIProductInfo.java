package com.fennolor.sxficlientsdk;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import com.fennolor.sxfireadyhostsdk.MiscUtils;

/**
 * This defines vital information about SXFI product, such as model name and ProductID.
 *
 */
@Keep
public class SXFIProductInfo {
    public static final String TAG = "SXFIProductInfo";
    public String mCertStat;
    public final String mID;
    public final String mMaker;
    public final String mName;
    public final String mType;
    public final boolean mIsCertified;
    public final List<String> mCompHCP3Supp;
    /**
     * A new product model that was added in recent days
     *
     * @hide
     */
    public boolean mIsNew;
    /**
     * Left at 0 by the two constructors that take no update time, which also leave mIsNew false.
     */
    public long mUpdatedAt = 0;
    public String mKeyUnified;
    /**
     * True if the device is SXFI hardware
     *
     * @hide
     */
    public boolean mIsSXFIHW = false;
    /**
     * True if the device is SXFI ready
     *
     * @hide
     */
    public boolean mIsSXFIReady = false;

    /**
     * Products certification status related definitions.
     */
    public static final String CERTIFICATION_STATUS_NONE = "none";
    public static final String CERTIFICATION_STATUS_TESTING = "testing";
    public static final String CERTIFICATION_STATUS_CERTIFIED = "certified";

    /**
     * Headphone type related definitions.
     */
    public static final String HEADPHONE_TYPE_OVER_EAR = "HPType_OverEar";
    public static final String HEADPHONE_TYPE_EARBUD = "HPType_Earbud";

    public static final int DAYS_AGO_CONSIDER_NEW = 30;

    /**
     * compHCP3Supp is stored as given and may be null; isHCP3Supported treats null as no support.
     * mKeyUnified stays null and mIsSXFIHW false.
     */
    public SXFIProductInfo(String ID, String name, String maker, String type, String certStat,
                           boolean isCertified, List<String> compHCP3Supp, long updatedAt, boolean isSXFIReady) {
        mID = ID;
        mName = name;
        mMaker = maker;
        mType = type;
        mCertStat = certStat;
        mIsCertified = isCertified;
        mCompHCP3Supp = compHCP3Supp;
        mUpdatedAt = updatedAt;
        // Days elapsed since the last update
        if ((int) ((System.currentTimeMillis() - mUpdatedAt) / 86400000L) <= DAYS_AGO_CONSIDER_NEW) mIsNew = true;
        mIsSXFIReady = isSXFIReady;
    }

    /**
     * Update time stays 0, and mIsNew and mIsSXFIReady stay false. "unified" is listed only when
     * hasUnified is true.
     */
    public SXFIProductInfo(String ID, String name, String maker, String type, String certStat,
                              boolean isCertified, boolean hasUnified, String cKey) {
        mID = ID;
        mName = name;
        mMaker = maker;
        mType = type;
        mCertStat = certStat;
        mIsCertified = isCertified;
        mKeyUnified = cKey;
        mCompHCP3Supp = new ArrayList<>();
        if (hasUnified) mCompHCP3Supp.add("unified");
    }

    /**
     * Generate a minimal SXFIProductInfo with some basic information for SXFI ready device
     *
     * @param name           The product name.
     * @param ID             The product ID.
     * @param isSXFIHW       whether the device is SXFI hardware device or not
     * @param type           Of type {@link #HEADPHONE_TYPE_OVER_EAR} or {@link #HEADPHONE_TYPE_EARBUD}
     * @param isCertified    True if the product is SXFI certified.
     *
     * @hide
     */
    public SXFIProductInfo(String name, String ID, boolean isSXFIHW, String type,
                              boolean isCertified) {
        // Maker is empty, certification status and key stay null, update time stays 0, and
        // "unified" is always listed.
        mName = name;
        mMaker = "";
        mID = ID;
        mCompHCP3Supp = new ArrayList<>();
        mCompHCP3Supp.add("unified");
        mIsSXFIHW = isSXFIHW;
        mType = type;
        mIsCertified = isCertified;
    }

    /**
     * Gets the SXFI certification status from Certification Status definitions such
     * as {@link #CERTIFICATION_STATUS_NONE} and {@link #CERTIFICATION_STATUS_CERTIFIED}
     *
     * @return SXFI Certification Status or null if none.
     */
    public String getCertificationStatus() {
        // Null for products built with the minimal constructor.
        return mCertStat;
    }

    /**
     * @hide
     */
    public String getHCPFileUnifiedCKey() {
        return mKeyUnified;
    }

    /**
     * Gets the ID of the product model.
     *
     * @return The ID
     */
    public String getID() {
        return mID;
    }

    /**
     * Gets the manufacturer (Maker) who made the product.
     *
     * @return Name of the manufacturer.
     */
    public String getMaker() {
        return mMaker;
    }

    /**
     * Gets the model name of the product.
     *
     * @return Model name.
     */
    public String getName() {
        return mName;
    }

    /**
     * Gets the product ID derived from the ID and the update time.
     *
     * @return The product ID.
     *
     * @hide
     */
    public String getProductID() {
        // Hashes the ID followed by the update time. A product built without an update time hashes
        // its ID followed by "0", e.g. "X1" gives "X10".
        return MiscUtils.md5Hex(mID + mUpdatedAt);
    }

    /**
     * Gets the product type. Please get headphone type from
     * {@link #HEADPHONE_TYPE_OVER_EAR}, {@link #HEADPHONE_TYPE_EARBUD}
     *
     * @return One of the HeadPhone types
     */
    public String getType() {
        return mType;
    }

    /**
     * The date of the product was last updated, in Unix time.
     *
     * @return The date.
     */
    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * True if the product is certified.
     *
     * @hide
     */
    public boolean isCertified() {
        return mIsCertified;
    }

    /**
     * Checks if the product supports a certain HCP3 component
     *
     * @param compKey Must be an HCP3 component
     * @return true: The HCP3 component is supported by this product
     *
     * @hide
     */
    public boolean isHCP3Supported(String compKey) {
        // A null list means no component is supported.
        return mCompHCP3Supp != null && mCompHCP3Supp.contains(compKey);
    }

    /**
     * If the product is a new one in recent days
     *
     * @hide
     */
    public boolean isIsNew() {
        return mIsNew;
    }

    /**
     * Check if the device is SXFI ready
     *
     * @return true if this is SXFI Ready
     */
    public boolean isSXFIReady() {
        return mIsSXFIReady;
    }


    /**
     * Check if the device is SXFI hardware
     *
     * @return true if the device is SXFI hardware
     */
    public boolean isSXFIHW() {
        return mIsSXFIHW;
    }

    @Override
    public String toString() {
        return TAG + " Maker: " + mMaker + " Name: " + mName + " Certified Status: "
                + mCertStat + " Updated At: " + mUpdatedAt;
    }
}
