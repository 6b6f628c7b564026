/*
 * Checks whether audio buffers keep arriving. In both tracker modes it compares the current time
 * with the owner's last-update time. A gap of 2000 ms or more stops the rescheduling and drops the
 * owner's handler reference; otherwise the owner's worker is posted again for another check in
 * 5000 ms. Either way the matching singleton is told whether buffers are flowing.
 */
package com.fennolor.sxfireadyhostsdk;

/**
 * run selects the target: 0 an SdkHostManager, 1 an SXFIAudioMgr, any other value an
 * AnalyticsManager2 whose WebSocket connect is retried. mode must match or the cast throws.
 */
public final class AudioBufferTrackerRunnable implements Runnable {
    public final int run;
    public final Object mode;

    public AudioBufferTrackerRunnable(int run, Object mode) {
        this.run = run;
        this.mode = mode;
    }

    @Override
    public final void run() {
        int runType = this.run;

        if (runType == 0) {
            SdkHostManager appSessionState = (SdkHostManager) this.mode;
            // Example: last seen at 1000 ms with the time now 3500 ms gives 2500 ≥ 2000, so the
            // tracker is starved; a stored -1 always reads as starved.
            boolean starved = System.currentTimeMillis() - appSessionState.lastSeenTime >= 2000L;
            if (starved) {
                SdkUtils.logCloudDebug("SXFIProcess", "mAudioBufferTrackerRunnable> audio buffer tracker starved");
                // Resetting to -1 marks the tracker idle, so a later check with no newer time also
                // reads as starved.
                appSessionState.lastSeenTime = -1L;
                appSessionState.handler.removeCallbacks(appSessionState.worker);
                appSessionState.handlerThread = null;
            } else {
                SdkUtils.logCloudDebug("SXFIProcess", "mAudioBufferTrackerRunnable> audio buffer tracker full");
                appSessionState.handler.postDelayed(appSessionState.worker, 5000L);
            }
            SXFIProcess.getInstance().notifyAudioBufferReceivedUpdate(!starved);
            return;
        }

        if (runType != 1) {
            AnalyticsManager2 analyticsManager2 = (AnalyticsManager2) this.mode;
            CloudApiManager cloudApiManager = (CloudApiManager) analyticsManager2.owner;
            // The count is raised before reconnecting, so the attempt in progress is already
            // counted; receiver supplies the string given to connectWebSocket.
            cloudApiManager.retryCount++;
            cloudApiManager.connectWebSocket((String) analyticsManager2.receiver);
            return;
        }

        SXFIAudioMgr sXFIAudioMgr = (SXFIAudioMgr) this.mode;
        boolean starved = System.currentTimeMillis() - sXFIAudioMgr.lastChangeTime >= 2000L;
        if (starved) {
            SdkUtils.logCloudDebug("BaseSXFITrack", "mAudioBufferTrackerRunnable> audio buffer tracker starved");
            sXFIAudioMgr.lastChangeTime = -1L;
            sXFIAudioMgr.mainHandler.removeCallbacks(sXFIAudioMgr.observer);
            sXFIAudioMgr.handler = null;
        } else {
            SdkUtils.logCloudDebug("BaseSXFITrack", "mAudioBufferTrackerRunnable> audio buffer tracker full");
            sXFIAudioMgr.mainHandler.postDelayed(sXFIAudioMgr.observer, 5000L);
        }
        SXFITrack.getInstance().notifyAudioBufferReceivedUpdate(!starved);
    }
}
