/*
 * Wraps one sensor fusion sample and turns a sequence number that restarts into a running count,
 * using static state shared by every instance. The timestamp is taken from the argument when the
 * static version is 0; otherwise it is computed from the running sequence number and the interval.
 * Because that state is static, the order in which samples are built matters.
 */
package com.fennolor.sxfidevicesdk;

import androidx.annotation.Keep;

@Keep
public class CtSensorFusionData {
    /**
     * There is one value per process; the wrap counter and the last sequence number have no reset
     * in this class.
     */
    private static int sVersion;
    private static int sResetCount;
    private static int sWrapAroundCounter;
    private static int sLastSequenceNumber;
    private final static int MAX_WRAP_AROUND = 256;
    private final float[] mQuaternion;
    private final float[] mOrientation;
    private final int mTimestamp;
    private final int mIntervalRate;
    private final int mFrameResetNum;
    private final int mSequenceNum;

    public static int getVersion() {
        return sVersion;
    }

    public static void setResetCount(int resetCount) {
        sResetCount = resetCount;
    }

    public static void setVersion(int version) {
        sVersion = version;
    }

    public CtSensorFusionData(
            float[] rotData, int intervalRate, int frameResetNum, int sequenceNum
    ) {
        this(rotData, null, -1, intervalRate, frameResetNum, sequenceNum);
    }

    public CtSensorFusionData(float[] rotData, float[] orientaionData, int timestamp) {
        this(rotData, orientaionData, timestamp, -1, -1, -1);
    }

    public CtSensorFusionData(
            float[] quaternion, float[] orientation, int timestamp,
            int intervalRate, int frameResetNum, int sequenceNum
    ) {
        mQuaternion = quaternion;
        mOrientation = orientation;
        mIntervalRate = intervalRate;
        mFrameResetNum = frameResetNum;

        // Any decrease counts as a wrap. Example: after 250, a new value of 3 raises the counter
        // to 1, giving 256 + 3 = 259. A negative sequence number skips both steps but still yields
        // counter * 256 plus that number.
        if (sequenceNum >= 0 && sLastSequenceNumber > sequenceNum) {
            sWrapAroundCounter++;
        }
        if (sequenceNum >= 0) {
            sLastSequenceNumber = sequenceNum;
        }
        mSequenceNum = (sWrapAroundCounter * MAX_WRAP_AROUND) + sequenceNum;
        if (sVersion == 0) {
            mTimestamp = timestamp;
        } else {
            mTimestamp = mSequenceNum * intervalRate;
        }
    }

    public int getFrameResetNum() {
        return mFrameResetNum;
    }

    public int getIntervalRate() {
        return mIntervalRate;
    }

    public float[] getOrientation() {
        return mOrientation;
    }

    public float[] getQuaternion() {
        return mQuaternion;
    }

    public int getResetCount() {
        return sResetCount;
    }

    public int getSequenceNum() {
        return mSequenceNum;
    }

    public int getTimestamp() {
        return mTimestamp;
    }
}
