/*
 * Holds one block of compensation data as raw bytes, tagged with a kind (head profile or
 * headphone), a format string, a timestamp and a description. It also defines string constants for
 * formats and for mode and channel type codes. Fields are public, and the getters return them
 * directly.
 */
package com.fennolor.xfial;

import androidx.annotation.Keep;

/**
 * Head profile or headphone compensation data for SXFI devices.
 *
 */
@Keep
public class SXFIDeviceData {
    
    /**
     * Values stored in mType; no getter exists for it, so callers read the field.
     */
    public static final int DATA_TYPE_HEAD_PROFILE = 1;
    public static final int DATA_TYPE_HEADPHONE    = 2;
    
    public static final String HP_FORMAT_HCP0  = "eqGainEx";
    public static final String HP_FORMAT_HCP1  = "hcp1";
    public static final String HP_FORMAT_HCP3  = "hcp3";
    
    /**
     * Each mode code is exactly four characters, padded with trailing spaces, so it can be joined
     * to a channel code without a separator.
     */
    public static final String FPS_MODE  = "FPS ";
    public static final String MUSIC_MODE  = "MSC ";
    public static final String MOVIE_MODE  = "MV  ";
    public static final String PCG_MODE  = "PCG ";
    
    /**
     * Each channel code is six characters, so every mode plus channel combination below is ten
     * characters long.
     */
    public static final String CHANNEL_2C = "0002.0";
    public static final String CHANNEL_5D1D2 = "05.1.2";
    public static final String CHANNEL_7D1 = "0007.1";
    public static final String CHANNEL_7D1D2 = "07.1.2";
    
    /**
     * For example, FPS_MODE plus CHANNEL_2C gives "FPS 0002.0"; being compile-time constants,
     * these concatenations are folded into single literals.
     */
    public static final String CHANNEL_TYPE_FPS_2C = FPS_MODE + CHANNEL_2C;
    public static final String CHANNEL_TYPE_FPS_5D1D2 = FPS_MODE + CHANNEL_5D1D2;
    public static final String CHANNEL_TYPE_FPS_7D1 = FPS_MODE + CHANNEL_7D1;
    public static final String CHANNEL_TYPE_FPS_7D1D2 = FPS_MODE + CHANNEL_7D1D2;
    
    public static final String CHANNEL_TYPE_MSC_2C = MUSIC_MODE + CHANNEL_2C;
    public static final String CHANNEL_TYPE_MSC_5D1D2 = MUSIC_MODE + CHANNEL_5D1D2;
    public static final String CHANNEL_TYPE_MSC_7D1 = MUSIC_MODE + CHANNEL_7D1;
    public static final String CHANNEL_TYPE_MSC_7D1D2 = MUSIC_MODE + CHANNEL_7D1D2;
    
    public static final String CHANNEL_TYPE_MV_2C = MOVIE_MODE + CHANNEL_2C;
    public static final String CHANNEL_TYPE_MV_5D1D2 = MOVIE_MODE + CHANNEL_5D1D2;
    public static final String CHANNEL_TYPE_MV_7D1 = MOVIE_MODE + CHANNEL_7D1;
    public static final String CHANNEL_TYPE_MV_7D1D2 = MOVIE_MODE + CHANNEL_7D1D2;
    
    public static final String CHANNEL_TYPE_PCG_2C = PCG_MODE + CHANNEL_2C;
    public static final String CHANNEL_TYPE_PCG_5D1D2 = PCG_MODE + CHANNEL_5D1D2;
    public static final String CHANNEL_TYPE_PCG_7D1 = PCG_MODE + CHANNEL_7D1;
    public static final String CHANNEL_TYPE_PCG_7D1D2 = PCG_MODE + CHANNEL_7D1D2;
    
    public int mType;          //identify the type of hp comp data. Headprofile or Headphone
    public byte[] mData;
    public String mDataType;   //HCP0 (eqGainEx),HCP1 (hcp1), HCP3 (hcp3)
    public long mDate;
    public String mDescription;
    
    //================================================// Constructor
    public SXFIDeviceData(int type, byte[] compData, String dataFormat) {
        this.mType = type;
        // The array reference is stored as given, not copied, so later changes made by the caller
        // show through getData.
        this.mData = compData;
        this.mDataType = dataFormat;
        // This shorter form leaves the timestamp at zero and the description null, so getDate and
        // getDescription return those defaults.
        this.mDate = 0;
        this.mDescription = null;
    }
    
    //================================================// Constructor
    public SXFIDeviceData(int type, byte[] compData, String dataFormat, long timestamp, String description) {
        this.mType = type;
        this.mData = compData;
        this.mDataType = dataFormat;
        this.mDate = timestamp;
        this.mDescription = description;
    }        

    //================================================//
    public byte[] getData() {
        // Returns the stored array itself; a caller that modifies it changes this object's data.
        return mData;
    }
    
    //================================================//
    public String getDataType() {
        return mDataType;
    }
    
    //================================================//
    public long getDate() {
        return mDate;
    }
    
    //================================================//
    public String getDescription() {
        return mDescription;
    }
}
