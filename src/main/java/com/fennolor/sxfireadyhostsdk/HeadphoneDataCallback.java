/*
 * Receives the result of a headphone data lookup; BaseDeviceDataMgr implements it.
 */
package com.fennolor.sxfireadyhostsdk;

public interface HeadphoneDataCallback {

    void onGetHeadphoneData(int errorCode, boolean hasAtLeastOneName, String currentHeadphoneId, String contentId, String ckey);

}
