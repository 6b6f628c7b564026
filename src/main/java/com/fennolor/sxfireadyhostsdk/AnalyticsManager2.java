package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import app.media.notification.PlaybackControlReceiver;

import android.app.Service;

/**
 * Holds the playback-control receiver of the media notification and the service it is registered
 * with. Built with the service, it registers the receiver for the notification's and the media
 * buttons' actions; the service unregisters it on destroy.
 */
public final class AnalyticsManager2 {
    public final Object owner;
    public final Object receiver;
    /**
     * -1 for the media notification holder; 0 for the debug log sender (getInstance); 13 holds the
     * cloud manager and URL of a QR login socket to reconnect; 14 relays an app store version
     * query.
     */
    public final int kind;
    public static volatile AnalyticsManager2 instance;
    /** The debug log sender's context and its status listeners. */
    public Object context;
    public final java.util.Set<AppDebugLogStatusListener> debugLogStatusListeners = SdkUtils.createSyncSet();

    public AnalyticsManager2(Object owner, int kind, Object listener) {
        this.owner = owner;
        this.kind = kind;
        this.receiver = listener;
    }

    public AnalyticsManager2(Service service) {
        this.kind = -1;
        this.owner = service;
        PlaybackControlReceiver controlReceiver = new PlaybackControlReceiver(0);
        this.receiver = controlReceiver;
        IntentFilter filter = new IntentFilter();
        filter.addAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_PLAYPAUSE");
        filter.addAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_NEXT");
        filter.addAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_PREV");
        filter.addAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_PLAY");
        filter.addAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_PAUSE");
        if (Build.VERSION.SDK_INT >= 33) {
            service.registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            service.registerReceiver(controlReceiver, filter);
        }
    }

    /**
     * Kind 14: maps the appdata/APPSTORE_VERSION result and hands the Google Play and Tencent store
     * versions to the app store version listener.
     */
    public void onAppDataResult(int code, boolean hasError, String googlePlayStoreVersion, String tencentStoreVersion,
                                SXFIServerErrorInfo errorInfo) {
        int status = MiscUtils.mapErrorCode(((BaseAccountMgr) owner).appContext, code, hasError);
        ((com.fennolor.sxfireadyhostsdk.interfaces.OnQueryAppStoreVersionListener) receiver)
                .onComplete(status, googlePlayStoreVersion, tencentStoreVersion, errorInfo);
    }

    public static AnalyticsManager2 getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager2.class) {
                if (instance == null) {
                    instance = new AnalyticsManager2(null, 0, null);
                }
            }
        }
        return instance;
    }

    public void addStatusListener(AppDebugLogStatusListener listener) {
        debugLogStatusListeners.add(listener);
    }

    public void addListener(AppDebugLogStatusListener listener) {
        debugLogStatusListeners.add(listener);
    }

    public void removeListener(AppDebugLogStatusListener listener) {
        debugLogStatusListeners.remove(listener);
    }

    /** Sends one debug log in a single part (logIdx 0) to the analytics endpoint url. */
    public void performSendAppDebugLog(String url, byte[] data, String appName, String appVersion, String deviceName,
                                       String deviceOS, String deviceOSVersion, String info) {
        if (context != null && !MiscUtils.isNetworkAvailable((android.content.Context) context)) {
            synchronized (debugLogStatusListeners) {
                for (AppDebugLogStatusListener l : debugLogStatusListeners) {
                    l.onAppDebugLogStatus(-1, false, null, -1, null);
                }
            }
            return;
        }
        AppDebugLogApi api = SdkUtils.loadCachedObject(AppDebugLogApi.class, url);
        com.google.gson.JsonObject params = new com.google.gson.JsonObject();
        params.addProperty("logId", java.util.UUID.randomUUID().toString().toUpperCase());
        params.addProperty("logIdx", "0");
        params.addProperty("app", appName);
        params.addProperty("appVer", appVersion);
        params.addProperty("device", deviceName);
        params.addProperty("devOS", deviceOS);
        params.addProperty("devOSVer", deviceOSVersion);
        params.addProperty("data", data != null ? new String(data) : null);
        if (info != null) {
            params.addProperty("info", info);
        }
        retrofit2.Call<com.google.gson.JsonObject> call = api.postDebugLogs(SdkUtils.cachedToken, params);
        okhttp3.Request request = call.request();
        ApiRequestInfo trace = new ApiRequestInfo("performSendAppDebugLog", request.url().toString(), request.method());
        call.enqueue(new CloudResponseCallback(this, trace, 1, 0));
    }

    /** Reads results.{logId, logIdx} of an appdebuglogs response. */
    public static ValuePair parseAnalyticsStatus(AnalyticsManager2 manager, com.google.gson.JsonObject response) {
        try {
            com.google.gson.JsonObject results = response.getAsJsonObject("results");
            if (results == null) {
                return null;
            }
            return new ValuePair(SdkUtils.getStringFromJson("logId", results), SdkUtils.getIntFromJson("logIdx", results));
        } catch (com.google.gson.JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
