/*
 * Turns media-button key events into the app's own playback-control broadcasts. When a key is
 * released, the key code is mapped to one of five action strings, and a new broadcast with that
 * action is sent. If the incoming broadcast was delivered in order, it is then aborted. Other
 * actions, missing key events, key presses and unmapped codes end without sending anything.
 */
package com.fennolor.apps.superxfiplayer.notification.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import logging.Logger;

public class MediaButtonReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        String TAG = "MediaButtonReceiver";
        Logger.debug(TAG, "handleIntent> intent: " + intent);
        if (intentAction != null && intentAction.equals("android.intent.action.MEDIA_BUTTON")) {
            KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            // Action 1 is KeyEvent.ACTION_UP, so each physical press yields one command. The
            // matching ACTION_DOWN event fails this test and is ignored.
            if (keyEvent != null && keyEvent.getAction() == 1) {
                Intent intent2 = new Intent();
                int keyCode = keyEvent.getKeyCode();
                // Codes 85, 87, 88, 126 and 127 are the play/pause, next, previous, play and pause
                // media keys. Any other code is logged and returns before a broadcast is sent, so
                // intent2 is only sent with an action set.
                if (keyCode != 85) {
                    if (keyCode != 87) {
                        if (keyCode != 88) {
                            if (keyCode != 126) {
                                if (keyCode != 127) {
                                    Logger logger = Logger.getInstance();
                                    StringBuilder sb = new StringBuilder("MediaButtonReceiver> keycode: ");
                                    sb.append(keyEvent.getKeyCode());
                                    sb.append(" not handled");
                                    logger.log(sb.toString());
                                    return;
                                } else {
                                    Logger.getInstance().log("MediaButtonReceiver> KEYCODE_MEDIA_PAUSE");
                                    intent2.setAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_PAUSE");
                                }
                            } else {
                                Logger.getInstance().log("MediaButtonReceiver> KEYCODE_MEDIA_PLAY");
                                intent2.setAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_PLAY");
                            }
                        } else {
                            Logger.getInstance().log("MediaButtonReceiver> KEYCODE_MEDIA_PREVIOUS");
                            intent2.setAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_PREV");
                        }
                    } else {
                        Logger.getInstance().log("MediaButtonReceiver> KEYCODE_MEDIA_NEXT");
                        intent2.setAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_NEXT");
                    }
                } else {
                    Logger.getInstance().log("MediaButtonReceiver> KEYCODE_MEDIA_PLAY_PAUSE");
                    intent2.setAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_PLAYPAUSE");
                }
                // The outgoing intent carries only an action, with no extras and no component.
                context.sendBroadcast(intent2);
                // Aborting stops lower-priority receivers of an ordered media-button broadcast
                // from acting on the same press. The guard limits abortBroadcast to ordered
                // delivery, the only case where aborting applies.
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
            }
        }
    }
}
