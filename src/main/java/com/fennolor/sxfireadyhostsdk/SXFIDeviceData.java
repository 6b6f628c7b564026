package com.fennolor.sxfireadyhostsdk;

import androidx.annotation.Keep;

/**
 * Immutable device data container holding the raw data, a data type label, a date,
 * a description and a sample rate.
 */
@Keep
public class SXFIDeviceData {
    /**
     * The array is stored and returned by reference, not copied, so later changes by the caller
     * show through getData().
     */
    private final byte[] mData;
    private final String mDataType;
    private final long mDate;
    private final String mDescription;
    private final int mSampleRate;

    /**
     * Each channel tag is six characters, zero-padded where needed, so every combined type has a
     * fixed width.
     */
    public static final String CHANNEL_5D1D2 = "05.1.2";
    public static final String CHANNEL_7D1D2 = "07.1.2";
    public static final String CHANNEL_7D1= "0007.1";
    public static final String CHANNEL_2C= "0002.0";

    /**
     * Mode tags are four characters; the trailing spaces are part of the value and must be kept.
     */
    public static final  String FPS_MODE = "FPS ";
    public static final  String MUSIC_MODE = "MSC ";
    public static final  String MOVIE_MODE = "MV  ";
    public static final  String PCG_MODE = "PCG ";

    /**
     * Each type is the mode tag followed by the channel tag, e.g. "MSC " + "05.1.2" gives "MSC
     * 05.1.2", ten characters.
     */
    public static final String CHANNEL_TYPE_MSC_5D1D2 = MUSIC_MODE + CHANNEL_5D1D2;
    public static final String CHANNEL_TYPE_MSC_7D1D2 = MUSIC_MODE + CHANNEL_7D1D2;
    public static final String CHANNEL_TYPE_MSC_7D1 = MUSIC_MODE + CHANNEL_7D1;
    public static final String CHANNEL_TYPE_MSC_2C= MUSIC_MODE + CHANNEL_2C;

    public static final String CHANNEL_TYPE_PCG_5D1D2 = PCG_MODE + CHANNEL_5D1D2;
    public static final String CHANNEL_TYPE_PCG_7D1D2 = PCG_MODE + CHANNEL_7D1D2;
    public static final String CHANNEL_TYPE_PCG_7D1 = PCG_MODE + CHANNEL_7D1;
    public static final String CHANNEL_TYPE_PCG_2C= PCG_MODE + CHANNEL_2C;

    public static final String CHANNEL_TYPE_MV_5D1D2 = MOVIE_MODE + CHANNEL_5D1D2;
    public static final String CHANNEL_TYPE_MV_7D1D2 = MOVIE_MODE + CHANNEL_7D1D2;
    public static final String CHANNEL_TYPE_MV_7D1 = MOVIE_MODE + CHANNEL_7D1;
    public static final String CHANNEL_TYPE_MV_2C= MOVIE_MODE + CHANNEL_2C;

    public static final String CHANNEL_TYPE_FPS_5D1D2 = FPS_MODE + CHANNEL_5D1D2;
    public static final String CHANNEL_TYPE_FPS_7D1D2 = FPS_MODE + CHANNEL_7D1D2;
    public static final String CHANNEL_TYPE_FPS_7D1 = FPS_MODE + CHANNEL_7D1;
    public static final String CHANNEL_TYPE_FPS_2C= FPS_MODE + CHANNEL_2C;

    /**
     * Four characters wide, like the mode tags.
     */
    public static final String SPEAKER_SPATIAL_MODE = "SSPA";
    public static final String HP_FORMAT_HCP3 = "hcp3";


    /**
     * Constructor for SXFIDeviceData
     * @param data - The data to be transferred
     * @param dataType - type of the data (its some label for the data)
     */
    public SXFIDeviceData(byte[] data, String dataType) {
        // Defaults are date 0, no description (null) and sample rate -1, which means no sample
        // rate.
        this(data, dataType, 0, null, -1);
    }

    /**
     *
     * @param data - The data to be transferred
     * @param dataType - type of the data (its some label for the data)
     * @param date - The created date in milliseconds since January 1, 1970 00:00:00.
     * @param description - A human friendly description of the data
     * @param sampleRate - The sample rate of the data if available or -1 if no sample rate
     */
    public SXFIDeviceData(byte[] data, String dataType, long date, String description, int sampleRate) {
        // No validation is done; any argument may be null.
        this.mData = data;
        this.mDataType = dataType;
        this.mDate = date;
        this.mDescription = description;
        this.mSampleRate = sampleRate;
    }

    /**
     * Returns the raw device data.
     * @return raw device data in byte[]
     */
    public byte[] getData() {
        return mData;
    }

    /**
     * Returns the type of the devices data.
     * @return dataType String
     */
    public String getDataType() {
        return mDataType;
    }

    /**
     *  Returns the date corresponding to the data.
     * @return created date in milliseconds since January 1, 1970 00:00:00.
     */
    public long getDate() { return mDate; }

    /**
     * Returns the description corresponding to the data.
     * @return description string
     */
    public String getDescription() { return mDescription; }

    /**
     * Returns the sample rate corresponding to the data.
     * @return sample rate, if available or -1 if there is no sample rate.
     */
    public int getSampleRate() { return mSampleRate; }
}
