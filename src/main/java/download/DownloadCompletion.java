package download;

import com.fennolor.sxfireadyhostsdk.DownloadRequest;
import com.fennolor.sxfireadyhostsdk.HeadProfileCallback2;
import com.fennolor.sxfireadyhostsdk.HeadProfileManager;
import com.fennolor.sxfireadyhostsdk.OnDevicesListener;
import com.fennolor.sxfireadyhostsdk.SXFIHeadProfileInfo;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Two steps of the head profile download, chosen by the constructor. With the global head profile
 * request it receives the global head profile and goes on to the master head profile data. With a
 * channel variant download it records that variant's result; when no variant of the batch is
 * still downloading, the listener gets 200 and the whole list, or the failing status.
 */
public final class DownloadCompletion implements HeadProfileCallback2 {
    public final HeadProfileManager manager;
    public final String gmsId;
    public final SXFIUserInfo userInfo;
    public final List sampleRates;
    public final List channelIds;
    public final DownloadRequest request;
    public final ArrayList<DownloadRequest> requests;
    public final OnDevicesListener listener;
    public final AtomicBoolean isSuccess;

    public DownloadCompletion(HeadProfileManager manager, String gmsId, SXFIUserInfo userInfo, List sampleRates,
                              List channelIds, OnDevicesListener listener) {
        this.manager = manager;
        this.gmsId = gmsId;
        this.userInfo = userInfo;
        this.sampleRates = sampleRates;
        this.channelIds = channelIds;
        this.listener = listener;
        this.request = null;
        this.requests = null;
        this.isSuccess = null;
    }

    public DownloadCompletion(HeadProfileManager manager, DownloadRequest request, ArrayList<DownloadRequest> requests,
                              SXFIUserInfo userInfo, OnDevicesListener listener, AtomicBoolean isSuccess) {
        this.manager = manager;
        this.request = request;
        this.requests = requests;
        this.userInfo = userInfo;
        this.listener = listener;
        this.isSuccess = isSuccess;
        this.gmsId = null;
        this.sampleRates = null;
        this.channelIds = null;
    }

    @Override
    public void onGetHeadProfile(int returnCode, SXFIHeadProfileInfo headProfile, boolean hasAnyChange) {
        if (returnCode != 200) {
            listener.onDevicesResult(returnCode, null, false);
            return;
        }
        manager.getMasterHeadProfileData(gmsId, userInfo, headProfile, sampleRates, channelIds, -1, 0, null, listener);
    }

    /** Result of one variant download; contentKey is the key of the saved data. */
    public void onComplete(int code, String deviceId, String contentKey, boolean hasError) {
        boolean allDone = true;
        boolean firstFailure = false;
        synchronized (requests) {
            request.downloadRequired = false;
            if (code == 200) {
                request.profileData = contentKey;
            } else {
                firstFailure = isSuccess.getAndSet(false);
            }
            for (DownloadRequest r : requests) {
                if (r.downloadRequired) {
                    allDone = false;
                    break;
                }
            }
        }
        if (firstFailure) {
            listener.onDevicesResult(code, null, hasError);
        } else if (allDone && isSuccess.get()) {
            listener.onDevicesResult(200, requests, false);
        }
    }
}
