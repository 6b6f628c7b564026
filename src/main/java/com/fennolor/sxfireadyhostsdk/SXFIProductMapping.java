/*
 * Holds one product's mapping record. Its identity, release state, device class and output,
 * allowed OEMs, supported OS list and MAC ranges are fixed in the constructor. Its classic BT, BLE
 * and USB name lists are filled later through the add methods. Those name lists stay null until
 * their first add, so every transport check treats null and empty alike. The MAC checks compare
 * strings against inclusive start and end bounds, ignoring case. An empty range list or OEM list
 * means no restriction for validity and OEM checks, but it means nothing is excluded for the
 * certificate check.
 */
package com.fennolor.sxfireadyhostsdk;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class SXFIProductMapping {
    private static final String TAG = "SXFIProductMapping";

    private final boolean mIsReleased;                      //product's release state
    private final String mProductID;                        //product id
    private final String mUniqueID;                         //unique identifier

    /**
     * Bounds are compared as strings, not as numbers, so the start, the end and the tested address
     * must share one format; for example, the range "AA:BB:CC:00:00:00" to "AA:BB:CC:FF:FF:FF"
     * contains "aa:bb:cc:12:34:56".
     */
    private final List<StringPair> mMacAddressRange;        //key = mac address range start, value = mac address range end
    private final List<StringPair> mExcludeMacAddressRange; //key = mac address range start, value = mac address range end
    private final List<String> mSupportedOS;                //list of supported operating system
    private final List<String> mAllowedOEMsList;            //list of OEMs allowed to support this product

    /**
     * Null until the first addBTDetectedName call, so the getter can return null.
     */
    private List<String> mBTDetectedNames;               //list of bt device names mapped to this product
    private List<String> mBLEDetectedNames;              //list of ble device names mapped to this product
    private List<String> mUSBDetectedNames;              //list of usb device names mapped to this product

    @Keep
    public enum ProdDeviceOutput {
        HEADPHONE,
        SPEAKER,
        SOUNDBAR,
        DEVICE
    }

    @Keep
    public enum ProdDeviceClass {
        SXFI_READY,
        SXFI_HARDWARE,
        SXFI_READY_PLUS,
        SXFI_HARDWARE_PLUS
    }

    private String mSXFIHeadphoneType;
    private final String mHeadphoneID;                                  //headphone id
    private final boolean mIsProductRegistrationRequired;               //product registration requirement state;
    private final ProdDeviceClass mDeviceClass;                         //device class
    private final ProdDeviceOutput mDeviceOutput;                       //device output
    private final String mProductDisplayName;                                  //human readable product name
    private String mVariantParam;

    /**
     * All lists are stored by reference and not copied, so the caller's later changes to them show
     * up in the range, OEM and OS checks.
     */
    public SXFIProductMapping(
            String nameRevised,
            String productID,
            String uniqueID,
            boolean releaseState,
            List<String> listOfSupportedOS,
            List<String> listOfAllowedOEMs,
            List<StringPair> mapOfMacAddressRangeInfo,
            String headphoneID,
            String SXFIHeadphoneType,
            boolean isProductRegistrationRequiredForIERasterization,
            ProdDeviceClass deviceClass,
            ProdDeviceOutput deviceOutput,
            String vari,
            List<StringPair> mapOfExcludeSXFICertCheck) {
        mProductDisplayName = nameRevised;
        mProductID = productID;
        mUniqueID = uniqueID;

        mIsReleased = releaseState;
        mSupportedOS = listOfSupportedOS;
        mAllowedOEMsList = listOfAllowedOEMs;
        mMacAddressRange = mapOfMacAddressRangeInfo;
        mHeadphoneID = headphoneID;
        mSXFIHeadphoneType = SXFIHeadphoneType;
        mIsProductRegistrationRequired = isProductRegistrationRequiredForIERasterization;

        mDeviceClass = deviceClass;
        mDeviceOutput = deviceOutput;
        mVariantParam = vari;

        mExcludeMacAddressRange = mapOfExcludeSXFICertCheck;
    }

    /**
     * Creates the list on first use; contains uses String.equals, so the duplicate check is
     * case-sensitive and "Abc" and "abc" are both stored.
     */
    public void addBLEDetectedName(String BLEDeviceName) {
        if (mBLEDetectedNames == null) {
            mBLEDetectedNames = new ArrayList<>();
        }

        if (!mBLEDetectedNames.contains(BLEDeviceName)) {
            mBLEDetectedNames.add(BLEDeviceName);
        }
    }

    public void addBTDetectedName(String btDeviceName) {
        if (mBTDetectedNames == null) {
            mBTDetectedNames = new ArrayList<>();
        }

        if (!mBTDetectedNames.contains(btDeviceName)) {
            mBTDetectedNames.add(btDeviceName);
        }
    }

    public void addUSBDetectedName(String usbDeviceName) {
        if (mUSBDetectedNames == null) {
            mUSBDetectedNames = new ArrayList<>();
        }

        if (!mUSBDetectedNames.contains(usbDeviceName)) {
            mUSBDetectedNames.add(usbDeviceName);
        }
    }

    /**
     * Returns the internal list itself, or null if no name was added; callers that change it
     * change this mapping.
     */
    public List<String> getBLEDetectedNames() {
        return mBLEDetectedNames;
    }

    public List<String> getBTDetectedNames() {
        return mBTDetectedNames;
    }

    public ProdDeviceClass getDeviceClass() {
        return mDeviceClass;
    }

    public ProdDeviceOutput getDeviceOutput() {
        return mDeviceOutput;
    }

    public String getHeadphoneID() {
        return mHeadphoneID;
    }

    public List<String> getListOfOSSupported() {
        return mSupportedOS;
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

    public String getVariantParam() {
        return mVariantParam;
    }

    /**
     * Needs HEADPHONE output and at least one classic BT name; BLE and USB names do not count.
     */
    public boolean isClassicBTAndHeadphoneClass() {
        if (mDeviceOutput == ProdDeviceOutput.HEADPHONE) {
            if (mBTDetectedNames != null && mBTDetectedNames.size() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Device output is not checked here; only the presence of both name kinds matters.
     */
    public boolean isClassicBTAndPlaybackDevice() {
        //a playback device has both classic bt and ble names mapped
        if ((mBTDetectedNames != null && mBTDetectedNames.size() > 0 &&
                mBLEDetectedNames != null && mBLEDetectedNames.size() > 0)) {
            return true;
        }

        return false;
    }

    public boolean isExcludeSXFICertCheck(String macAddr) {
        // Missing input or a missing exclude range yields false, so by default no address skips
        // the certificate check.
        if (macAddr == null || macAddr.isEmpty()) {
            SdkUtils.logCloudDebug(TAG, "isExcludeSXFICertCheck> mac addr is null or empty");
            return false;
        }

        if (mExcludeMacAddressRange == null || mExcludeMacAddressRange.isEmpty()) {
            SdkUtils.logCloudDebug(TAG, "isExcludeSXFICertCheck> mac addr exclude range is null or empty");
            return false;
        }

        for (StringPair pair : mExcludeMacAddressRange) {
            // Both bounds are inclusive: an address equal to pair.key or to pair.value matches;
            // the first matching pair returns true.
            if (macAddr.compareToIgnoreCase(pair.key) >= 0 && macAddr.compareToIgnoreCase(pair.value) <= 0) {
                return true;
            }
        }

        return false;
    }

    public boolean isMacAddressValid(String macAddress) {
        // The reverse default of the exclude check: with no configured range, every address is
        // valid.
        if (mMacAddressRange == null || mMacAddressRange.isEmpty()) {
            return true;
        }

        for (StringPair pair : mMacAddressRange) {
            if (macAddress.compareToIgnoreCase(pair.key) >= 0 && macAddress.compareToIgnoreCase(pair.value) <= 0) {
                return true;
            }
        }

        return false;
    }

    public boolean isOEMMakerAllowedToSupport(String oemMaker) {
        // With no allow list every OEM is accepted; otherwise matching ignores case, and a null
        // maker never matches.
        if (mAllowedOEMsList == null || mAllowedOEMsList.isEmpty()) {
            return true;
        }

        for (String oem : mAllowedOEMsList) {
            if (oem.equalsIgnoreCase(oemMaker)) {
                return true;
            }
        }

        return false;
    }

    public boolean isProductRegistrationRequired() {
        return mIsProductRegistrationRequired;
    }

    public boolean isReleased() {
        return mIsReleased;
    }

    public boolean isSXFIPlusClass() {
        // Only the two PLUS classes count; SXFI_READY and SXFI_HARDWARE return false.
        if (mDeviceClass == ProdDeviceClass.SXFI_READY_PLUS || mDeviceClass == ProdDeviceClass.SXFI_HARDWARE_PLUS) {
            return true;
        }

        return false;
    }

    public boolean isTransportBLESupported() {
        if (mBLEDetectedNames != null && !mBLEDetectedNames.isEmpty()) {
            return true;
        }

        return false;
    }

    public boolean isTransportClassicBTSupported() {
        if (mBTDetectedNames != null && !mBTDetectedNames.isEmpty()) {
            return true;
        }

        return false;
    }

    public boolean isTransportUSBSupported() {
        if (mUSBDetectedNames != null && !mUSBDetectedNames.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Besides the name lists, this is the only field that changes after construction;
     * mVariantParam is not final, but nothing here sets it.
     */
    public void setSXFIHeadphoneType(String type) {
        mSXFIHeadphoneType = type;
    }

    @Override
    public String toString() {
        // Name and ID are separated by two spaces.
        return mProductDisplayName + "  " + mProductID;
    }
}
