/*
 * Describes a headphone model: identity, maker, type, certification, and which sample rates
 * ("44k", "48k") each correction format supports. The list-based constructors also derive mIsNew
 * from how many days ago the model was updated. The file-based constructor instead sorts its two
 * correction file names into the support lists by substring. getHeadphoneID derives an ID from the
 * model ID and update time.
 */
package com.fennolor.xfial;

import androidx.annotation.Keep;

import com.fennolor.sxfireadyhostsdk.MiscUtils;

import java.util.ArrayList;
import java.util.List;

@Keep
public class SXFIHeadphoneInfo {

    public static final String CERTIFICATION_STATUS_NONE = "none";
    public static final String CERTIFICATION_STATUS_TESTING = "testing";
    public static final String CERTIFICATION_STATUS_CERTIFIED = "certified";

    public String mID;
    public String mName;
    public String mMaker;
    public String mType;
    public String mCertStat;
    public boolean isCertified;

    /**
     * Each list holds the sample-rate labels supported in that format; the file-based constructor
     * adds exactly one label per rate across the four lists.
     */
    public List<String> mCompEqGainSupp;
    public List<String> mCompEqGainExSupp;
    public List<String> mCompHCP1Supp;
    public List<String> mCompHCP3Supp;
    public boolean mIsNew;
    /**
     * Milliseconds since the epoch, since the constructor subtracts it from
     * System.currentTimeMillis.
     */
    public long mUpdatedAt = 0;

    public String mHCPFile44k;
    public String mHCPFile44kCKey;

    public String mHCPFile48k;
    public String mHCPFile48kCKey;

    /**
     * Threshold in whole days; an age of 30 days or less counts as new.
     */
    public final static int DAYS_AGO_CONSIDER_NEW = 30;

    public static final String HEADPHONE_TYPE_EARBUD = "HPType_Earbud";
    public static final String HEADPHONE_TYPE_OVER_EAR = "HPType_OverEar";

    public SXFIHeadphoneInfo(String id, String name, String maker, String type, String certStat
            , boolean certified, List<String> supportedEqGain, List<String> supportedEqGainEx
                             , List<String> supportedHCP1, long updatedAt) {
        // Delegates with an empty HCP3 list, so headphones built this way report no HCP3 support.
        this(id, name, maker, type, certStat, certified, supportedEqGain, supportedEqGainEx
                , supportedHCP1, new ArrayList<>(), updatedAt);
    }

    public SXFIHeadphoneInfo(String id, String name, String maker, String type, String certStat
            , boolean isCertified, List<String> supportedEqGain, List<String> supportedEqGainEx
            , List<String> supportedHCP1, List<String> supportedHCP3, long updatedAt) {
        mID = id;
        mName = name;
        mMaker = maker;
        mType = type;
        mCertStat = certStat;
        this.isCertified = isCertified;
        mCompEqGainSupp = supportedEqGain;
        mCompEqGainExSupp = supportedEqGainEx;
        mCompHCP1Supp = supportedHCP1;
        mCompHCP3Supp = supportedHCP3;
        mUpdatedAt = updatedAt;
        long today = System.currentTimeMillis();
        long diff = today - mUpdatedAt;
        // Integer division truncates the age to whole days: 30 days and 23 hours gives 30 and is
        // new, while 31 days is not. An update time in the future gives a negative age and also
        // counts as new.
        mIsNew = ((int) (diff / (1000*60*60*24))) <= DAYS_AGO_CONSIDER_NEW;
    }

    public SXFIHeadphoneInfo (String name
            , String maker
            , String type
            , String status
            , boolean isCertified
            , String hcpFile44K, String hcp44KCKey
            , String hcpFile48K, String hpc48KCKey){
        // This constructor sets no ID or update time, so mID stays null, mUpdatedAt stays 0 and
        // mIsNew stays false.
        this.mName = name;
        this.mMaker = maker;
        this.mType = type;
        this.mCertStat = status;
        this.isCertified = isCertified;
        mHCPFile44k = hcpFile44K;
        mHCPFile44kCKey = hcp44KCKey;
        mHCPFile48k = hcpFile48K;
        mHCPFile48kCKey = hpc48KCKey;
        // For each rate below, the first match wins in the order hcp3, hcp1, eqGainEx, and
        // anything else counts as plain eqGain; for example "x_hcp1_eqGainEx" is filed under HCP1.
        // Both file names must be non-null.
        mCompEqGainSupp = new ArrayList<>();
        mCompEqGainExSupp = new ArrayList<>();
        mCompHCP1Supp = new ArrayList<>();
        mCompHCP3Supp = new ArrayList<>();
        // hcp44K
        if(mHCPFile44k.contains("hcp3")){
            mCompHCP3Supp.add("44k");
        }
        else if(mHCPFile44k.contains("hcp1")){
            mCompHCP1Supp.add("44k");
        }
        else if(mHCPFile44k.contains("eqGainEx")){
            mCompEqGainExSupp.add("44k");
        }
        else{
            mCompEqGainSupp.add("44k");
        }
        // hcp48K
        if(mHCPFile48k.contains("hcp3")){
            mCompHCP3Supp.add("48k");
        }
        else if(mHCPFile48k.contains("hcp1")){
            mCompHCP1Supp.add("48k");
        }
        else if(mHCPFile48k.contains("eqGainEx")){
            mCompEqGainExSupp.add("48k");
        }
        else{
            mCompEqGainSupp.add("48k");
        }
    }

    public String getCertificationStatus() { return mCertStat; }
    public String getHCPFile44k() {
        return mHCPFile44k;
    }
    public String getHCPFile44kCKey() {
        return mHCPFile44kCKey;
    }
    public String getHCPFile48k() {
        return mHCPFile48k;
    }
    public String getHCPFile48kCKey() {
        return mHCPFile48kCKey;
    }
    public String getHeadphoneID() {
        // For a headphone from the file-based constructor the input is "null0", because mID is
        // null and mUpdatedAt is 0.
        return MiscUtils.md5Hex(mID + mUpdatedAt);
    }
    public String getID() { return mID; }
    public String getMaker() { return mMaker; }
    public String getName() { return mName; }
    /**
     * These getters hand out the stored lists themselves, so changes made through them alter this
     * object.
     */
    public List<String> getSupportedEqGain() { return mCompEqGainSupp; }
    public List<String> getSupportedEqGainEx() { return mCompEqGainExSupp; }
    public List<String> getSupportedHCP1() { return mCompHCP1Supp; }
    public List<String> getSupportedHCP3() { return mCompHCP3Supp; }
    public String getType() { return mType; }
    public long getUpdatedAt() { return mUpdatedAt; }
    public boolean isCertified() { return isCertified; }
    public boolean isIsNew() { return mIsNew; }

    public String toString() {
        StringBuilder info = new StringBuilder("SXFIHeadphoneInfo Maker: ");
        info.append(mMaker);
        info.append(" Name: ");
        info.append(mName);
        info.append(" Certified Status: ");
        info.append(mCertStat);
        info.append(" Updated At: ");
        info.append(mUpdatedAt);
        return info.toString();
    }
};
