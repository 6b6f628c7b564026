/*
 * Builds the in-memory music library from the device MediaStore on a background thread and fills
 * the PlayQueue held in library. loadInBackground runs up to four passes, each only when its
 * target collection is still empty: songs into allTracks plus two MainHandler states split by file
 * path, album items into queueTracks, artist items into albums, and genre items into artists,
 * artistsSorted or albumsSorted depending on sourceMode. Lookups for an album's first track, an
 * artist's first album and a genre's track count are cached in maps on PlaybackManager's playlist,
 * so later loads skip those queries. The caller must assign library before starting, or
 * onStartLoading never forces a load.
 */
package app.library;

import app.playback.AlbumItem;
import app.playback.ArtistItem;
import app.playback.PlaybackManager;
import app.playback.PlayQueue;
import app.playback.Track;
import app.playback.TrackInfo;
import app.tracking.MediaUtils;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.fennolor.apps.superxfiplayer.utils.Common;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;



public final class LibraryLoader extends AsyncTaskLoader {
    /**
     * Queue that the load fills; while it is null, onStartLoading starts nothing and
     * loadInBackground returns without touching any state.
     */
    public PlayQueue library;
    /**
     * Album id mapped to the id of the first song met for that album during the song pass; it must
     * be non-null before a load that scans songs, since entries are added to it directly.
     */
    public HashMap trackIdByAlbum;
    /**
     * Artist id mapped to the first album id met for that artist during the song pass; it must be
     * non-null under the same condition as trackIdByAlbum.
     */
    public HashMap albumIdByArtist;

    public LibraryLoader(Context context) {
        super(context);
    }

    @Override
    public final void deliverResult(Object obj) {
        Boolean result = (Boolean) obj;
        Logger.debug("LibraryLoader", "LibraryLoader> deliverResult");
        // A result arriving while the loader is stopped or reset is dropped, so the callbacks
        // never see it.
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    public final Object loadInBackground() {
        Logger.debug("LibraryLoader", "LibraryLoader> loadInBackground");
        // Each list is handed to the queue only by its own pass, so lists for skipped passes are
        // simply discarded.
        ArrayList tracks = new ArrayList<>();
        ArrayList albums = new ArrayList<>();
        ArrayList artists = new ArrayList<>();
        ArrayList genres = new ArrayList<>();
        PlayQueue playQueue = this.library;
        if (playQueue != null) {
            ArrayList allTracks = playQueue.allTracks;
            if (allTracks.isEmpty()) {
                // Both states exist before the query, so even with no songs or a null cursor the
                // queue receives fresh MainHandler objects holding only what the constructor sets.
                MainHandler primaryState = new MainHandler(1);
                MainHandler secondaryState = new MainHandler(1);
                Logger.debug("LibraryLoader", "LibraryLoader> loadAllSongs");
                // Title order matters: the first song met for an album or artist, and therefore
                // what the first-seen maps keep, is the one with the alphabetically first title.
                Cursor cursor = MediaUtils.getAllSongs("title ASC");
                if (cursor != null && cursor.moveToFirst()) {
                    ArrayList primaryTrackIds = new ArrayList<>();
                    ArrayList primaryAlbumIds = new ArrayList<>();
                    ArrayList primaryArtistIds = new ArrayList<>();
                    HashMap primaryTracksByAlbum = new HashMap<>();
                    HashMap primaryTracksByArtist = new HashMap<>();
                    HashMap primaryAlbumsByArtist = new HashMap<>();
                    ArrayList secondaryTrackIds = new ArrayList<>();
                    ArrayList secondaryAlbumIds = new ArrayList<>();
                    ArrayList secondaryArtistIds = new ArrayList<>();
                    HashMap secondaryTracksByAlbum = new HashMap<>();
                    HashMap secondaryTracksByArtist = new HashMap<>();
                    HashMap secondaryAlbumsByArtist = new HashMap<>();
                    int titleIndex = cursor.getColumnIndex("title");
                    int idIndex = cursor.getColumnIndex("_id");
                    int artistIndex = cursor.getColumnIndex("artist");
                    int artistIdIndex = cursor.getColumnIndex("artist_id");
                    int durationIndex = cursor.getColumnIndex("duration");
                    int albumIdIndex = cursor.getColumnIndex("album_id");
                    int dataIndex = cursor.getColumnIndex("_data");
                    do {
                        long trackId = cursor.getLong(idIndex);
                        String title = cursor.getString(titleIndex);
                        String artist = cursor.getString(artistIndex);
                        long artistId = cursor.getLong(artistIdIndex);
                        long duration = cursor.getLong(durationIndex);
                        long albumId = cursor.getLong(albumIdIndex);
                        String path = cursor.getString(dataIndex);
                        tracks.add(new Track(trackId, title, artist, albumId, duration));
                        // A path containing Common.audiosPath goes to the primary group; otherwise
                        // a path containing Common.songPath goes to the secondary group. A path
                        // with both goes only to primary, and a path with neither joins no group,
                        // though the song still lands in tracks and in the first-seen maps.
                        if (path.contains(Common.audiosPath)) {
                            // The three id lists are parallel: index i of each describes the same
                            // song, so album and artist ids repeat once per song.
                            primaryTrackIds.add(Long.valueOf(trackId));
                            primaryAlbumIds.add(Long.valueOf(albumId));
                            primaryArtistIds.add(Long.valueOf(artistId));
                            // Track lists per album and per artist keep cursor order, which is
                            // title order.
                            if (primaryTracksByAlbum.containsKey(albumId)) {
                                ((List) primaryTracksByAlbum.get(albumId)).add(Long.valueOf(trackId));
                            } else {
                                ArrayList ids = new ArrayList<>();
                                ids.add(Long.valueOf(trackId));
                                primaryTracksByAlbum.put(albumId, ids);
                            }
                            if (primaryTracksByArtist.containsKey(artistId)) {
                                ((List) primaryTracksByArtist.get(artistId)).add(Long.valueOf(trackId));
                            } else {
                                ArrayList ids = new ArrayList<>();
                                ids.add(Long.valueOf(trackId));
                                primaryTracksByArtist.put(artistId, ids);
                            }
                            // Album ids per artist stay unique in first-seen order; contains
                            // matches because albumId is boxed to an equal Long. Example: songs by
                            // artist 3 on albums 8, 8, 5 give the list [8, 5].
                            if (primaryAlbumsByArtist.containsKey(artistId)) {
                                if (!((List) primaryAlbumsByArtist.get(artistId)).contains(albumId)) {
                                    ((List) primaryAlbumsByArtist.get(artistId)).add(Long.valueOf(albumId));
                                }
                            } else {
                                ArrayList ids = new ArrayList<>();
                                ids.add(Long.valueOf(albumId));
                                primaryAlbumsByArtist.put(artistId, ids);
                            }
                        } else if (path.contains(Common.songPath)) {
                            secondaryTrackIds.add(Long.valueOf(trackId));
                            secondaryAlbumIds.add(Long.valueOf(albumId));
                            secondaryArtistIds.add(Long.valueOf(artistId));
                            if (secondaryTracksByAlbum.containsKey(albumId)) {
                                ((List) secondaryTracksByAlbum.get(albumId)).add(Long.valueOf(trackId));
                            } else {
                                ArrayList ids = new ArrayList<>();
                                ids.add(Long.valueOf(trackId));
                                secondaryTracksByAlbum.put(albumId, ids);
                            }
                            if (secondaryTracksByArtist.containsKey(artistId)) {
                                ((List) secondaryTracksByArtist.get(artistId)).add(Long.valueOf(trackId));
                            } else {
                                ArrayList ids = new ArrayList<>();
                                ids.add(Long.valueOf(trackId));
                                secondaryTracksByArtist.put(artistId, ids);
                            }
                            if (secondaryAlbumsByArtist.containsKey(artistId)) {
                                if (!((List) secondaryAlbumsByArtist.get(artistId)).contains(albumId)) {
                                    ((List) secondaryAlbumsByArtist.get(artistId)).add(Long.valueOf(albumId));
                                }
                            } else {
                                ArrayList ids = new ArrayList<>();
                                ids.add(Long.valueOf(albumId));
                                secondaryAlbumsByArtist.put(artistId, ids);
                            }
                        }
                        // Only the first song met per album is recorded. Example: album 7 holding
                        // 'Beta' (id 5) and 'Alpha' (id 12) maps to 12, because 'Alpha' comes
                        // first in title order.
                        HashMap trackIdByAlbum = this.trackIdByAlbum;
                        if (!trackIdByAlbum.containsKey(albumId)) {
                            trackIdByAlbum.put(albumId, trackId);
                        }
                        // Likewise only the album of the artist's alphabetically first song is
                        // kept.
                        HashMap albumIdByArtist = this.albumIdByArtist;
                        if (!albumIdByArtist.containsKey(artistId)) {
                            albumIdByArtist.put(artistId, albumId);
                        }
                    } while (cursor.moveToNext());
                    // The states are filled only after the cursor has been read to the end.
                    primaryState.trackIds = primaryTrackIds;
                    primaryState.albumIds = primaryAlbumIds;
                    primaryState.artistIds = primaryArtistIds;
                    primaryState.albumTrackIdMap = primaryTracksByAlbum;
                    primaryState.artistTrackIdMap = primaryTracksByArtist;
                    primaryState.artistDates = primaryAlbumsByArtist;
                    secondaryState.trackIds = secondaryTrackIds;
                    secondaryState.albumIds = secondaryAlbumIds;
                    secondaryState.artistIds = secondaryArtistIds;
                    secondaryState.albumTrackIdMap = secondaryTracksByAlbum;
                    secondaryState.artistTrackIdMap = secondaryTracksByArtist;
                    secondaryState.artistDates = secondaryAlbumsByArtist;
                }
                // The cursor is closed whether or not it had rows.
                if (cursor != null) {
                    cursor.close();
                }
                allTracks.clear();
                allTracks.addAll(tracks);
                // The states replace the queue's previous ones together with allTracks, so the
                // song list and its groupings always come from the same scan.
                playQueue.primaryState = primaryState;
                playQueue.secondaryState = secondaryState;
            }
            // Album pass: builds one AlbumItem per MediaStore album in album-name order, each
            // carrying a representative track id or -1, and stores the list in queueTracks.
            if (playQueue.queueTracks.isEmpty()) {
                Logger.debug("LibraryLoader", "LibraryLoader> loadAllAlbums");
                ContentResolver contentResolver = Common.appContext.getContentResolver();
                String[] projection = {"_id", "album", "artist", "album_art", "numsongs"};
                Cursor cursor;
                try {
                    cursor = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null,
                            null, "album ASC");
                } catch (SQLException e) {
                    e.printStackTrace();
                    cursor = null;
                } catch (IllegalStateException e) {
                    Logger.error("MediaStoreAccessHelper", "getAllUniqueAlbums> IllegalStateException caught!");
                    e.printStackTrace();
                    cursor = null;
                }
                if (cursor != null && cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex("_id");
                    int albumIndex = cursor.getColumnIndex("album");
                    int artistIndex = cursor.getColumnIndex("artist");
                    int albumArtIndex = cursor.getColumnIndex("album_art");
                    int numSongsIndex = cursor.getColumnIndex("numsongs");
                    do {
                        long albumId = cursor.getLong(idIndex);
                        String album = cursor.getString(albumIndex);
                        String artist = cursor.getString(artistIndex);
                        cursor.getString(albumArtIndex);
                        int numSongs = cursor.getInt(numSongsIndex);
                        // Album-to-track cache shared through PlaybackManager's playlist; a key
                        // mapped to null yields -1 without running a new query.
                        HashMap trackIdByAlbum = PlaybackManager.getInstance().playlist.trackIdsByAlbum;
                        long trackId;
                        if (trackIdByAlbum.containsKey(albumId)) {
                            Long cached = (Long) trackIdByAlbum.get(albumId);
                            if (cached != null) {
                                trackId = cached;
                            } else {
                                trackId = -1L;
                            }
                        } else {
                            ContentResolver trackResolver = Common.appContext.getContentResolver();
                            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            // Takes the first music row of the album in the provider's default
                            // order, skipping rows with is_music 0. Only a found id is cached, so
                            // an album without music rows is queried again on every load.
                            String selection = "album_id==" + albumId + " AND is_music!= 0";
                            String[] trackProjection = {"_id"};
                            try {
                                Cursor trackCursor = trackResolver.query(uri, trackProjection, selection, null, null);
                                if (trackCursor != null && trackCursor.moveToFirst()) {
                                    trackId = trackCursor.getLong(trackCursor.getColumnIndex("_id"));
                                    trackCursor.close();
                                    trackIdByAlbum.put(albumId, trackId);
                                } else {
                                    if (trackCursor != null) {
                                        trackCursor.close();
                                    }
                                    trackId = -1L;
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                                trackId = -1L;
                            } catch (IllegalStateException e) {
                                Logger.error("MediaStoreAccessHelper",
                                        "getTrackIdBasedOnAlbum> IllegalStateException caught!");
                                e.printStackTrace();
                                trackId = -1L;
                            }
                        }
                        // trackId is -1 when the album has no music row or the lookup threw.
                        albums.add(new AlbumItem(albumId, album, artist, numSongs, trackId));
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                playQueue.queueTracks = albums;
            }
            // Artist pass: builds ArtistItem entries in artist-name order and stores them in
            // albums.
            if (playQueue.albums.isEmpty()) {
                Logger.debug("LibraryLoader", "LibraryLoader> loadAllArtist");
                ContentResolver contentResolver = Common.appContext.getContentResolver();
                String[] projection = {"_id", "artist", "number_of_albums", "number_of_tracks"};
                Cursor cursor;
                try {
                    cursor = contentResolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection, null,
                            null, "artist ASC");
                } catch (SQLException e) {
                    e.printStackTrace();
                    cursor = null;
                } catch (IllegalStateException e) {
                    Logger.error("MediaStoreAccessHelper", "getAllUniqueArtists> IllegalStateException caught!");
                    e.printStackTrace();
                    cursor = null;
                }
                if (cursor != null && cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex("_id");
                    int artistIndex = cursor.getColumnIndex("artist");
                    int albumCountIndex = cursor.getColumnIndex("number_of_albums");
                    int trackCountIndex = cursor.getColumnIndex("number_of_tracks");
                    do {
                        long artistId = cursor.getLong(idIndex);
                        String artist = cursor.getString(artistIndex);
                        int albumCount = cursor.getInt(albumCountIndex);
                        int trackCount = cursor.getInt(trackCountIndex);
                        // albumIdsByTrack on the playlist serves as the artist-to-album cache
                        // here; a null value gives -1, and only successful lookups are added.
                        HashMap albumIdByArtist = PlaybackManager.getInstance().playlist.albumIdsByTrack;
                        long albumId;
                        if (albumIdByArtist.containsKey(artistId)) {
                            Long cached = (Long) albumIdByArtist.get(artistId);
                            if (cached != null) {
                                albumId = cached;
                            } else {
                                albumId = -1L;
                            }
                        } else {
                            ContentResolver albumResolver = Common.appContext.getContentResolver();
                            // Lists the artist's albums and takes the first row returned as the
                            // artist's album.
                            Uri contentUri = MediaStore.Audio.Artists.Albums.getContentUri("external", artistId);
                            // The album id column of the artist's albums table was renamed in API 29
                            String column;
                            if (Build.VERSION.SDK_INT >= 29) {
                                column = "album_id";
                            } else {
                                column = "_id";
                            }
                            String[] albumProjection = {column};
                            try {
                                Cursor albumCursor = albumResolver.query(contentUri, albumProjection, null, null, null);
                                if (albumCursor != null && albumCursor.moveToFirst()) {
                                    albumId = albumCursor.getLong(albumCursor.getColumnIndex(column));
                                    albumCursor.close();
                                    albumIdByArtist.put(artistId, albumId);
                                } else {
                                    if (albumCursor != null) {
                                        albumCursor.close();
                                    }
                                    albumId = -1L;
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                                albumId = -1L;
                            } catch (IllegalStateException e) {
                                Logger.error("MediaStoreAccessHelper",
                                        "getAlbumIdBasedOnArtist> IllegalStateException caught!");
                                e.printStackTrace();
                                albumId = -1L;
                            }
                        }
                        // The representative track comes from MediaUtils using the album found
                        // above, which can be -1.
                        long trackId = MediaUtils.getTrackIdByAlbumAndArtist(albumId, artistId);
                        artists.add(new ArtistItem(artistId, artist, albumCount, trackCount, albumId, trackId));
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                playQueue.albums = artists;
            }
            // Genre pass: keeps only genres that have at least one member track present in the
            // current playlist.
            if (playQueue.artists.isEmpty()) {
                ContentResolver contentResolver = Common.appContext.getContentResolver();
                String[] projection = {"_id", "name"};
                Cursor cursor;
                try {
                    cursor = contentResolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, projection, null,
                            null, "name ASC");
                } catch (SQLException e) {
                    e.printStackTrace();
                    cursor = null;
                } catch (IllegalStateException e) {
                    Logger.error("MediaStoreAccessHelper", "getAllUniqueGenres> IllegalStateException caught!");
                    e.printStackTrace();
                    cursor = null;
                }
                if (cursor != null && cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex("_id");
                    int nameIndex = cursor.getColumnIndex("name");
                    do {
                        long genreId = cursor.getLong(idIndex);
                        String name = cursor.getString(nameIndex);
                        PlayQueue current = PlaybackManager.getInstance().playlist;
                        // The count cache depends on sourceMode: 101 uses albumTrackIds, 102 uses
                        // artistTrackIds, and any other value uses artistIdsByTrack, the same
                        // three-way choice made when storing the list at the end of the pass.
                        int sourceMode = current.sourceMode;
                        HashMap trackCounts;
                        if (sourceMode != 101) {
                            if (sourceMode != 102) {
                                trackCounts = current.artistIdsByTrack;
                            } else {
                                trackCounts = current.artistTrackIds;
                            }
                        } else {
                            trackCounts = current.albumTrackIds;
                        }
                        int trackCount = 0;
                        // A cached count is reused as is; a key mapped to null counts as 0.
                        if (trackCounts.containsKey(genreId)) {
                            Integer cached = (Integer) trackCounts.get(genreId);
                            if (cached != null) {
                                trackCount = cached;
                            }
                        } else {
                            ContentResolver memberResolver = Common.appContext.getContentResolver();
                            Uri contentUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
                            try {
                                // Counts member rows flagged as music that the playlist contains.
                                // Example: members 4, 9 and 11, of which 9 and 11 are in the
                                // playlist, give 2, which is then cached under the genre id.
                                Cursor memberCursor = memberResolver.query(contentUri, null, "is_music!= 0", null,
                                        null);
                                if (memberCursor != null && memberCursor.moveToFirst()) {
                                    int memberIdIndex = memberCursor.getColumnIndex("_id");
                                    do {
                                        long trackId = memberCursor.getLong(memberIdIndex);
                                        if (PlaybackManager.getInstance().playlist.containsTrack(trackId)) {
                                            trackCount++;
                                        }
                                    } while (memberCursor.moveToNext());
                                }
                                if (memberCursor != null) {
                                    memberCursor.close();
                                }
                                // The count is cached even when it is 0, so empty genres are not
                                // queried again; after an exception nothing is cached and the
                                // count stays 0.
                                trackCounts.put(genreId, trackCount);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                Logger.error("MediaStoreAccessHelper",
                                        "getNoOfTracksBasedOnGenre> IllegalStateException caught!");
                                e.printStackTrace();
                            }
                        }
                        // Genres with a count of 0, including those whose lookup threw, are left
                        // out of the list.
                        if (trackCount != 0) {
                            genres.add(new TrackInfo(trackCount, genreId, name));
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Genre results go to the list that matches the current source mode
                int sourceMode = playQueue.sourceMode;
                // Example: sourceMode 101 stores into albumsSorted, 102 into artistsSorted,
                // anything else into artists. The whole pass runs only while artists is empty,
                // whichever list receives the result.
                if (sourceMode != 101) {
                    if (sourceMode != 102) {
                        playQueue.artists = genres;
                    } else {
                        playQueue.artistsSorted = genres;
                    }
                } else {
                    playQueue.albumsSorted = genres;
                }
            }
            // Set after every load that has a queue, whether or not any pass actually ran.
            playQueue.repeatEnabled = true;
        }
        return Boolean.TRUE;
    }

    @Override
    public final void onCanceled(Object obj) {
        // The base class handles the discarded result first; nothing else is released here.
        super.onCanceled((Boolean) obj);
        Logger.debug("LibraryLoader", "LibraryLoader> onCanceled");
    }

    @Override
    public final void onReset() {
        super.onReset();
        Logger.debug("LibraryLoader", "LibraryLoader> onReset");
        // Resetting also cancels a load in progress, through onStopLoading.
        onStopLoading();
    }

    @Override
    public final void onStartLoading() {
        Logger.debug("LibraryLoader", "LibraryLoader> onStartLoading");
        // Every start forces a new background load, since this loader keeps no cached result;
        // passes whose lists are already filled are skipped inside loadInBackground.
        if (this.library != null) {
            forceLoad();
        }
    }

    @Override
    public final void onStopLoading() {
        Logger.debug("LibraryLoader", "LibraryLoader> onStopLoading");
        // Cancels the running load; its result then goes to onCanceled instead of deliverResult.
        cancelLoad();
    }
}
