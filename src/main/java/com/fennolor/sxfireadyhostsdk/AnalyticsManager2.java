package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import app.media.notification.PlaybackControlReceiver;

import com.fennolor.apps.superxfiplayer.services.AudioPlaybackService;

/**
 * Holds the playback-control receiver of the media notification and the service it is registered
 * with. Built with the service, it registers the receiver for the notification's and the media
 * buttons' actions; the service unregisters it on destroy.
 */
public final class AnalyticsManager2 {
    public final Object owner;
    public final Object receiver;
    /** -1 for the media notification holder; 14 relays an app store version query. */
    public final int kind;

    public AnalyticsManager2(Object owner, int kind, Object listener) {
        this.owner = owner;
        this.kind = kind;
        this.receiver = listener;
    }

    public AnalyticsManager2(AudioPlaybackService service) {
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
}
