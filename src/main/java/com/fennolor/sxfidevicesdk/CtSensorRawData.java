/*
 * Holds one sensor's integer X, Y and Z reading together with its sensitivity; all four are set in
 * the constructor and only read afterward.
 */
package com.fennolor.sxfidevicesdk;

import androidx.annotation.Keep;

@Keep
public class CtSensorRawData {
    private int mSensitivity;
    private int mX;
    private int mY;
    private int mZ;

    public CtSensorRawData(int x, int y, int z, int sensitivity) {
        mX = x;
        mY = y;
        mZ = z;
        mSensitivity = sensitivity;
    }

    public int getSensitivity() {
        return mSensitivity;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getZ() {
        return mZ;
    }
}
