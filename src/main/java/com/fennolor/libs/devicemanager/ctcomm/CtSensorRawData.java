/*
 * Holds one raw sensor sample: three integer axis readings and a sensitivity value, kept as given
 * with no scaling. The fields are public and mutable.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public class CtSensorRawData {
    public int mX;
    public int mY;
    public int mZ;
    public int mSensitivity;

    public CtSensorRawData(int x, int y, int z, int sensitivity) {
        this.mX = x;
        this.mY = y;
        this.mZ = z;
        this.mSensitivity = sensitivity;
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
