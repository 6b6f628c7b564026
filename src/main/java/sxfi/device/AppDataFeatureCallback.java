package sxfi.device;

import com.fennolor.sxfireadyhostsdk.SXFIFirmwareVersion;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetAppDataFeatureListener;

import java.util.ArrayList;

import logging.Logger;

/**
 * The answer to SXFIDeviceManager.fetchAppDataFeature: once the server answered (100), the
 * feature is not asked for again.
 */
public final class AppDataFeatureCallback implements OnGetAppDataFeatureListener {
    public final SXFIDeviceManager manager;

    public AppDataFeatureCallback(SXFIDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onComplete(int status, boolean hasCloudEQPreset, int featureBit, boolean hasImage, ArrayList<SXFIFirmwareVersion> minimumFirmwareVersion, ArrayList<SXFIFirmwareVersion> latestFirmwareVersion, SXFIServerErrorInfo errorInfo) {
        Logger.d("SXFIDeviceManager", "getAppDataFeature> status: " + status + " featureBit: " + featureBit, true);
        if (status == 100) {
            this.manager.appDataFeatureReceived = true;
            // the features' previousFirmwareCount: how many firmware entries a device keeps
            this.manager.pendingSetupCount = featureBit;
        }
    }
}
