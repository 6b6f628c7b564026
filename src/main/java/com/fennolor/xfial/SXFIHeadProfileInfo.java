/*
 * Describes one head profile by ID, dates, generation label and MRR version, and defines identity
 * for it: equals and hashCode treat two profiles as the same when their IDs match ignoring case
 * and their dates are equal. createHeadProfile gates creation on the package name of the context
 * held by SdkManager. For any other package it logs an error and returns null.
 */
package com.fennolor.xfial;

import android.content.Context;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import android.util.Log;

import b.b.g.a.A;

import sdk.core.internal.SdkManager;

@Keep
public class SXFIHeadProfileInfo {
    public static final String TAG = "SXFIHeadProfileInfo";

    public String mID;
    public String mDesc;
    public long mDate;
    public long mLastUpdatedAt;
    public String mGen;

    public long mMRRVer;

    /**
     * Generation labels stored in mGen; the three-argument constructor defaults to PROFILE_GEN_1.
     */
    public static final String PROFILE_GEN_1 = "1";
    public static final String PROFILE_GEN_2 = "2";
    public static final String PROFILE_GEN_2P = "2P";

    /**
     * Creates a head profile only when called from the player application package.
     */
    public static SXFIHeadProfileInfo createHeadProfile(@NonNull String id, String description, long date, long lastUpdatedAt, String gen) {
        SXFIHeadProfileInfo result = null;
        Context context = SdkManager.getInstance().context;
        String packageName = context.getPackageName();
        if(packageName.equals("com.fennolor.apps.superxfiplayer")){
            result = new SXFIHeadProfileInfo(id, description, date, lastUpdatedAt, gen);
        }
        else {
            Log.e(TAG, "createHeadProfile> unable to create head profile, restricted access.");
        }
        return result;
    }

    public SXFIHeadProfileInfo(@NonNull SXFIHeadProfileInfo profile){
        // Copies all six fields, including the MRR version that the five-argument constructor
        // would reset to 0.
        this(profile.getID(), profile.getDescription(), profile.getDate(), profile.getLastUpdatedAt(), profile.getProfileGen(), profile.getMRRVer());
    }

    public SXFIHeadProfileInfo(@NonNull String id, String description, long date){
        this(id, description, date, 0, PROFILE_GEN_1);
    }

    public SXFIHeadProfileInfo(@NonNull String id, String description, long date, long lastUpdatedAt, String gen){
        this(id, description, date, lastUpdatedAt, gen, 0);
    }

    public SXFIHeadProfileInfo(@NonNull String id, String description, long date, long lastUpdatedAt, String gen, long mrrVer){
        mID = id;
        mDesc = description;
        mDate = date;
        mLastUpdatedAt = lastUpdatedAt;
        mGen = gen;
        mMRRVer = mrrVer;
    }

    public long getDate() { return mDate; }
    public String getDescription() { return mDesc; }
    /**
     * Feeds A.a the decimal concatenation of ID, date and last-update time, so changing either
     * timestamp changes the input; for example "ab", 5 and 7 give "ab57".
     */
    public String getHeadProfileID() { return A.a(mID + mDate + mLastUpdatedAt); }
    public String getID() { return mID; }
    public long getLastUpdatedAt() { return mLastUpdatedAt; }
    public long getMRRVer() { return mMRRVer; }
    public String getProfileGen() {return mGen;}

    /**
     * Lets SXFIUserInfo carry an already known generation onto a freshly received profile.
     */
    public void updateProfileGen(@NonNull String gen) {this.mGen = gen;}

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof SXFIHeadProfileInfo){
            SXFIHeadProfileInfo other = (SXFIHeadProfileInfo)obj;
            if(mID.equalsIgnoreCase(other.getID()) && mDate == other.getDate()){
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < mID.length(); i++) {
            // Folding each char through upper then lower case makes IDs that differ only in case
            // hash alike, matching equals; for example "Ab" gives 31*97+98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(mID.charAt(i)));
        }
        // Mixes in the date the same way Long.hashCode does; with date 0, "Ab" hashes to 31*3105 =
        // 96255.
        return 31 * h + (int) (mDate ^ (mDate >>> 32));
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder("HeadProfile Desc: ");
        info.append(mDesc);
        info.append(" Date: ");
        info.append(mDate);
        return info.toString();
    }
}
