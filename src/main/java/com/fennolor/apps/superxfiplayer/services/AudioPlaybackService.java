/*
 * Ties PlaybackManager's playback to Android audio focus, the becoming-noisy broadcast, a media
 * session and a foreground notification. onCreate builds the session, routing its media buttons to
 * MediaButtonReceiver, and builds the notification wrapper, then hands itself to PlaybackManager.
 * startPlayback must obtain focus before it registers the noisy receiver and goes foreground.
 * updateForeground(false) leaves foreground but keeps and refreshes the notification. The
 * notification is redrawn in one of two ways: by rebuilding through its builder on SDK 30 and
 * above, or by changing RemoteViews below that. onDestroy releases these resources in turn.
 */
package com.fennolor.apps.superxfiplayer.services;

import app.media.notification.MediaControlNotification;
import app.media.notification.PlaybackControlReceiver;

import app.playback.AudioFocusListener;
import app.playback.MediaSessionCallback;
import app.playback.PlaybackManager;
import app.playback.Track;
import app.playback.VolumeFadeHandler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.MediaSessionCompat;
import com.fennolor.apps.superxfiplayer.notification.NotificationMgr;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.notification.media.MediaButtonReceiver;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.AnalyticsManager2;

import app.util2.MiscUtils;

import logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Service that holds audio focus, the media session and the playback notification with id 999. It
 * registers itself with PlaybackManager on create and clears that on destroy.
 */
public class AudioPlaybackService extends Service {
    public static final String TAG = "AudioPlaybackService";

    /**
     * Pauses playback when the system reports that audio output is about to become noisy, as when
     * headphones are unplugged. It is registered at runtime by startPlayback and unregistered in
     * onDestroy.
     */
    public static class AudioBecomingNoisyReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
                PlaybackManager.getInstance().pause2();
            }
        }
    }

    /**
     * Set by startPlayback and cleared only in onDestroy, so focus is requested at most once per
     * service lifetime while it stays true.
     */
    public boolean audioFocusGranted;

    public AudioManager audioManager;
    public final AudioFocusListener focusListener = new AudioFocusListener(this);
    public boolean isPlaying;

    public MediaControlNotification mediaControlNotification;
    public AudioBecomingNoisyReceiver noisyReceiver;
    public IntentFilter noisyReceiverFilter;

    public int playbackMode;

    public MediaSessionCompat mediaSession;

    /**
     * Returns whether focus is held. On the first call it requests focus for stream 3
     * (STREAM_MUSIC) with gain 1 (AUDIOFOCUS_GAIN); a result of 1 means granted. On refusal the
     * service stops itself, a long toast is shown and false is returned, skipping the receiver and
     * foreground steps.
     */
    public final boolean startPlayback() {
        Logger.debug(TAG, "startService> start", true);
        if (!this.audioFocusGranted) {
            Logger.debug(TAG, "requestAudioFocus>");
            boolean granted = this.audioManager.requestAudioFocus(this.focusListener, 3, 1) == 1;
            this.audioFocusGranted = granted;
            if (!granted) {
                Logger.debug(TAG, "requestAudioFocus> request result is not AUDIOFOCUS_REQUEST_GRANTED");
                stopSelf();
                Toast.makeText(Common.appContext, R.string.audio_focus_request_failed, 1).show();
            }
        }
        if (!this.audioFocusGranted) {
            return this.audioFocusGranted;
        }
        try {
            // If registration throws, updateForeground(true) is skipped, but the method still
            // returns true because focus is held.
            registerReceiver(this.noisyReceiver, this.noisyReceiverFilter);
            updateForeground(true);
            return this.audioFocusGranted;
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "IllegalArgumentException caught! Receiver is already registered before");
            return this.audioFocusGranted;
        }
    }

    /**
     * With true, the service is promoted with notification id 999, and the notification is created
     * lazily if none exists yet. If the wrapper is null or no notification can be built, nothing
     * happens and the service stays in the background. With false, stopForeground(false) keeps the
     * notification posted, and it is then redrawn for the paused state.
     */
    public final void updateForeground(boolean foreground) {
        String str = TAG;
        if (foreground) {
            MediaControlNotification controlNotification = this.mediaControlNotification;
            if (controlNotification != null) {
                Notification notification = controlNotification.notification;
                if (notification == null) {
                    notification = controlNotification.createNotification();
                }
                if (notification != null) {
                    Logger.debug(str, "onStartCommand> startForeground>", true);
                    startForeground(999, notification);
                    return;
                }
                Logger.debug(str, "onStartCommand> notification is null", true);
            }
        } else {
            stopForeground(false);
            updateNotificationView();
        }
    }

    /**
     * Reports STATE_PLAYING (3) or STATE_PAUSED (2) with the manager's position. Speed 1.0 and the
     * elapsedRealtime timestamp let controllers extrapolate the position while playing.
     */
    public final void updatePlaybackState() {
        MediaSessionCompat session = this.mediaSession;
        ArrayList customActions = new ArrayList<>();
        int state = PlaybackManager.getInstance().isPlaying() ? 3 : 2;
        long position = PlaybackManager.getInstance().playbackPosition;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder().setState(state, position, 1.0F,
                elapsedRealtime).setActions(567L).build();
        // The session tells its controllers and builds the framework PlaybackState.
        session.setPlaybackState(playbackStateCompat);
    }

    /**
     * Requires mediaControlNotification to be set, which holds between onCreate and onDestroy. On
     * SDK 30 and above the whole notification is recreated. Below that, only the play/pause image
     * in the existing content view is swapped, and the notification must already exist because it
     * is dereferenced.
     */
    public final void updatePlayPauseIcon() {
        MediaControlNotification controlNotification = this.mediaControlNotification;
        Logger.debug("MediaControlNotification", "updatePlayPause>", true);
        if (Build.VERSION.SDK_INT >= 30) {
            controlNotification.createNotification();
        } else {
            RemoteViews contentView = controlNotification.notification.contentView;
            if (contentView != null) {
                if (PlaybackManager.getInstance().isPlaying()) {
                    contentView.setImageViewResource(2131296909, 2131230995);
                } else {
                    contentView.setImageViewResource(2131296909, 2131230998);
                }
            }
        }
        // Reposting under the same id 999 updates the shown notification in place instead of
        // adding a second one.
        if (controlNotification.notification != null) {
            NotificationMgr.getInstance().notifyExisting(999, controlNotification.notification);
        }
    }

    /**
     * On SDK 30 and above, an existing builder is refilled with content and actions. It is marked
     * ongoing only while playing, so the user can swipe it away when paused, and is built into a
     * fresh Notification. Without a builder, a new notification is created. Below SDK 30, a new
     * RemoteViews is built on each call and replaces the content view, and the notification must
     * already exist.
     */
    public final void updateNotificationView() {
        Logger.debug(TAG, "updateNotificationView>");
        MediaControlNotification controlNotification = this.mediaControlNotification;
        Logger.debug("MediaControlNotification", "updateNotification>");
        if (Build.VERSION.SDK_INT >= 30) {
            if (controlNotification.builder != null) {
                controlNotification.buildMediaContent();
                controlNotification.buildMediaActions();
                controlNotification.builder.setOngoing(PlaybackManager.getInstance().isPlaying());
                controlNotification.notification = controlNotification.builder.build();
            } else {
                controlNotification.createNotification();
            }
        } else {
            Notification currentNotification = controlNotification.notification;
            // The content intent, which opens NowPlayingActivity, is created once and cached on
            // the wrapper, then reused on later calls.
            if (controlNotification.contentIntent == null) {
                Common common = (Common) Common.appContext;
                Intent intent = new Intent(common, NowPlayingActivity.class);
                // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
                controlNotification.contentIntent = PendingIntent.getActivity(Common.appContext, 0, intent, 201326592);
            }
            currentNotification.contentIntent = controlNotification.contentIntent;
            Notification targetNotification = controlNotification.notification;
            // If the current track id is not found in the playlist, the content view ends up null.
            Track track = PlaybackManager.getInstance().playlist.findTrackById(true, PlaybackManager.getInstance().currentTrackId);
            RemoteViews views;
            if (track != null) {
                views = new RemoteViews(Common.appContext.getPackageName(), 2131493078);
                // The same dimension is used for width and height, so the artwork is loaded as a
                // square.
                int dimensionPixelSize = Common.appContext.getResources().getDimensionPixelSize(2131166318);
                long trackId = track.id;
                views.setImageViewBitmap(2131296906,
                        MiscUtils.loadArtwork(dimensionPixelSize, dimensionPixelSize, track.albumId, trackId));
                views.setTextViewText(2131296911, MiscUtils.formatTitle(track.title));
                views.setTextViewText(2131296907, MiscUtils.formatArtist(track.artist));
                if (controlNotification.playPauseIntent == null) {
                    Intent intent = new Intent();
                    intent.setAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_PLAYPAUSE");
                    // All three button intents use request code 0 and the same flags, but their
                    // actions differ, so each resolves to its own PendingIntent. Each is created
                    // once and cached.
                    controlNotification.playPauseIntent = PendingIntent.getBroadcast(Common.appContext, 0, intent,
                            201326592);
                }
                views.setOnClickPendingIntent(2131296909, controlNotification.playPauseIntent);
                if (controlNotification.nextIntent == null) {
                    Intent intent = new Intent();
                    intent.setAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_NEXT");
                    controlNotification.nextIntent = PendingIntent.getBroadcast(Common.appContext, 0, intent,
                            201326592);
                }
                views.setOnClickPendingIntent(2131296908, controlNotification.nextIntent);
                if (controlNotification.prevIntent == null) {
                    Intent intent = new Intent();
                    intent.setAction("SXFIPlayerPlaybackControlReceiver.NOTIF_INTENT_PREV");
                    controlNotification.prevIntent = PendingIntent.getBroadcast(Common.appContext, 0, intent,
                            201326592);
                }
                views.setOnClickPendingIntent(2131296910, controlNotification.prevIntent);
                // The play/pause image shows one of two drawables, chosen by the current playing
                // state, so it matches what updatePlayPauseIcon sets.
                if (PlaybackManager.getInstance().isPlaying()) {
                    views.setImageViewResource(2131296909, 2131230995);
                } else {
                    views.setImageViewResource(2131296909, 2131230998);
                }
            } else {
                views = null;
            }
            targetNotification.contentView = views;
        }
        if (controlNotification.notification != null) {
            NotificationMgr.getInstance().notifyExisting(999, controlNotification.notification);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Null means clients cannot bind, so the service runs only through start commands.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.info(TAG, "Enter onCreate()", true);
        // The audio manager is obtained first because VolumeFadeHandler receives it and
        // startPlayback and onDestroy use it.
        this.audioManager = (AudioManager) getSystemService("audio");
        new VolumeFadeHandler(this, this.audioManager);
        this.noisyReceiver = new AudioBecomingNoisyReceiver();
        this.noisyReceiverFilter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
        // The media-button PendingIntent names MediaButtonReceiver explicitly, so buttons
        // delivered to the session reach that receiver. The receiver turns them into control
        // broadcasts.
        ComponentName componentName = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
        intent.setComponent(componentName);
        // FLAG_IMMUTABLE
        PendingIntent broadcast = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 67108864);
        MediaSessionCompat session = new MediaSessionCompat(this, TAG, componentName, broadcast);
        this.mediaSession = session;
        session.setMediaButtonReceiver(broadcast);
        this.mediaSession.setCallback(new MediaSessionCallback(0));
        this.mediaSession.setActive(true);
        // The notification wrapper is built before the service is handed to PlaybackManager,
        // because the update methods dereference it.
        this.mediaControlNotification = new MediaControlNotification(this);
        PlaybackManager.getInstance().setService(this);
        Logger.info(TAG, "Exit onCreate()", true);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "Enter onDestroy()", true);
        // The session is deactivated and released before the service unregisters from
        // PlaybackManager.
        this.mediaSession.setActive(false);
        this.mediaSession.release();
        PlaybackManager.getInstance().setService(null);
        NotificationManager notificationManager = NotificationMgr.getInstance().notificationManager;
        // The notification is cancelled only if it is still active, since stopForeground(false)
        // can leave it posted after the service leaves foreground.
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification notification : activeNotifications) {
            if (notification.getId() == 999) {
                notificationManager.cancel(999);
                break;
            }
        }
        // The playback control receiver held by the wrapper's helper is unregistered on the
        // helper's owner, which is cast to this service type.
        AnalyticsManager2 receiverHolder = this.mediaControlNotification.sessionHelper;
        PlaybackControlReceiver controlReceiver = (PlaybackControlReceiver) receiverHolder.receiver;
        ((AudioPlaybackService) receiverHolder.owner).unregisterReceiver(controlReceiver);
        // The update methods dereference this field, so they must not run after onDestroy.
        this.mediaControlNotification = null;
        try {
            // Unregistration is guarded because the noisy receiver is never registered when focus
            // was refused or startPlayback never ran.
            unregisterReceiver(this.noisyReceiver);
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "IllegalArgumentException caught! Receiver was not registered");
        }
        // Focus is abandoned, and the flag is cleared so a later instance starts from a clean
        // state.
        this.audioFocusGranted = false;
        this.audioManager.abandonAudioFocus(this.focusListener);
        this.audioManager = null;
        Logger.info(TAG, "Exit onDestroy()", true);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand>", true);
        super.onStartCommand(intent, flags, startId);
        // Each start command promotes the service to foreground again, with the current or a newly
        // created notification.
        updateForeground(true);
        // 2 is START_NOT_STICKY, so the system does not recreate the service after killing it.
        return 2;
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        Logger.info(TAG, "Enter onTaskRemoved()");
        super.onTaskRemoved(intent);
        // Stopping here leads to onDestroy, which cancels the notification and gives up focus when
        // the user removes the app's task.
        stopSelf();
    }
}
