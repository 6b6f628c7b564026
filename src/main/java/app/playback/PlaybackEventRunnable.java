/*
 * Runs on the player's handler and carries one player event to the PlaybackManager held as the
 * listener's delegate. For event type 0, the code is a new state. All three known states reach the
 * ScreenCallback listeners; state 1 also turns progress updates on and refreshes the session
 * metadata, notification and playback state, while states 2 and 3 turn progress updates off. For
 * any other event type, the code is an error: position and duration are reset, a localized message
 * is shown as a toast, and a retry counter on the manager either reschedules delayedPauseRunnable
 * or stops playback and the service.
 */
package app.playback;

import app.ui.callbacks.ScreenCallback;
import app.util2.MiscUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.services.AudioPlaybackService;
import com.fennolor.apps.superxfiplayer.utils.Common;

import logging.Logger;

import java.util.Iterator;

/**
 * プレーヤーの再生状態の変化またはエラーを処理する。
 */
public final class PlaybackEventRunnable implements Runnable {

    /**
     * 0 なら再生状態の変化を，それ以外ならエラーを処理する。
     */
    public final int eventType;
    /**
     * 呼び出し元。
     */
    public final MediaCodecPlayer player;

    /**
     * A state code when eventType is 0; otherwise an error code from 1 to 10 that selects the
     * message.
     */
    public final int state;

    public PlaybackEventRunnable(MediaCodecPlayer player, int state, int eventType) {
        this.eventType = eventType;
        this.player = player;
        this.state = state;
    }

    @Override
    public final void run() {
        MediaCodecPlayer player = this.player;
        int state = this.state;
        switch (eventType) {
            default:
            {
                // The listener's delegate must be a PlaybackManager, or this cast fails.
                PlaybackManager managerInstance = (PlaybackManager) player.playbackListener.delegate;

                // Position and duration are zeroed for every error, including codes that show no
                // message.
                managerInstance.playbackPosition = 0;
                managerInstance.songDuration = 0;

                Context context = Common.appContext;
                String songName = managerInstance.songTitle;
                String errorMessage = "";
                boolean retry = false;

                // retry is passed to showToast with the message. Codes outside 1 to 10 leave the
                // message empty, so no toast appears.
                switch (state) {
                    case 1:
                        errorMessage = context.getString(R.string.track_not_exist_error,
                                songName);
                        retry = true;
                        break;
                    case 2:
                        errorMessage = context.getString(R.string.track_io_error);
                        break;
                    case 3:
                        errorMessage = context.getString(R.string.track_decode_error);
                        break;
                    case 4:
                        errorMessage = context.getString(R.string.track_unknown_error);
                        retry = true;
                        break;
                    case 5:
                        errorMessage = context.getString(R.string.track_expired_error,
                                songName);
                        retry = true;
                        break;
                    case 6:
                        errorMessage = context.getString(R.string.sxfi_init_error);
                        break;
                    case 7:
                        errorMessage = context.getString(R.string.sxfi_output_config_error, songName);
                        retry = true;
                        break;
                    case 8:
                        PlayQueue playQueue = managerInstance.playlist;
                        // With no current track, code 8 shows nothing and retry stays false.
                        if (playQueue.getCurrentTrack() != null) {
                            errorMessage = context.getString(R.string.sxfi_unsupported_media_format_error, playQueue.getCurrentTrack().title);
                            retry = true;
                        }
                        break;
                    case 9:
                        errorMessage = context.getString(R.string.err_device_sample_rate_not_match_sxfi_mode, songName);
                        retry = true;
                        break;
                    case 10:
                        errorMessage = context.getString(R.string.track_playing_not_support_error, songName);
                        retry = true;
                        break;
                }

                if (!errorMessage.equals("")) {
                    MiscUtils.showToast(context, errorMessage, retry);
                }

                // エラーが続く場合は3回目で再生を停止する
                if (state != 0) {
                    // Each error cancels the pending delayedPauseRunnable before reposting it, so
                    // only one runs, 4 s after the latest error. Example: pendingCount 0 becomes 1
                    // and 1 becomes 2, each with a reschedule; at 2, playback and the service stop
                    // and the count returns to 0.
                    if (managerInstance.pendingCount < 2) {
                        managerInstance.pendingCount++;
                        managerInstance.handler.removeCallbacks(managerInstance.delayedPauseRunnable);
                        managerInstance.handler.postDelayed(managerInstance.delayedPauseRunnable,
                                4000L);
                    } else {
                        managerInstance.handler.removeCallbacks(managerInstance.delayedPauseRunnable);
                        // The delayed runnable is cancelled before stopping, so it cannot fire
                        // afterwards.
                        managerInstance.stopPlaybackAndService(true);
                        managerInstance.pendingCount = 0;
                    }
                }
                break;
            }
            case 0:
            {
                Logger.info("PlaybackManager", "PlayEvents> state: " + state, true);
                PlaybackManager pbManager = (PlaybackManager) player.playbackListener.delegate;
                switch (state) {
                    case 1:
                        // Only listeners that are ScreenCallback instances receive the event;
                        // other entries are skipped.
                        for (Object listener : pbManager.playStateListeners) {
                            if (listener instanceof ScreenCallback) {
                                ((ScreenCallback) listener).handleEvent(1);
                            }
                        }
                        // Progress updates are on only for state 1; states 2 and 3 switch them
                        // off.
                        pbManager.setProgressUpdates(true);
                        AudioPlaybackService service = pbManager.service;
                        if (service != null) {
                            Logger.info("AudioPlaybackService", "updateMediaSessionMetadata>", true);
                            PlayQueue playQueue = PlaybackManager.getInstance().playlist;
                            if (playQueue != null) {
                                // Looks up the track by currentTrackId. Metadata is built only
                                // when both this track and the media session exist.
                                Track currentTrack = playQueue.findTrackById(true, pbManager.currentTrackId);
                                if (service.mediaSession != null && currentTrack != null) {
                                    // Searches queueTracks linearly for the album whose id equals
                                    // the track's albumId. If none matches, item stays null and
                                    // the album text is left out.
                                    Iterator iterator = playQueue.queueTracks.iterator();
                                    AlbumItem item;
                                    do {
                                        if (!iterator.hasNext()) {
                                            item = null;
                                            break;
                                        }
                                        item = (AlbumItem) iterator.next();
                                    } while (item.id != currentTrack.albumId);

                                    // The same pixel size is used for width and height, so the
                                    // album art is requested square.
                                    int dimensionPixelSize = Common.appContext.getResources().getDimensionPixelSize(R.dimen.bitmap_album_art_height);
                                    int bitmapHeight = dimensionPixelSize;
                                    int bitmapWidth = dimensionPixelSize;
                                    MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                                    String artistName = currentTrack.artist;
                                    builder.putText("android.media.metadata.ARTIST", MiscUtils.localizeUnknownArtist(artistName));
                                    builder.putText("android.media.metadata.ALBUM_ARTIST", MiscUtils.localizeUnknownArtist(artistName));
                                    builder.putText("android.media.metadata.TITLE", MiscUtils.localizeUnknownTitle(currentTrack.title));
                                    // putLong and putBitmap throw if the key is registered with
                                    // another type.
                                    long duration = currentTrack.duration;
                                    builder.putLong("android.media.metadata.DURATION", duration);

                                    Bitmap bitmap = MiscUtils.getAlbumArtBitmap(bitmapWidth, bitmapHeight, currentTrack.albumId, currentTrack.id);
                                    builder.putBitmap("android.media.metadata.ALBUM_ART", bitmap);
                                    if (item != null) {
                                        builder.putText("android.media.metadata.ALBUM", MiscUtils.localizeUnknownAlbum(item.title));
                                    }
                                    Logger.info("AudioPlaybackService", "updateMediaSessionMetadata> setMetadata");
                                    MediaMetadataCompat metadata = builder.build();
                                    service.mediaSession.setMetadata(metadata);
                                }
                                // Playback state is refreshed whenever a queue exists, even if
                                // metadata was skipped.
                                service.updatePlaybackState();
                            }
                            // The notification is updated whenever the service exists, even with
                            // no queue.
                            pbManager.service.updateNotificationView();
                        }
                        break;
                    case 2:
                        for (Object listener : pbManager.playStateListeners) {
                            if (listener instanceof ScreenCallback) {
                                ((ScreenCallback) listener).handleEvent(2);
                            }
                        }
                        pbManager.setProgressUpdates(false);
                        AudioPlaybackService pauseService = pbManager.service;
                        if (pauseService != null) {
                            // Only the icon and session state are updated; the metadata set when
                            // state 1 arrived stays as it was.
                            pauseService.updatePlayPauseIcon();
                            pbManager.service.updatePlaybackState();
                        }
                        break;
                    case 3:
                        for (Object listener : pbManager.playStateListeners) {
                            if (listener instanceof ScreenCallback) {
                                ((ScreenCallback) listener).handleEvent(3);
                            }
                        }
                        pbManager.setProgressUpdates(false);
                        PlayQueue trackList = pbManager.playlist;
                        // After state 3, the icon and session state change only in repeat mode 1
                        // when getNextPosition returns 0. In all other cases they are left as they
                        // were.
                        if (trackList != null && trackList.repeatMode == 1) {
                            int nextPosition = trackList.getNextPosition();
                            if (nextPosition == 0) {
                                AudioPlaybackService stopService = pbManager.service;
                                if (stopService != null) {
                                    stopService.updatePlayPauseIcon();
                                    pbManager.service.updatePlaybackState();
                                }
                            }
                        }
                        break;
                }
                break;
            }
        }
    }

}
