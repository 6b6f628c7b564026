package app.media.notification;

import app.mediabutton.MediaButtonComponent;
import app.notification.MediaStyleBuilder;
import app.playback.PlaybackManager;

import collection.SmallArrayMap;

import compat.NotificationAction;
import compat.NotificationBuilder;

import controller.MediaControllerWrapper;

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
import android.support.v4.media.session.f;
import android.support.v4.media.session.i;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.services.AudioPlaybackService;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.AnalyticsManager2;

import logging.Logger;

/**
 * Builds the playback notification for the service: title and texts from the session metadata,
 * previous, play/pause and next actions, and a media style. The pending intents are created once
 * per instance and reused on every rebuild.
 */
public final class MediaControlNotification {
    public final AudioPlaybackService service;
    public final AnalyticsManager2 sessionHelper;

    public NotificationBuilder builder;
    public Notification notification;

    public PendingIntent prevIntent;
    public PendingIntent playPauseIntent;
    public PendingIntent nextIntent;
    public PendingIntent contentIntent;

    public MediaControlNotification(AudioPlaybackService service) {
        this.service = service;
        sessionHelper = new AnalyticsManager2(service);
    }

    /**
     * Starts from a new builder on each call, so no actions or texts carry over from an earlier
     * build. The result is also kept in notification.
     */
    public final Notification createNotification() {
        Logger.debug("MediaControlNotification", "createNotification>");
        builder = new NotificationBuilder(service, "SXFIPlayer_Player");
        builder.visibility = 1;
        builder.notification.icon = 2131231421;

        // Created on the first call only; later builds reuse the same content intent.
        if (null == contentIntent) {
            Intent intent = new Intent((Common) Common.appContext, NowPlayingActivity.class);
            contentIntent = PendingIntent.getActivity(Common.appContext, 0, intent, 201326592);
        }

        builder.contentIntent = contentIntent;
        // Flag 2 is read from the play state at build time, so the notification must be rebuilt
        // when playback starts or stops.
        builder.setFlag(2, PlaybackManager.getInstance().isPlaying());

        // Content, actions and style are added only from API 30. Earlier versions get just the
        // icon, content intent and flag. Each step returns early if builder is null.
        if (Build.VERSION.SDK_INT >= 30) {
            buildMediaContent();
            buildMediaActions();
            buildMediaStyle();
        }

        // Uses the same channel id that was given to the builder above.
        android.support.v4.media.session.l_2.u().i("SXFIPlayer_Player",
                service.getString(2131886713),
                NotificationManager.IMPORTANCE_DEFAULT, null);

        notification = builder.build();
        return notification;
    }

    /**
     * With no session metadata nothing is set, so the new builder keeps empty texts. Null fields
     * become empty strings before being length-limited.
     */
    public final void buildMediaContent() {
        Logger.debug("MediaControlNotification", "buildMediaContent>");
        if (builder == null) {
            Logger.debug("MediaControlNotification", "buildMediaContent> notification builder is null");
            return;
        }

        MediaMetadataCompat mm = null;
        MediaMetadata m = ((f) ((MediaControllerWrapper) service.mediaSession.c).impl).a.getMetadata();
        if (m != null) {
            SmallArrayMap keyTypes = MediaMetadataCompat.d;
            // Copies the framework metadata into a compat object through a parcel
            Parcel parcel = Parcel.obtain();
            m.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            mm = MediaMetadataCompat.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            mm.b = m;
        }

        CharSequence title = null;
        CharSequence subTitle = null;
        CharSequence description = null;

        MediaDescriptionCompat desc = null;
        if (mm != null) {
            // When mm has no description yet, one is built from its bundle and stored back on mm.
            desc = mm.c;
            if (desc == null) {
                Bundle bundle = mm.a;
                CharSequence mediaId = bundle.getCharSequence("android.media.metadata.MEDIA_ID");
                String mediaIdStr = null;
                if (mediaId != null) {
                    mediaIdStr = mediaId.toString();
                }

                // Three slots, passed to the description as title, subtitle and description.
                CharSequence[] textKeys = new CharSequence[3];
                CharSequence mediaTitle = bundle.getCharSequence("android.media.metadata.DISPLAY_TITLE");

                // Without a display title, the first three non-empty values from the keys in e
                // fill the slots in key order. If fewer are found, the rest stay null. For
                // example, if the second key is empty, the first and third values become title and
                // subtitle.
                if (TextUtils.isEmpty(mediaTitle)) {
                    int index = 0;
                    int i = 0;
                    while (index < 3 && i < MediaMetadataCompat.e.length) {
                        CharSequence text = bundle.getCharSequence(MediaMetadataCompat.e[i++]);
                        if (!TextUtils.isEmpty(text)) {
                            textKeys[index++] = text;
                        }
                    }
                } else {
                    // With a display title, subtitle and description come only from their display
                    // keys and may be null.
                    textKeys[0] = mediaTitle;
                    textKeys[1] = bundle.getCharSequence("android.media.metadata.DISPLAY_SUBTITLE");
                    textKeys[2] = bundle.getCharSequence("android.media.metadata.DISPLAY_DESCRIPTION");
                }

                Bitmap bmpres = null;
                int index = 0;
                // The first key in f that yields a bitmap wins. A value of another type throws, is
                // logged, and the next key is tried.
                while (index < MediaMetadataCompat.f.length) {
                    try {
                        bmpres = (Bitmap) bundle.getParcelable(MediaMetadataCompat.f[index]);
                    } catch (Exception e) {
                        Log.w("MediaMetadata", "Failed to retrieve a key as Bitmap.", e);
                    }
                    if (null != bmpres) {
                        break;
                    }
                    index++;
                }

                Uri uri = null;
                int i = 0;
                // The first non-empty value among the keys in g is parsed as a Uri. Later keys are
                // not read.
                while (i < MediaMetadataCompat.g.length) {
                    String text = null;
                    CharSequence cs = bundle.getCharSequence(MediaMetadataCompat.g[i]);
                    if (cs != null) {
                        text = cs.toString();
                    }

                    if (!TextUtils.isEmpty(text)) {
                        uri = Uri.parse(text);
                        break;
                    }
                    i++;
                }

                CharSequence mediaUri = bundle.getCharSequence("android.media.metadata.MEDIA_URI");
                String mediaUriStr = null;
                if (mediaUri != null) {
                    mediaUriStr = mediaUri.toString();
                }

                // A missing or empty media URI gives null rather than an empty Uri.
                Uri mediaUriF = !TextUtils.isEmpty(mediaUriStr) ? Uri.parse(mediaUriStr) : null;


                // Only keys present in the metadata are copied, under their extra names. Absent
                // ones are not defaulted to 0.
                Bundle extras = new Bundle();
                if (bundle.containsKey("android.media.metadata.BT_FOLDER_TYPE")) {
                    extras.putLong("android.media.extra.BT_FOLDER_TYPE",
                            bundle.getLong("android.media.metadata.BT_FOLDER_TYPE", 0));
                }

                if (bundle.containsKey("android.media.metadata.DOWNLOAD_STATUS")) {
                    extras.putLong("android.media.extra.DOWNLOAD_STATUS",
                            bundle.getLong("android.media.metadata.DOWNLOAD_STATUS", 0));
                }

                // An empty extras bundle is passed on as null.
                Bundle foldtrans = extras.isEmpty() ? null : extras;

                desc = new MediaDescriptionCompat(mediaIdStr, textKeys[0], textKeys[1], textKeys[2],
                        bmpres, uri, foldtrans, mediaUriF);

                mm.c = desc;
            }

            title = desc.b;
            subTitle = desc.c;
            description = desc.d;
        }

        if (desc != null) {
            builder.contentTitle = NotificationBuilder.limitCharSequenceLength(title != null ? title : "");
            builder.contentText = NotificationBuilder.limitCharSequenceLength(subTitle != null ? subTitle : "");
            builder.subText = NotificationBuilder.limitCharSequenceLength(description != null ? description : "");
        }
    }

    /**
     * Actions are added in the fixed order prev, play/pause, next. buildMediaStyle shows indices
     * 0, 1, 2 in the compact view, so it depends on this order. Clearing first keeps repeated
     * calls from stacking duplicates.
     */
    public final void buildMediaActions() {
        Logger.debug("MediaControlNotification", "buildMediaActions>");
        if (builder == null) {
            Logger.debug("MediaControlNotification", "buildMediaActions> notification builder is null");
            return;
        }

        builder.actions.clear();

        if (prevIntent == null) {
            Intent i = new Intent();
            i.setAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_PREV");
            // All three broadcasts use request code 0 but differ in action, so they remain
            // separate pending intents.
            prevIntent = PendingIntent.getBroadcast(Common.appContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationAction prevAction = new NotificationAction(2131230965, "", prevIntent);
        builder.actions.add(prevAction);

        // The icon reflects the play state at build time and only changes on a rebuild.
        int playIcon = 2131230963;

        if (PlaybackManager.getInstance().isPlaying()) {
            playIcon = 2131230962;
        }

        if (playPauseIntent == null) {
            Intent i = new Intent();
            i.setAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_PLAYPAUSE");
            playPauseIntent = PendingIntent.getBroadcast(Common.appContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationAction playpauseAction = new NotificationAction(playIcon, "", playPauseIntent);
        builder.actions.add(playpauseAction);

        if (nextIntent == null) {
            Intent i = new Intent();
            i.setAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_NEXT");
            nextIntent = PendingIntent.getBroadcast(Common.appContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationAction nextAction = new NotificationAction(2131230964, "", nextIntent);
        builder.actions.add(nextAction);
    }

    /**
     * Attaches the session token and shows all three actions in the compact view. If no media
     * button receiver is found, only a warning is logged and the style is still applied.
     */
    private void buildMediaStyle() {
        Logger.debug("MediaControlNotification", "buildMediaStyle>");
        if (builder == null) {
            Logger.debug("MediaControlNotification", "buildMediaStyle> notification builder is null");
            return;
        }

        MediaStyleBuilder msb = new MediaStyleBuilder(0);
        msb.compactViewActions = null;
        msb.mediaSessionToken = ((i) service.mediaSession.b).b;
        msb.compactViewActions = new int[]{0, 1, 2};

        ComponentName component = MediaButtonComponent.find(service);
        if (component == null) {
            Log.w("MediaButtonReceiver", "A unique media button receiver could not be found in the given context, so couldn't build a pending intent.");
        } else {
            Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
            intent.setComponent(component);
            // 86 is KeyEvent.KEYCODE_MEDIA_STOP
            intent.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(0, 86));
            PendingIntent.getBroadcast(service, 86, intent, 0);
        }

        builder.setStyle(msb);
    }
}
