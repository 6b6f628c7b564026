/*
 * Turns the firmware manager's two kinds of result, the firmware lists and a finished download,
 * into SDK status codes for the owner's waiting listeners. Each result goes to every listener in
 * the owner's matching set. That set is then emptied while its lock is still held, so a later
 * result reaches only listeners registered after this one.
 */
package com.fennolor.sxfireadyhostsdk;

import com.fennolor.sxfireadyhostsdk.interfaces.OnDownloadFWDataCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetFWListCompleteListener;

import java.util.ArrayList;
import java.util.Set;

/**
 * The device data manager's client of SXFIFirmwareMgr: it maps each firmware result to an SDK code
 * and hands it to the waiting firmware-list and download listeners, which are one-shot.
 */
public final class UpdateTask {
    public final SXFIDeviceDataMgr owner;

    public UpdateTask(SXFIDeviceDataMgr owner) {
        this.owner = owner;
    }

    public void onFirmwareLists(int code, boolean hasError, ArrayList firmwares, ArrayList requestFirmwares,
                                ArrayList vendorUpdateInfos, SXFIServerErrorInfo errorInfo) {
        // The firmware code and error flag are mapped once with the owner's context, and every
        // listener gets the same status.
        int status = MiscUtils.mapErrorCode(owner.context, code, hasError);
        synchronized (owner.listeners) {
            for (OnGetFWListCompleteListener listener : (Set<OnGetFWListCompleteListener>) owner.listeners) {
                listener.onGetFWList(status, firmwares, requestFirmwares, vendorUpdateInfos, errorInfo);
            }
            owner.listeners.clear();
        }
    }

    public void onDownloaded(int code, String path, boolean hasError) {
        int status = MiscUtils.mapErrorCode(owner.context, code, hasError);
        synchronized (owner.requests) {
            for (OnDownloadFWDataCompleteListener listener : (Set<OnDownloadFWDataCompleteListener>) owner.requests) {
                // The downloaded path is passed only when the status is 100; any other status
                // gives a null path, and the third argument is always null.
                listener.onFWDataDownloadComplete(status, status == 100 ? path : null, null);
            }
            owner.requests.clear();
        }
    }
}
