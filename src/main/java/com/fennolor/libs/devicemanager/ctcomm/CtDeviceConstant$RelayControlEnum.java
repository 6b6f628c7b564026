package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

/**
 * Payload type for ADVANCED_CONTROL_RELAY_CONTROL
 */
@Keep
public enum CtDeviceConstant$RelayControlEnum {
    /**
     * see whether cascade mode support relay control feature
     */
    GET_RELAY_DEVICE_CONTROL_SUPPORT,
    /**
     * get the connection state of USB port & bluetooth port
     */
    GET_RELAY_DEVICE_CONNECTION_STATE,
    /**
     * get active connected product name for Dialog display
     */
    GET_CONNECTED_DEVICE_PRODUCT_NAME,
    /**
     * reset a particular USB port that connected to Slave
     */
    RESET_RELAY_DEVICE_USB_PORT,
    /**
     * get state of Slave Devices alive or not
     */
    GET_SLAVES_ALIVE_STATE,
    /**
     * reset Slave Devices
     */
    RESET_ALL_SLAVE_DEVICES,
    /**
     * reset relay Devices
     */
    REBOOT_RELAY_DEVICE,
    /**
     * get charging status of relay box
     */
    GET_CHARGING_STATUS,
    /**
     * get relay device user ID
     */
    GET_RELAY_DEVICE_USER_ID,
    /**
     * set relay device user ID
     */
    SET_RELAY_DEVICE_USER_ID
}
