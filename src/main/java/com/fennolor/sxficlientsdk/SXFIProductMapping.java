/*
 * Holds one product's mapping record, fixed at construction apart from the headphone type. Names
 * seen at runtime over classic Bluetooth, USB and BLE collect in three lists created on first use.
 * The transport and device-kind checks depend only on whether those lists hold names. The MAC and
 * maker checks treat a null or empty restriction list as allowing everything.
 */
package com.fennolor.sxficlientsdk;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * This defines vital information about SXFI product, such as model name and ProductID.
 *
 */
@Keep
public class SXFIProductMapping {
    public static final String TAG = "SXFIProductMapping";

    public final String mHeadphoneID;
    // Names detected during runtime over BT, USB or BLE respectively
    public List<String> mBTDetectedNames = null;
    public List<String> mUSBDetectedNames = null;
    public List<String> mBLEDetectedNames = null;

    public final String mProductID;
    public String mSXFIHeadphoneType;

    public enum DeviceOutput {HEADPHONE, SPEAKER, SOUNDBAR, DEVICE}
    public enum DeviceClass {SXFI_READY, SXFI_HARDWARE, SXFI_READY_PLUS, SXFI_HARDWARE_PLUS }
    public final String mProductDisplayName;
    public final String mUniqueID;
    public final boolean mIsReleased;
    public final boolean mIsProductRegistrationRequired;
    public final List<String> mSupportedOS;
    public final List<String> mAllowedOEMsList;
    public final List<MacAddressRange> mMacAddressRange;
    public final DeviceClass mDeviceClass;
    public final DeviceOutput mDeviceOutput;

    /**
     * Bounds are kept as strings and compared as text by isMacAddressValid, so both ends need the
     * same formatting as the address being checked.
     */
    public static class MacAddressRange {
        public final String startAddress;
        public final String endAddress;

        public MacAddressRange(String start, String end) {
            this.startAddress = start;
            this.endAddress = end;
        }
    }

    public SXFIProductMapping(
            String mProductDisplayName, String mProductID, String mUniqueID, boolean mIsReleased,
            List<String> mSupportedOS, List<String> mAllowedOEMsList, List<MacAddressRange> mMacAddressRange,
            String mHeadphoneID, String mSXFIHeadphoneType, boolean mIsProductRegistrationRequired,
            DeviceClass mDeviceClass, DeviceOutput mDeviceOutput) {
        this.mProductDisplayName = mProductDisplayName;
        this.mProductID = mProductID;
        this.mUniqueID = mUniqueID;
        this.mIsReleased = mIsReleased;
        this.mSupportedOS = mSupportedOS;
        this.mAllowedOEMsList = mAllowedOEMsList;
        this.mMacAddressRange = mMacAddressRange;
        this.mHeadphoneID = mHeadphoneID;
        this.mSXFIHeadphoneType = mSXFIHeadphoneType;
        this.mIsProductRegistrationRequired = mIsProductRegistrationRequired;
        this.mDeviceClass = mDeviceClass;
        this.mDeviceOutput = mDeviceOutput;
    }

    public DeviceClass getDeviceClass() {
        return mDeviceClass;
    }

    public DeviceOutput getDeviceOutput() {
        return mDeviceOutput;
    }

    public String getHeadphoneID() {
        return mHeadphoneID;
    }

    public List<String> getListOfOSSupported() {
        return this.mSupportedOS;
    }

    public String getProductID() {
        return mProductID;
    }

    public String getRevisedName() {
        return mProductDisplayName;
    }

    public String getSXFIHeadphoneType() {
        return mSXFIHeadphoneType;
    }

    public String getUniqueID() {
        return mUniqueID;
    }

    /**
     * Creates the list on first use and skips a name already present; the check uses equals, so
     * names that differ only in case are both kept.
     */
    public void addBLEDetectedName(String name) {
        if (null == mBLEDetectedNames)
            mBLEDetectedNames = new ArrayList<String>();

        if (!mBLEDetectedNames.contains(name)) {
            mBLEDetectedNames.add(name);
        }
    }

    public void addBTDetectedName(String name) {
        if (mBTDetectedNames == null)
            mBTDetectedNames = new ArrayList<>();

        if (!mBTDetectedNames.contains(name)) {
            mBTDetectedNames.add(name);
        }
    }

    public void addUSBDetectedName(String name) {
        if (mUSBDetectedNames == null)
            mUSBDetectedNames = new ArrayList<>();

        if (!mUSBDetectedNames.contains(name)) {
            mUSBDetectedNames.add(name);
        }
    }

    /**
     * True for headphone output with at least one classic Bluetooth name; USB and BLE names play
     * no part.
     */
    public boolean isClassicBTAndHeadphoneClass() {
        return (mDeviceOutput == DeviceOutput.HEADPHONE &&
                mBTDetectedNames != null && mBTDetectedNames.size() > 0);
    }

    /**
     * Needs names over both classic Bluetooth and BLE; the device output is not checked.
     */
    public boolean isClassicBTAndPlaybackDevice() {
        return (mBTDetectedNames != null && mBTDetectedNames.size() > 0 &&
                mBLEDetectedNames != null && mBLEDetectedNames.size() > 0);
    }

    public boolean isMacAddressValid(String macAddress) {

        // With no ranges configured, every address passes.
        if (mMacAddressRange == null || mMacAddressRange.isEmpty())
            return true;

        for (MacAddressRange macRange : mMacAddressRange) {
            // Ranges are inclusive and compared case-insensitively in text order, and the first
            // range containing the address returns true: "0B" against start "0a" and end "0F"
            // compares above the start ('b' after 'a') and below the end ('b' before 'f'), so it
            // passes.
            if (macAddress.compareToIgnoreCase(macRange.startAddress) < 0 ||
                    macAddress.compareToIgnoreCase(macRange.endAddress) > 0) {
                continue;
            } else {
                return true;
            }
        }

        // Reached only when no range contains the address.
        return false;
    }

    public boolean isOEMMakerAllowedToSupport(String maker) {

        // An empty or null list allows any maker; otherwise the maker must equal an entry ignoring
        // case, so entry "Xyz" matches "XYZ".
        if (mAllowedOEMsList == null || mAllowedOEMsList.isEmpty())
            return true;

        for (String allowedOEM : mAllowedOEMsList) {
            if (allowedOEM.equalsIgnoreCase(maker))
                return true;
        }

        return false;
    }

    public boolean isProductRegistrationRequired() {
        return mIsProductRegistrationRequired;
    }

    public boolean isReleased() {
        return mIsReleased;
    }

    /**
     * Each of the three transport checks is true once at least one name has been recorded for that
     * transport.
     */
    public boolean isTransportBLESupported() {
        return mBLEDetectedNames != null && !mBLEDetectedNames.isEmpty();
    }

    public boolean isTransportClassicBTSupported() {
        return mBTDetectedNames != null && !mBTDetectedNames.isEmpty();
    }

    public boolean isTransportUSBSupported() {
        return mUSBDetectedNames != null && !mUSBDetectedNames.isEmpty();
    }

    /**
     * Apart from the detected-name lists, this is the only field that can change after
     * construction.
     */
    public void setSXFIHeadphoneType(String headphoneType) {
        mSXFIHeadphoneType = headphoneType;
    }

    public String toString() {
        return mProductDisplayName + "  " + mProductID;
    }
}
