package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * The sequence tracking is static, so all instances share one wrap counter. Objects must be
 * created in arrival order for the counts to stay right.
 */
@Keep
public class CtSensorFusionData {
    /**
     * This is the span of the 8-bit sequence number.
     */
    public static final int MAX_WRAP_AROUND = 256;

    public final float[] mQuaternion;
    public final float[] mOrientation;

    // interval of the quaternion data, used to compute the timestamp when the version is not 0
    public final int mIntervalRate;
    public final int mFrameResetNum;

    // the sequence number is 8 bit long
    public final int mSequenceNum;
    public final int mTimestamp;

    /**
     * Constructor for data without orientation; the timestamp is derived from the sequence number
     * when the version is not 0.
     */
    public CtSensorFusionData(final float[] quaternion, final int intervalRate,
                              final int frameResetNum, final int sequenceNum) {
        this(quaternion, null, -1, intervalRate, frameResetNum, sequenceNum);
    }

    /**
     * Constructor for data with orientation and timestamp.
     */
    public CtSensorFusionData(final float[] quaternion, final float[] orientation, final int timestamp) {
        this(quaternion, orientation, timestamp, -1, -1, -1);
    }

    public CtSensorFusionData(final float[] quaternion, final float[] orientation, final int timestamp,
                              final int intervalRate, final int frameResetNum, final int sequenceNum) {
        this.mQuaternion = quaternion;
        this.mOrientation = orientation;
        this.mIntervalRate = intervalRate;
        this.mFrameResetNum = frameResetNum;

        // check for wrap around; the -1 of the timestamp constructor is no sequence number
        if (sequenceNum >= 0 && sLastSequenceNumber > sequenceNum){
            ++sWrapAroundCounter;
        }

        if (sequenceNum >= 0) {
            sLastSequenceNumber = sequenceNum;
        }

        // add the wrap around value
        this.mSequenceNum = sWrapAroundCounter * MAX_WRAP_AROUND + sequenceNum;

        // The timestamp argument is used as-is only when sVersion is 0.
        if (sVersion == 0) {
            this.mTimestamp = timestamp;
        } else {
            // interval rate multiplied by the sequence number
            this.mTimestamp = this.mIntervalRate * this.mSequenceNum;
        }
    }

    /**
     * These statics are shared by every instance and are not synchronized.
     */
    public static int sLastSequenceNumber;
    public static int sWrapAroundCounter = 0;
    public static int sVersion;
    public static int sResetCount;

    public static int getVersion() {
        return sVersion;
    }

    public static void setVersion(int version) {
        CtSensorFusionData.sVersion = version;
    }

    public static void setResetCount(int resetCount) {
        sResetCount = resetCount;
    }

    /**
     * This returns the shared static value, not a per-object one.
     */
    public int getResetCount() {
        return sResetCount;
    }

    public float[] getQuaternion() {
        return mQuaternion;
    }

    public float[] getOrientation() {
        return mOrientation;
    }

    public int getTimestamp() {
        return mTimestamp;
    }

    public int getFrameResetNum() {
        return mFrameResetNum;
    }

    public int getIntervalRate() {
        return mIntervalRate;
    }

    public int getSequenceNum() {
        return mSequenceNum;
    }
}
