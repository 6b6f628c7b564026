package com.fennolor.sxfireadyhostsdk;

import androidx.annotation.Keep;

/**
 * Firmware version container
 */
@Keep
public class SXFIFirmwareVersion {
    /**
     * Both strings are stored as given, with no parsing or checks.
     */
    private final String mFirmwareName;
    private final String mFirmwareVersion;

    /**
     * Constructor
     * @param fileName - Firmware name in string
     * @param fileVersion - Firmware version
     */
    public SXFIFirmwareVersion(String fileName, String fileVersion){
        this.mFirmwareName = fileName;
        this.mFirmwareVersion = fileVersion;
    }

    /**
     * Get firmware file name.
     * @return Firmware name
     */
    public String getFwName(){ return mFirmwareName; }

    /**
     * Get firmware file version.
     * @return Firmware version
     */
    public String getFwVersion(){ return mFirmwareVersion; }
};
