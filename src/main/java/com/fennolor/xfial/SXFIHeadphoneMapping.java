/*
 * Describes one headphone product and decides whether it is supported: by transport, by OEM maker,
 * and by MAC address range. One constructor sets the classic Bluetooth flags; the other sets
 * product ID, MAC ranges and headphone ID. The detected-name lists start null, are filled later
 * through the add methods, and are then read by the transport checks. A product whose type matches
 * the certified-hardware constant, ignoring case, passes the MAC check and returns no product ID.
 * Only such a product reports its stored classic Bluetooth flags. mProductType must not be null,
 * since several methods call equalsIgnoreCase on it.
 */
package com.fennolor.xfial;

import android.util.Log;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class SXFIHeadphoneMapping {
    public static final String PRODUCT_TYPE_DEMO_HEADPHONE = "Demo Headphone";
    public static final String PRODUCT_TYPE_SXFI_CERTIFIED = "SXFI Certified HW";
    public static final String PRODUCT_TYPE_SXFI_HEADPHONE = "SXFI Headphone";
    public static final String PRODUCT_TYPE_SXFI_READY = "Super X-Fi Ready";

    public static final String TAG = "SXFIHeadphoneMapping";

    /**
     * Each detected-name list stays null until its first add call; null and empty both mean that
     * transport was never seen.
     */
    public List<String> mBTDetectedNames = null;
    public List<String> mUSBDetectedNames = null;
    public List<String> mBLEDetectedNames = null;
    public String mHeadphoneID = null;
    public String mProductDisplayName;
    public String mProductType;
    public String mProductID;
    public boolean mIsReleased;
    public List<MacAddressRange> mMacAddressRange;
    public List<String> mSupportedOS;
    public List<String> mAllowedOEMsList;
    public boolean mIsPlaybackDevice;
    public boolean mIsClassicBTAndHeadphoneClass;


    /**
     * Leaves product ID, MAC ranges and headphone ID null, so the MAC check accepts any address
     * for such an entry.
     */
    public SXFIHeadphoneMapping(String productDisplayName,
                                String productType,
								boolean isReleased,
                                List<String> supportedOS,
                                List<String> allowedOEMsList,
                                boolean isPlaybackDevice,
                                boolean isClassicBTAndHeadphoneClassUUID){
        mProductDisplayName = productDisplayName;
        mProductType = productType;
        mIsReleased = isReleased;
        mSupportedOS = supportedOS;
        mAllowedOEMsList = allowedOEMsList;
        mIsPlaybackDevice = isPlaybackDevice;
        mIsClassicBTAndHeadphoneClass = isClassicBTAndHeadphoneClassUUID;
    }

    /**
     * Leaves both classic Bluetooth flags false; they are only read for certified-type products.
     */
    public SXFIHeadphoneMapping(String productDisplayName,
                                String productType,
								boolean isReleased,
								List<String> supportedOS,
                                List<String> allowedOEMsList,
                                String productID,
                                List<MacAddressRange> range,
                                String headphoneID){
        mProductDisplayName = productDisplayName;
        mProductType = productType;
        mProductID = productID;
        mIsReleased = isReleased;
        mMacAddressRange = range;
        mSupportedOS = supportedOS;
        mAllowedOEMsList = allowedOEMsList;
        mHeadphoneID = headphoneID;
    }

    /**
     * Creates the list on first use and skips duplicates by exact, case-sensitive equality: adding
     * "X1" twice keeps one entry, but "X1" and "x1" are both kept.
     */
    public void addBLEDetectedName(String detectedName) {
        if(mBLEDetectedNames == null)
            mBLEDetectedNames = new ArrayList<>();
        if(!mBLEDetectedNames.contains(detectedName)) {
            mBLEDetectedNames.add(detectedName);
        }
    }
    /**
     * Same lazy, duplicate-skipping pattern, for classic Bluetooth names.
     */
    public void addBTDetectedName(String detectedName) {
        if(mBTDetectedNames == null)
            mBTDetectedNames = new ArrayList<>();
        if(!mBTDetectedNames.contains(detectedName)) {
            mBTDetectedNames.add(detectedName);
        }
    }
    /**
     * Same pattern again, for USB names.
     */
    public void addUSBDetectedName(String detectedName) {
        if(mUSBDetectedNames == null)
            mUSBDetectedNames = new ArrayList<>();
        if(!mUSBDetectedNames.contains(detectedName)) {
            mUSBDetectedNames.add(detectedName);
        }
    }

    public String getHeadphoneID(){ return mHeadphoneID; }

    public List<String> getListOfOSSupported() { return mSupportedOS; }

    /**
     * Certified-type products log an error and return null, because their ID is to be read from
     * the device; other types return the stored ID, which may be null.
     */
    public String getProductID(){
        if(mProductType.equalsIgnoreCase(PRODUCT_TYPE_SXFI_CERTIFIED)){
            Log.e(TAG, "getProductID> product is a sxfi hw, please query from the device itself");
            return null;
        }
        return mProductID;
    }

    public String getProductType() {
        return mProductType;
    }

    public String getRevisedName(){ return mProductDisplayName; }

    /**
     * Non-certified types answer false whatever the stored flag holds; the next method follows the
     * same rule.
     */
    public boolean isClassicBTAndHeadphoneClass() {
        if(!mProductType.equalsIgnoreCase(PRODUCT_TYPE_SXFI_CERTIFIED))
            return false;
        else
            return mIsClassicBTAndHeadphoneClass;
    }

    public boolean isClassicBTAndPlaybackDevice() {
        if(!mProductType.equalsIgnoreCase(PRODUCT_TYPE_SXFI_CERTIFIED))
            return false;
        else
            return mIsPlaybackDevice;
    }

    /**
     * Certified types, or entries with no ranges, accept any address. Otherwise the address must
     * fall inside at least one inclusive range by case-insensitive string order. For example,
     * range 00:1A:00:00:00:00 to 00:1A:FF:FF:FF:FF accepts 00:1a:7b:00:00:01, because "1a" equals
     * "1A" and '7' sorts between '0' and 'F'. This order only matches numeric order when all
     * strings share one format.
     */
    public boolean isMacAddressValid(String macAddress) {
        if(mProductType.equalsIgnoreCase(PRODUCT_TYPE_SXFI_CERTIFIED))
            return true;

        if(mMacAddressRange == null || mMacAddressRange.isEmpty())
            return true;

        boolean isValidRange = false;
        for(MacAddressRange range : mMacAddressRange){
            if(macAddress.compareToIgnoreCase(range.start) >= 0 &&
                    macAddress.compareToIgnoreCase(range.end) <= 0){
                isValidRange = true;
                break;
            }
        }
        return isValidRange;
    }

    /**
     * A null or empty allow-list permits every maker; otherwise a maker passes if it equals an
     * entry ignoring case, so "oem1" matches "OEM1".
     */
    public boolean isOEMMakerAllowedToSupport(String OEMMaker) {
        if(mAllowedOEMsList == null || mAllowedOEMsList.isEmpty())
            return true;

        for(String oems: mAllowedOEMsList){
            if(oems.equalsIgnoreCase(OEMMaker))
                return true;
        }
        return false;
    }

    public boolean isReleased(){ return mIsReleased; }

    /**
     * True once at least one BLE name has been added; the USB and classic Bluetooth checks apply
     * the same rule to their own lists.
     */
    public boolean isTransportBLESupported() {
        return !(mBLEDetectedNames == null || mBLEDetectedNames.isEmpty());
    }

    public boolean isTransportClassicBTSupported() {
        return !(mBTDetectedNames == null || mBTDetectedNames.isEmpty());
    }

    public boolean isTransportUSBSupported() {
        return !(mUSBDetectedNames == null || mUSBDetectedNames.isEmpty());
    }

    @Override
    public String toString() {
        // Unset parts print as null, for example the product ID after the first constructor.
        return mProductDisplayName + " " + mProductType + " " + mProductID;
    }

    /**
     * Bounds are inclusive and compared ignoring case; if start sorts after end, no address can
     * match.
     */
    public static class MacAddressRange {
        public String start ;
        public String end;

        public MacAddressRange(String start, String end) {
            this.start = start;
            this.end = end;
        }
    }
}
