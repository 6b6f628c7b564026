/*
 * Builds the notification for the audio playback service and fills it with track texts, transport
 * buttons and a media style tied to the service's media session. createNotification starts a fresh
 * builder on each call and sets the tap target and the ongoing flag. Only on API level 30 and
 * above does it call the content, action and style steps, which share the builder field and return
 * early if it is null. The pending intents are created lazily and cached in fields, so later
 * rebuilds reuse them, and their broadcast actions are the ones PlaybackControlReceiver decodes.
 */
package app.media.notification;

import app.notification.MediaStyleBuilder;
import app.playback.PlaybackManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.services.AudioPlaybackService;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.AnalyticsManager2;

import logging.Logger;

public final class MediaControlNotification {
    public final AudioPlaybackService service;
    public final AnalyticsManager2 sessionHelper;

    /**
     * Replaced on every createNotification call and read by the build helpers, so calling a helper
     * before the first createNotification only logs and returns.
     */
    public NotificationCompat.Builder builder;
    /**
     * Holds the last notification built; it is overwritten each time createNotification runs.
     */
    public Notification notification;

    /**
     * Each of these four intents is created on first use and then reused for the lifetime of this
     * object.
     */
    public PendingIntent prevIntent;
    public PendingIntent playPauseIntent;
    public PendingIntent nextIntent;
    public PendingIntent contentIntent;

    public MediaControlNotification(AudioPlaybackService service) {
        this.service = service;
        sessionHelper = new AnalyticsManager2(service);
    }

    public final Notification createNotification() {
        Logger.debug("MediaControlNotification", "createNotification>");
        // A new builder per call means texts and actions from an earlier build never carry over;
        // its channel id must match the id registered further down.
        builder = new NotificationCompat.Builder(service, "SXFIPlayer_Player");
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setSmallIcon(2131231421);

        // The tap target opens the now-playing screen and is built only once per instance.
        if (null == contentIntent) {
            Intent intent = new Intent((Common) Common.appContext, NowPlayingActivity.class);
            contentIntent = PendingIntent.getActivity(Common.appContext, 0, intent, 201326592);
        }

        builder.setContentIntent(contentIntent);
        // The playing state is read once here, so the ongoing flag reflects only the moment of
        // this call; a state change needs another createNotification call to show up.
        builder.setOngoing(PlaybackManager.getInstance().isPlaying());

        // Below API level 30 the notification keeps only the icon, tap target and ongoing flag,
        // with no texts, buttons or media style. The order of the three calls matters, because the
        // style's compact indices refer to the actions added just before it.
        if (Build.VERSION.SDK_INT >= 30) {
            buildMediaContent();
            buildMediaActions();
            buildMediaStyle();
        }

        // Registers the channel under the same id the builder uses, before the notification is
        // built and returned.
        com.fennolor.apps.superxfiplayer.notification.NotificationMgr.getInstance().createNotificationChannel("SXFIPlayer_Player",
                service.getString(2131886713),
                NotificationManager.IMPORTANCE_DEFAULT, null);

        notification = builder.build();
        return notification;
    }

    public final void buildMediaContent() {
        Logger.debug("MediaControlNotification", "buildMediaContent>");
        if (builder == null) {
            Logger.debug("MediaControlNotification", "buildMediaContent> notification builder is null");
            return;
        }

        // Texts come from the media session's metadata, so the service must set metadata on its
        // session before a build for any title to appear.
        MediaMetadataCompat mm = service.mediaSession.getController().getMetadata();

        CharSequence title = null;
        CharSequence subTitle = null;
        CharSequence description = null;

        MediaDescriptionCompat desc = null;
        if (mm != null) {
            // The description takes its texts from the display keys, or else from the first
            // non-empty title, artist and album keys.
            desc = mm.getDescription();

            title = desc.getTitle();
            subTitle = desc.getSubtitle();
            description = desc.getDescription();
        }

        // desc is non-null only when metadata exists, so without metadata no texts are set at all;
        // null parts become empty strings, so each of the three lines is still set.
        if (desc != null) {
            builder.setContentTitle(title != null ? title : "");
            builder.setContentText(subTitle != null ? subTitle : "");
            builder.setSubText(description != null ? description : "");
        }
    }

    public final void buildMediaActions() {
        Logger.debug("MediaControlNotification", "buildMediaActions>");
        if (builder == null) {
            Logger.debug("MediaControlNotification", "buildMediaActions> notification builder is null");
            return;
        }

        // Clearing first stops repeated calls from stacking duplicate buttons, leaving exactly
        // three actions in the order previous, play/pause, next, at indices 0, 1 and 2.
        builder.mActions.clear();

        if (prevIntent == null) {
            Intent i = new Intent();
            i.setAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_PREV");
            // All three broadcasts share request code 0 but carry different actions, so the system
            // keeps them as separate pending intents rather than one overwriting another.
            prevIntent = PendingIntent.getBroadcast(Common.appContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationCompat.Action prevAction = new NotificationCompat.Action(2131230965, "", prevIntent);
        builder.addAction(prevAction);

        // The icon follows the current playing state on each call while the pending intent stays
        // the same; the receiver decides at delivery time whether to pause or play.
        int playIcon = 2131230963;

        if (PlaybackManager.getInstance().isPlaying()) {
            playIcon = 2131230962;
        }

        if (playPauseIntent == null) {
            Intent i = new Intent();
            i.setAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_PLAYPAUSE");
            playPauseIntent = PendingIntent.getBroadcast(Common.appContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationCompat.Action playpauseAction = new NotificationCompat.Action(playIcon, "", playPauseIntent);
        builder.addAction(playpauseAction);

        if (nextIntent == null) {
            Intent i = new Intent();
            i.setAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_NEXT");
            nextIntent = PendingIntent.getBroadcast(Common.appContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationCompat.Action nextAction = new NotificationCompat.Action(2131230964, "", nextIntent);
        builder.addAction(nextAction);
    }

    private void buildMediaStyle() {
        Logger.debug("MediaControlNotification", "buildMediaStyle>");
        if (builder == null) {
            Logger.debug("MediaControlNotification", "buildMediaStyle> notification builder is null");
            return;
        }

        MediaStyleBuilder msb = new MediaStyleBuilder(0);
        msb.mActionsToShowInCompact = null;
        // The session token links the notification's media controls to the service's media
        // session.
        msb.mToken = service.mediaSession.getSessionToken();
        // Indices 0, 1 and 2 show the previous, play/pause and next actions, in the order they
        // were added, in the compact view.
        msb.mActionsToShowInCompact = new int[]{0, 1, 2};

        // When no single media button receiver is found, only a warning is logged and the style is
        // still applied below.
        ComponentName component = MediaButtonReceiver.getMediaButtonReceiverComponent(service);
        if (component == null) {
            Log.w("MediaButtonReceiver", "A unique media button receiver could not be found in the given context, so couldn't build a pending intent.");
        } else {
            Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
            intent.setComponent(component);
            // 86 is KeyEvent.KEYCODE_MEDIA_STOP
            intent.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(0, 86));
            PendingIntent.getBroadcast(service, 86, intent, PendingIntent.FLAG_IMMUTABLE);
        }

        builder.setStyle(msb);
    }
}
