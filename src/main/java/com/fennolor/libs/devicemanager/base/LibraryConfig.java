/*
 * Holds static boolean switches, one common and one per manager, which other classes copy into
 * their DBG constants; each stays false until assigned.
 */
package com.fennolor.libs.devicemanager.base;

import androidx.annotation.Keep;

@Keep
public class LibraryConfig {
    // Enable / Disable Debug Logs
    public static boolean COMMON;
    public static boolean BLUZBLE_MANAGER;
    public static boolean BLE_MANAGER;
    public static boolean USB_MANAGER;
    public static boolean BLUETOOTH_MANAGER;
    public static boolean WIFI_MANAGER_LS9;

}
