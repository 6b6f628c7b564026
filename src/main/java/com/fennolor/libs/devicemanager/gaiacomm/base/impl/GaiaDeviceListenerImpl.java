/*
 * Abstract adapter for device events in which every callback has an empty body. A subclass
 * overrides only the events it cares about and inherits no-ops for the rest. The events cover
 * connect and disconnect results, raw reads, debug text, results of reference, sensor fusion,
 * calibration and head-tracking commands, the version, and sensor data.
 */
package com.fennolor.libs.devicemanager.gaiacomm.base.impl;

import androidx.annotation.Keep;

import com.fennolor.libs.devicemanager.ctcomm.CtDeviceConstant$SensorType;
import com.fennolor.libs.devicemanager.ctcomm.CtSensorFusionData;
import com.fennolor.libs.devicemanager.ctcomm.CtSensorRawData;

import java.util.HashMap;

@Keep
public abstract class GaiaDeviceListenerImpl {
    public void onConnectStatus(boolean bStatus) {

    }

    public void onDisconnectStatus(boolean bStatus) {

    }

    public void onDataRead(byte[] data, int status) {

    }

    public void onDeviceDebugMsg(String msg) {

    }

    public void onSetZeroReference(boolean bStatus, boolean bStatusRouting) {

    }

    public void onSetResetReference(boolean bStatus, boolean bStatusRouting) {

    }

    public void onSetResetSensorFusion(boolean bStatus, boolean bStatusRouting) {

    }

    public void onSetEnableCalibration(boolean bStatus, boolean fromRouting) {

    }

    public void onSetHeadTrackingEnable(boolean bStatus, boolean fromRouting) {

    }

    public void onGetHeadTrackingEnable(boolean bStatus, boolean enable, boolean fromRouting) {

    }

    public void onGetVersion(int nVersion, boolean bStatus, boolean bStatusRouting) {

    }

    /**
     * Raw samples arrive as one map keyed by sensor type, with a single timestamp passed for the
     * whole map.
     */
    public void onGetSensorRawData(HashMap<CtDeviceConstant$SensorType, CtSensorRawData> ctSensorRawData, int timeStamp) {

    }

    public void onGetSensorFusionData(CtSensorFusionData data) {

    }
}
