/*
 * Loads the device's playlists on a background thread into a list of PlaylistItem, one for each
 * playlist that has tracks, and keeps the last delivered list in result. onStartLoading hands back
 * that cached list at once and reloads only when content has changed or nothing is cached;
 * deliverResultList updates the cache on every delivery and passes the list on only while started.
 * Each item's album id comes from a per-playlist cache on PlaybackManager's playlist, filled from
 * the album of the playlist's first track.
 */
package app.library;

import app.playback.PlaybackManager;
import app.playback.PlaylistItem;
import app.tracking.MediaUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.MediaStore;

import com.fennolor.apps.superxfiplayer.utils.Common;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.loader.content.AsyncTaskLoader;

public final class PlaylistLoader extends AsyncTaskLoader {
    /**
     * Last list passed through deliverResultList, kept even when the loader was not started;
     * cleared on reset.
     */
    public List result;

    @Override
    public final void deliverResult(Object obj) {
        // Every delivery goes through deliverResultList so that result stays current.
        deliverResultList((List) obj);
    }

    @Override
    public final Object loadInBackground() {
        // Every load scans again; the list is built locally and becomes the cached result when delivered.
        Logger.info("g", "loadInBackground>");
        List playlists = new ArrayList<>();
        Cursor allUniquePlaylists = MediaUtils.getAllUniquePlaylists();
        if (allUniquePlaylists != null && allUniquePlaylists.moveToFirst()) {
            int idIndex = allUniquePlaylists.getColumnIndex("_id");
            int nameIndex = allUniquePlaylists.getColumnIndex("name");
            do {
                long playlistId = allUniquePlaylists.getLong(idIndex);
                String name = allUniquePlaylists.getString(nameIndex);
                List playlistTracks = MediaUtils.getPlaylistTracks(playlistId);
                // Playlists whose track lookup returns null or an empty list are skipped.
                if (playlistTracks != null && !playlistTracks.isEmpty()) {
                    int size = playlistTracks.size();
                    HashMap albumIdByPlaylist = PlaybackManager.getInstance().playlist.playlistTrackIds;
                    long albumId;
                    // A cached null maps to -1; otherwise the first track's album is queried, and
                    // only a found id is cached.
                    if (albumIdByPlaylist.containsKey(playlistId)) {
                        Long cached = (Long) albumIdByPlaylist.get(playlistId);
                        if (cached != null) {
                            albumId = cached;
                        } else {
                            albumId = -1L;
                        }
                    } else {
                        ContentResolver contentResolver = Common.appContext.getContentResolver();
                        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        String[] projection = {"album_id"};
                        List trackIds = MediaUtils.getPlaylistTracks(playlistId);
                        if (trackIds != null && !trackIds.isEmpty()) {
                            // The album comes from the media row whose _id equals the first listed
                            // track; for example, a first track 42 gives the selection _id==42.
                            StringBuilder selection = new StringBuilder("_id==").append(trackIds.get(0));
                            try {
                                Cursor trackCursor = contentResolver.query(uri, projection, selection.toString(), null,
                                        null);
                                if (trackCursor != null && trackCursor.moveToFirst()) {
                                    albumId = trackCursor.getLong(trackCursor.getColumnIndex("album_id"));
                                    trackCursor.close();
                                    albumIdByPlaylist.put(playlistId, albumId);
                                } else {
                                    if (trackCursor != null) {
                                        trackCursor.close();
                                    }
                                    albumId = -1L;
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                                albumId = -1L;
                            } catch (IllegalStateException e) {
                                Logger.error("MediaStoreAccessHelper",
                                        "getAlbumIdBasedOnPlaylistTracks> IllegalStateException caught!");
                                e.printStackTrace();
                                albumId = -1L;
                            }
                        } else {
                            albumId = -1L;
                        }
                    }
                    // The representative track is the first id in the playlist's own order.
                    long firstTrackId = (Long) playlistTracks.get(0);
                    playlists.add(new PlaylistItem(playlistId, name, size, albumId, firstTrackId));
                }
            } while (allUniquePlaylists.moveToNext());
        }
        if (allUniquePlaylists != null) {
            allUniquePlaylists.close();
        }
        return playlists;
    }

    @Override
    public final void onCanceled(Object obj) {
        List list = (List) obj;
        Logger.debug("g", "onCanceled>");
        Logger.debug("g", "onReleaseResources>");
    }

    @Override
    public final void onReset() {
        Logger.debug("g", "onReset>");
        // Cancels any running load first, then drops the cached list so the next start loads
        // again.
        onStopLoading();
        if (this.result != null) {
            Logger.debug("g", "onReleaseResources>");
            this.result = null;
        }
    }

    @Override
    public final void onStartLoading() {
        Logger.debug("g", "onStartLoading>");
        List list = this.result;
        if (list != null) {
            Logger.info("g", "onStartLoading> There is result currently");
            deliverResultList(this.result);
        }
        // takeContentChanged also clears the flag, so one change leads to one reload.
        boolean z = takeContentChanged();
        if (z || this.result == null) {
            Logger.info("g", "onStartLoading> Content has changed or currently not available");
            forceLoad();
        }
    }

    @Override
    public final void onStopLoading() {
        Logger.debug("g", "onStopLoading>");
        cancelLoad();
    }

    public final void deliverResultList(List list) {
        Logger.debug("g", "deliverResult>");
        if (isReset() && list != null) {
            Logger.debug("g", "onReleaseResources>");
        }
        // The new list replaces the cache before delivery, even when not started, so a later
        // onStartLoading delivers it.
        List previous = this.result;
        this.result = list;
        if (isStarted()) {
            super.deliverResult(list);
        }
        if (previous != null) {
            Logger.debug("g", "onReleaseResources>");
        }
    }

    public PlaylistLoader(Context context) {
        super(context);
    }
}
