/*
 * Handles broadcasts for two unrelated jobs, chosen by the type passed to the constructor. Type 0
 * turns the notification's button actions into calls on the shared PlaybackManager instance: the
 * action string is first mapped to a numeric id, then a second switch acts on that id. Any other
 * type listens for an account-changed broadcast and, when it came from another package, asks the
 * cloud manager to fetch the current user's data.
 */
package app.media.notification;

import app.playback.PlayQueue;
import app.playback.PlaybackManager;
import app.sdk.AppUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennolor.sxfireadyhostsdk.BaseAccountMgr;
import com.fennolor.sxfireadyhostsdk.CloudApiManager;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.SdkUtils;

import logging.Logger;

public final class PlaybackControlReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction: 0 selects playback control and every other value selects
     * account-change handling.
     */
    public final int actionType;

    public PlaybackControlReceiver(int type) {
        actionType = type;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (actionType) {
            case 0: {
                PlaybackManager PM = PlaybackManager.getInstance();
                // Next and previous do nothing while this queue is null.
                PlayQueue pq = PM.playlist;

                String action = intent.getAction();
                if (action == null)
                    return;

                Logger.debug("m1", "PlaybackControlReceiver.onReceive> action: " + action);
                Logger.getInstance().write("PlaybackControlReceiver.onReceive> action: " + action);

                // Stays -1 for unknown actions, which then match no case below and are ignored.
                int action_id = -1;

                switch (action) {
                    case "SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_PAUSE": {
                        action_id = 1;
                        break;
                    }
                    case "SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_NEXT": {
                        action_id = 2;
                        break;
                    }
                    case "SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_PLAYPAUSE": {
                        action_id = 0;
                        break;
                    }
                    case "SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_PREV": {
                        action_id = 4;
                        break;
                    }
                    case "SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_PLAY": {
                        action_id = 3;
                        break;
                    }
                }

                switch (action_id) {
                    // Toggle: the same notification button pauses when playing and starts playback
                    // otherwise, logging which of the two happened.
                    case 0: {
                        if (PM.isPlaying()) {
                            PM.pause2();
                            AppUtils.logMusicPause("Notification");
                        } else {
                            PM.startPlayback();
                            AppUtils.logMusicPlay("Notification", PlaybackManager.getInstance().isSXFIEnabled());
                        }
                        break;
                    }
                    // Pause and play act only when the state differs, so a pause while paused or a
                    // play while playing does nothing and logs nothing.
                    case 1: {
                        if (PM.isPlaying()) {
                            PM.pause2();
                            AppUtils.logMusicPause("Notification");
                        }
                        break;
                    }
                    // Playback is stopped before moving to the next track and started again
                    // afterwards.
                    case 2: {
                        if (pq != null) {
                            PM.stopPlayback();
                            PM.skipToNextTrack();
                            PM.startPlayback();
                        }
                        break;
                    }
                    case 3: {
                        if (!PM.isPlaying()) {
                            PM.startPlayback();
                            AppUtils.logMusicPlay("Notification", PlaybackManager.getInstance().isSXFIEnabled());
                        }
                        break;
                    }
                    case 4: {
                        if (pq != null) {
                            // Within the first 4 seconds go to the previous track, otherwise restart the current one
                            if (PM.playbackPosition < 4000L) {
                                PM.stopPlayback();
                                PM.skipToPreviousTrack();
                                PM.startPlayback();
                            } else {
                                PM.stopPlayback();
                                PM.startPlayback();
                            }
                        }
                        break;
                    }
                }
                break;
            }
            default: {
                if (intent != null) {
                    String action = intent.getAction();
                    if (action == null) {
                        // A broadcast without an action is only logged as an error.
                        SdkUtils.logError("SXFIActChangeReceiver", "Null pointer (100).");
                    } else if (action.equals("com.fennolor.sxfi.account.CHANGED")) {
                        // A missing sender extra falls back to a fixed default package name, so
                        // when this app runs under that name an unlabelled broadcast is ignored,
                        // just like one sent by this app.
                        String senderPkg = null;
                        if (intent.hasExtra("com.fennolor.sxfi.account.CHANGED$EXTRA_SENDER_PKG")) {
                            senderPkg = intent.getStringExtra("com.fennolor.sxfi.account.CHANGED$EXTRA_SENDER_PKG");
                        }
                        // Account changes announced by this app itself are ignored
                        if (!(senderPkg == null ? "com.fennolor.apps.superxfiplayer" : senderPkg)
                                .equals(context.getPackageName())) {
                            // Data is fetched only when user info exists and has both a token and
                            // a URL resource; otherwise the broadcast has no effect.
                            SXFIUserInfo info = BaseAccountMgr.getInstance().getUserInfo();
                            if (info != null) {
                                String userToken = info.getUserToken();
                                String urlResource = info.getURLResource();
                                if (userToken != null && urlResource != null) {
                                    CloudApiManager.getInstance().getUserData(userToken, urlResource);
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}
