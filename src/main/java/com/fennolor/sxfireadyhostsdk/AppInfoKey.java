package com.fennolor.sxfireadyhostsdk;

/**
 * Key for app info object.
 */
public enum AppInfoKey {
    /**
     * The constant order fixes each ordinal(), so reordering changes those values.
     */
    DATA_STRING,
    DATA,
    APP_NAME,
    APP_VER,
    DEV_NAME,
    DEV_OS,
    DEV_OS_VER,
    INFO,
}
