/*
 * Serves two roles chosen by mode: mode 0 is the lazily created singleton from getInstance, and
 * mode 1 is a per-request HeadphoneDataCallback. A mode 1 instance carries an SXFIDeviceDataMgr, a
 * cache key and a completion listener. onGetHeadphoneData uses those fields to map the result
 * code, read the cached headphone head profile, decode it with the content key from the server and
 * hand the outcome to the listener.
 */
package com.fennolor.sxfireadyhostsdk;

import com.fennolor.sxfireadyhostsdk.interfaces.OnGetDataCompleteListener;

import java.util.ArrayList;

public final class BaseDeviceDataMgr implements HeadphoneDataCallback {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile BaseDeviceDataMgr instance;
    // 0: singleton manager, 1: pending headphone data request
    public final int mode;
    public Object dataSource;
    public String cacheKey;
    public Object listener;

    public BaseDeviceDataMgr(int mode) {
        this.mode = mode;
    }

    public BaseDeviceDataMgr(SXFIDeviceDataMgr dataSource, String cacheKey, OnGetDataCompleteListener listener) {
        this.mode = 1;
        this.dataSource = dataSource;
        this.cacheKey = cacheKey;
        this.listener = listener;
    }

    public static BaseDeviceDataMgr getInstance() {
        if (instance == null) {
            synchronized (BaseDeviceDataMgr.class) {
                if (instance == null) {
                    BaseDeviceDataMgr mgr = new BaseDeviceDataMgr(0);
                    mgr.cacheKey = null;
                    mgr.dataSource = null;
                    if (instance != null) {
                        throw new RuntimeException("Use getInstance() method to get the singleton instance.");
                    }
                    instance = mgr;
                }
            }
        }
        return instance;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The singleton refuses cloning so that it stays unique.
        switch (mode) {
            case 0:
                throw new CloneNotSupportedException();
            default:
                return super.clone();
        }
    }

    @Override
    public void onGetHeadphoneData(int errorCode, boolean hasAtLeastOneName, String currentHeadphoneId, String contentId, String ckey) {
        // Whenever a content key is present, the log shows it masked as ***.
        SdkUtils.logCloudDebug("BaseSXFIDeviceDataMgr", "onGetHeadphoneData> resCode: " + errorCode + " productId: " + currentHeadphoneId + " hpId: " + contentId + " ckey: " + (ckey != null ? "***" : null));
        // Needs dataSource to be an SXFIDeviceDataMgr, as the three-argument constructor sets it,
        // because its context is read here.
        int resultCode = MiscUtils.mapErrorCode(((SXFIDeviceDataMgr) dataSource).context, errorCode, hasAtLeastOneName);
        // 404 is checked on the raw code and overrides the mapped result, so a missing headphone
        // entry reports 106.
        if (errorCode == 404) {
            resultCode = 106;
        }
        ArrayList<SXFIDeviceData> deviceDataList = null;
        if (resultCode == 100) {
            deviceDataList = new ArrayList<>();

            HeadProfileType profileType = HeadProfileType.HEADPHONE;
            byte[] masterHeadProfileData = null;
            int index = profileType.rank;
            // A negative rank skips the cache read and leaves the profile null, which the decoder
            // then receives as is.
            if (index >= 0) {
                masterHeadProfileData = SXFICacheMgrLib.getProfile(cacheKey, index, 0, null);
            }

            SXFIDeviceData deviceData = null;
            try {
                byte[] headProfileData = SXFIHCPParserLib.setEncContentKey(ckey, masterHeadProfileData);
                deviceData = new SXFIDeviceData(headProfileData, "hcp3");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On success the list holds exactly one entry. If decoding threw, 106 is reported with a
            // null list.
            if (deviceData != null) {
                deviceDataList.add(deviceData);
            } else {
                resultCode = 106;
                deviceDataList = null;
            }
        }

        OnGetDataCompleteListener callback = (OnGetDataCompleteListener) this.listener;
        if (callback != null) {
            // The listener is optional. The second argument is always null, and the list is
            // non-null only when the result is 100.
            callback.onGetData(resultCode, null, deviceDataList);
        }
    }

}
