/*
 * Holds the music library lists and the active play queue, and builds that queue from one of six
 * per-mode source lists chosen by playMode. sourceMode switches the library getters between the
 * stored lists and the id sets kept in primaryState or secondaryState, and most filtered views are
 * rebuilt as new lists on each call. setPlayMode and setEnableShuffle refill playQueue in place,
 * shuffle it when asked, and hand it to common.savePlayQueue. currentPosition, playMode and the
 * per-mode source lists are written to the private shared preferences file as they change. The
 * per-mode lists such as albumTracks must be filled before setPlayMode or unshuffling reads them.
 */
package app.playback;

import android.content.SharedPreferences;

import app.enums.EnumMappings;
import app.library.MainHandler;
import logging.Logger;

import com.fennolor.apps.superxfiplayer.utils.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

// ══════════════════════════════════════════════════════════════════════════════
// PlayQueue
// ══════════════════════════════════════════════════════════════════════════════
public final class PlayQueue {
    /**
     * Values for playMode, each naming the list copied into playQueue: 1 getFilteredTracks, 2
     * albumTracks, 3 artistTracks, 4 searchResultTracks, 5 playlistTracks, 6 genreTracks.
     */
    public static final int MODE_ALL_TRACKS = 1;
    public static final int MODE_ALBUM = 2;
    public static final int MODE_ARTIST = 3;
    public static final int MODE_SEARCH = 4;
    public static final int MODE_PLAYLIST = 5;
    public static final int MODE_GENRE = 6;
    public Common common;
    /**
     * The full library; getFilteredTracks starts from it and findTrackById searches it last.
     */
    public ArrayList allTracks = new ArrayList();
    public ArrayList queueTracks = new ArrayList();
    public ArrayList albums = new ArrayList();
    public ArrayList artists = new ArrayList();
    public ArrayList albumsSorted = new ArrayList();
    public ArrayList artistsSorted = new ArrayList();
    public ArrayList artistTracks = new ArrayList();
    public ArrayList genreTracks = new ArrayList();
    public List selectedTracks = new ArrayList();
    /**
     * Id sets used only when sourceMode is 101 (primaryState) or 102 (secondaryState); their id
     * lists and per-id maps are read by the filtering getters and emptied by clear().
     */
    public MainHandler primaryState = new MainHandler();
    public MainHandler secondaryState = new MainHandler();
    public HashMap trackIdsByAlbum = new HashMap();
    public HashMap albumIdsByTrack = new HashMap();
    public HashMap artistIdsByTrack = new HashMap();
    public HashMap albumTrackIds = new HashMap();
    public HashMap artistTrackIds = new HashMap();
    public HashMap playlistTrackIds = new HashMap();
    public HashMap searchTrackIds = new HashMap();
    /**
     * The list actually played; setPlayMode, setEnableShuffle and shuffleQueue change its contents
     * in place rather than replacing the list object.
     */
    public ArrayList<Track> playQueue = new ArrayList();
    public ArrayList playlistTracks = new ArrayList();
    public ArrayList searchResultTracks = new ArrayList();
    public ArrayList albumTracks = new ArrayList();
    /**
     * Index into playQueue, persisted by setCurrentPosition; nothing here bounds-checks it, so it
     * must stay below playQueue.size() before getCurrentTrack or shuffleQueue reads it.
     */
    public int currentPosition;
    /**
     * Any value other than 101 or 102, including the default 0, means no filtering: getters return
     * stored lists and containsAlbum and containsTrack accept every id.
     */
    public int sourceMode = 0;
    public boolean shuffleEnabled = false;
    /**
     * Read by PlaybackTimerTask: when it is 1, finishing the last track stops playback instead of
     * wrapping to the first.
     */
    public int repeatMode = 0;
    public boolean repeatEnabled = false;
    public int playMode = 0;
    public PlayQueue(final Common application) {
        super();
        this.common = application;
    }

    /**
     * Empties the library lists, id maps and both filter states; playQueue, currentPosition and
     * the per-mode lists (albumTracks, artistTracks, genreTracks, playlistTracks,
     * searchResultTracks) keep their contents.
     */
    public final void clear() {
        this.allTracks.clear();
        this.queueTracks.clear();
        this.albums.clear();
        this.artists.clear();
        this.albumsSorted.clear();
        this.artistsSorted.clear();
        this.selectedTracks.clear();
        this.clearState(this.primaryState);
        this.clearState(this.secondaryState);
        this.trackIdsByAlbum.clear();
        this.albumIdsByTrack.clear();
        this.artistIdsByTrack.clear();
        this.albumTrackIds.clear();
        this.artistTrackIds.clear();
        this.playlistTrackIds.clear();
        this.searchTrackIds.clear();
    }

    /**
     * Empties the six collections of a filter state in place; the casts require those fields to
     * hold an ArrayList or HashMap, or a ClassCastException is thrown.
     */
    private void clearState(final MainHandler state) {
        ((ArrayList) state.trackIds).clear();
        ((ArrayList) state.albumIds).clear();
        ((ArrayList) state.artistIds).clear();
        ((HashMap) state.albumTrackIdMap).clear();
        ((HashMap) state.artistTrackIdMap).clear();
        ((HashMap) state.artistDates).clear();
    }

    // Source modes 101 and 102 restrict results to the ids held by primaryState or secondaryState.
    public final List getQueueTracks() {
        switch (this.sourceMode) {
            case 101: {
                final ArrayList albumTracks = new ArrayList();
                // Entries of queueTracks are read as AlbumItem and kept, in their original order,
                // when their id is in primaryState.albumIds.
                for (final AlbumItem album: (ArrayList<AlbumItem>) this.queueTracks) {
                    if (((ArrayList) this.primaryState.albumIds).contains(album.id))
                        albumTracks.add(album);
                }
                return albumTracks;
            }
            case 102: {
                final ArrayList albumTracks = new ArrayList();
                for (final AlbumItem album: (ArrayList<AlbumItem>) this.queueTracks) {
                    if (((ArrayList) this.secondaryState.albumIds).contains(album.id))
                        albumTracks.add(album);
                }
                return albumTracks;
            }
            default:
                return this.queueTracks;
        }
    }

    public final List getAlbums() {
        switch (this.sourceMode) {
            case 101: {
                final ArrayList playlistTracks = new ArrayList();
                // Entries of albums are read as ArtistItem and kept, in order, when their id
                // appears in primaryState.artistIds.
                for (final ArtistItem artist: (ArrayList<ArtistItem>) this.albums) {
                    if (((ArrayList) this.primaryState.artistIds).contains(artist.id))
                        playlistTracks.add(artist);
                }
                return playlistTracks;
            }
            case 102: {
                final ArrayList playlistTracks = new ArrayList();
                for (final ArtistItem artist: (ArrayList<ArtistItem>) this.albums) {
                    if (((ArrayList) this.secondaryState.artistIds).contains(artist.id))
                        playlistTracks.add(artist);
                }
                return playlistTracks;
            }
            default:
                return this.albums;
        }
    }

    public final List getArtists() {
        // No filtering happens here: 101 returns albumsSorted, 102 returns artistsSorted and other
        // modes return artists, each being the stored list itself.
        switch (this.sourceMode) {
            case 101: {
                return this.albumsSorted;
            }
            case 102: {
                return this.artistsSorted;
            }
            default:
                return this.artists;
        }
    }

    /**
     * Modes 101 and 102 return a new list of the allTracks entries whose id is in that state's
     * trackIds, in library order; other modes return allTracks itself, so changing the result
     * changes the library list.
     */
    public final ArrayList getFilteredTracks() {
        final ArrayList allTracks = this.allTracks;
        switch (this.sourceMode) {
            case 101: {
                final ArrayList filteredTracks = new ArrayList();
                for (final Track track: (ArrayList<Track>) allTracks) {
                    // contains boxes track.id to a Long, so it matches only if trackIds stores
                    // Long values; each check is a linear scan, so the cost grows with tracks
                    // times ids.
                    if (((ArrayList) this.primaryState.trackIds).contains(track.id))
                        filteredTracks.add(track);
                }
                return filteredTracks;
            }
            case 102: {
                final ArrayList filteredTracks = new ArrayList();
                for (final Track track: (ArrayList<Track>) allTracks) {
                    if (((ArrayList) this.secondaryState.trackIds).contains(track.id))
                        filteredTracks.add(track);
                }
                return filteredTracks;
            }
            default:
                return allTracks;
        }
    }

    /**
     * Returns null only for an empty queue; on a non-empty queue a currentPosition outside
     * 0..size-1 throws IndexOutOfBoundsException.
     */
    public final Track getCurrentTrack() {
        final ArrayList playQueue = this.playQueue;
        if (!playQueue.isEmpty())
            return (Track) playQueue.get(this.currentPosition);
        return null;
    }

    /**
     * In a filtered mode the first id in the artist's artistTrackIdMap list wins; a missing or
     * empty list, or any other mode, falls back to artist.firstTrackId.
     */
    public final long getFirstTrackId(final ArtistItem artist) {
        switch (this.sourceMode) {
            case 101: {
                final List trackIds = (List) ((HashMap) this.primaryState.artistTrackIdMap).get(artist.id);
                if (trackIds != null && !trackIds.isEmpty())
                    return (long) trackIds.get(0);
                break;
            }
            case 102: {
                final List trackIds = (List) ((HashMap) this.secondaryState.artistTrackIdMap).get(artist.id);
                if (trackIds != null && !trackIds.isEmpty())
                    return (long) trackIds.get(0);
                break;
            }
            default:
                break;
        }
        return artist.firstTrackId;
    }

    // ---- Album/Artist map methods - mode-adaptive getters ----
    public final long getFirstTrackId(final AlbumItem album) {
        // Same lookup as the artist overload, but through albumTrackIdMap and falling back to
        // album.firstTrackId.
        switch (this.sourceMode) {
            case 101: {
                final List trackIds = (List) ((HashMap) this.primaryState.albumTrackIdMap).get(album.id);
                if (trackIds != null && !trackIds.isEmpty())
                    return (long) trackIds.get(0);
                break;
            }
            case 102: {
                final List trackIds = (List) ((HashMap) this.secondaryState.albumTrackIdMap).get(album.id);
                if (trackIds != null && !trackIds.isEmpty())
                    return (long) trackIds.get(0);
                break;
            }
            default:
                break;
        }
        return album.firstTrackId;
    }

    /**
     * Returns the first element of the state's artistDates list for the artist, falling back to
     * artist.firstAlbumId when that list is missing or empty or no filter is active.
     */
    public final long getFirstAlbumId(final ArtistItem artist) {
        switch (this.sourceMode) {
            case 101: {
                final List years = (List) ((HashMap) this.primaryState.artistDates).get(artist.id);
                if (years != null && !years.isEmpty())
                    return (long) years.get(0);
                break;
            }
            case 102: {
                final List years = (List) ((HashMap) this.secondaryState.artistDates).get(artist.id);
                if (years != null && !years.isEmpty())
                    return (long) years.get(0);
                break;
            }
            default:
                break;
        }
        return artist.firstAlbumId;
    }

    /**
     * Unlike getFirstTrackId, only a missing list falls back to the stored count; an empty list
     * present in the map gives 0.
     */
    public final int getTrackCount(final ArtistItem artist) {
        switch (this.sourceMode) {
            case 101: {
                final List years = (List) ((HashMap) this.primaryState.artistTrackIdMap).get(artist.id);
                return years != null ? years.size() : artist.trackCount;
            }
            case 102: {
                final List years = (List) ((HashMap) this.secondaryState.artistTrackIdMap).get(artist.id);
                return years != null ? years.size() : artist.trackCount;
            }
            default:
                break;
        }
        return artist.trackCount;
    }

    public final int getTrackCount(final AlbumItem album) {
        switch (this.sourceMode) {
            case 101: {
                final List tracks = (List) ((HashMap) this.primaryState.albumTrackIdMap).get(album.id);
                return tracks != null ? tracks.size() : album.trackCount;
            }
            case 102: {
                final List tracks = (List) ((HashMap) this.secondaryState.albumTrackIdMap).get(album.id);
                return tracks != null ? tracks.size() : album.trackCount;
            }
            default:
                break;
        }
        return album.trackCount;
    }

    /**
     * Counts the artist's entries in the state's artistDates list, with the same missing-only
     * fallback to artist.albumCount.
     */
    public final int getAlbumCount(final ArtistItem artist) {
        switch (this.sourceMode) {
            case 101: {
                final List years = (List) ((HashMap) this.primaryState.artistDates).get(artist.id);
                return years != null ? years.size() : artist.albumCount;
            }
            case 102: {
                final List years = (List) ((HashMap) this.secondaryState.artistDates).get(artist.id);
                return years != null ? years.size() : artist.albumCount;
            }
            default:
                break;
        }
        return artist.albumCount;
    }

    /**
     * With checkQueue true the queue is searched before allTracks; the first track with a matching
     * id wins, and null means neither list holds it.
     */
    public final Track findTrackById(final boolean checkQueue, final long id) {
        if (checkQueue)
            for (final Track track: (ArrayList<Track>) this.playQueue) {
                if (track.id == id)
                    return track;
            }
        for (final Track track: (ArrayList<Track>) this.allTracks) {
            if (track.id == id)
                return track;
        }
        return null;
    }

    /**
     * Outside modes 101 and 102 every album counts as present; inside them the long is boxed to
     * Long for the lookup.
     */
    public final boolean containsAlbum(final long albumId) {
        switch (this.sourceMode) {
            case 101:
                return ((ArrayList) this.primaryState.albumIds).contains(albumId);
            case 102:
                return ((ArrayList) this.secondaryState.albumIds).contains(albumId);
            default:
                return true;
        }
    }

    public final boolean containsTrack(final long trackId) {
        switch (this.sourceMode) {
            case 101:
                return ((ArrayList) this.primaryState.trackIds).contains(trackId);
            case 102:
                return ((ArrayList) this.secondaryState.trackIds).contains(trackId);
            default:
                return true;
        }
    }

    /**
     * Wraps to 0 after the last track: with 5 tracks, position 4 gives 0 and position 2 gives 3;
     * an empty queue gives 0 for any non-negative position.
     */
    public final int getNextPosition() {
        if (this.currentPosition >= this.playQueue.size() - 1)
            return 0;
        return this.currentPosition + 1;
    }

    /**
     * Copies the given element references into the existing albumTracks list, so later changes to
     * the argument list do not reach it; setPlayMode(MODE_ALBUM) and unshuffling read from it.
     */
    public final void setAlbumTracks(final List albumTracks) {
        this.albumTracks.clear();
        this.albumTracks.addAll(albumTracks);
    }

    /**
     * The field is set first and the preferences write (mode 0, MODE_PRIVATE) is queued by
     * apply(), so the in-memory value is current before the stored one.
     */
    public final void setCurrentPosition(final int position) {
        this.currentPosition = position;
        final SharedPreferences.Editor edit = this.common.getSharedPreferences("PenguinPreferencesFile", 0).edit();
        edit.putInt("PenguinPreference_PlayQueue_CurrentPosition", position);
        edit.apply();
    }

    /**
     * Turning shuffle on shuffles in place; turning it off rebuilds the queue from the current
     * playMode's list and moves currentPosition to the playing track's new index. Queues of 0 or 1
     * tracks only record the flag and are not saved.
     */
    public final void setEnableShuffle(final boolean enableShuffle) {
        Logger.i("PlayQueue", EnumMappings.appendBoolean("setEnableShuffle()> ", enableShuffle));
        this.shuffleEnabled = enableShuffle;
        final ArrayList playQueue = this.playQueue;
        if (playQueue.size() < 2)
            return;
        if (this.shuffleEnabled)
            this.shuffleQueue();
        else if (playQueue.size() >= 2) {
            // Restore the unshuffled order of the current mode, then find the current track again
            final Track track = (Track) playQueue.get(this.currentPosition);
            // An empty source list, or a playMode outside 1..6, leaves the shuffled queue
            // unchanged.
            switch (this.playMode) {
                case PlayQueue.MODE_ALL_TRACKS: {
                    final List filteredTracks = this.getFilteredTracks();
                    if (!filteredTracks.isEmpty()) {
                        playQueue.clear();
                        playQueue.addAll(filteredTracks);
                    }
                    break;
                }
                case PlayQueue.MODE_ALBUM: {
                    if (!this.albumTracks.isEmpty()) {
                        playQueue.clear();
                        playQueue.addAll(this.albumTracks);
                    }
                    break;
                }
                case PlayQueue.MODE_ARTIST: {
                    if (!this.artistTracks.isEmpty()) {
                        playQueue.clear();
                        playQueue.addAll(this.artistTracks);
                    }
                    break;
                }
                case PlayQueue.MODE_SEARCH: {
                    if (!this.searchResultTracks.isEmpty()) {
                        playQueue.clear();
                        playQueue.addAll(this.searchResultTracks);
                    }
                    break;
                }
                case PlayQueue.MODE_PLAYLIST: {
                    if (!this.playlistTracks.isEmpty()) {
                        playQueue.clear();
                        playQueue.addAll(this.playlistTracks);
                    }
                    break;
                }
                case PlayQueue.MODE_GENRE: {
                    if (!this.genreTracks.isEmpty()) {
                        playQueue.clear();
                        playQueue.addAll(this.genreTracks);
                    }
                    break;
                }
            }
            // If the track is not in the rebuilt list, currentPosition keeps its old value.
            // Example: shuffled [C,A,B] at position 0 (C) becomes [A,B,C] with position 2.
            final int size = playQueue.size();
            for (int i = 0; i < size; i++) {
                if (((Track) playQueue.get(i)).id == track.id) {
                    this.setCurrentPosition(i);
                    break;
                }
            }
        }
        // Saved after either branch, so the stored queue matches the order now in memory.
        this.common.savePlayQueue(playQueue);
    }

    /**
     * Records the mode, then refills playQueue from scratch out of that mode's list; modes 2 to 6
     * also store their source list as JSON, while mode 1 stores nothing extra because it comes
     * from allTracks. An unknown mode leaves the queue empty.
     */
    public final void setPlayMode(final int playMode) {
        this.playMode = playMode;
        final SharedPreferences.Editor edit = this.common.getSharedPreferences("PenguinPreferencesFile", 0).edit(); // MODE_PRIVATE
        edit.putInt("PenguinPreference_PlayQueue_PlayMode", playMode);
        edit.apply();
        final ArrayList playQueue = this.playQueue;
        playQueue.clear();
        switch (this.playMode) {
            case PlayQueue.MODE_ALL_TRACKS: {
                playQueue.addAll(this.getFilteredTracks());
                break;
            }
            case PlayQueue.MODE_ALBUM: {
                playQueue.addAll(this.albumTracks);
                final SharedPreferences.Editor edit2 = this.common.getSharedPreferences("PenguinPreferencesFile", 0).edit();
                edit2.putString("PenguinPreference_PlayQueue_AlbumTracks", this.common.gson.toJson(this.albumTracks));
                edit2.apply();
                break;
            }
            case PlayQueue.MODE_ARTIST: {
                playQueue.addAll(this.artistTracks);
                final SharedPreferences.Editor edit3 = this.common.getSharedPreferences("PenguinPreferencesFile", 0).edit();
                edit3.putString("PenguinPreference_PlayQueue_ArtistTracks", this.common.gson.toJson(this.artistTracks));
                edit3.apply();
                break;
            }
            case PlayQueue.MODE_SEARCH: {
                playQueue.addAll(this.searchResultTracks);
                final SharedPreferences.Editor edit4 = this.common.getSharedPreferences("PenguinPreferencesFile", 0).edit();
                edit4.putString("PenguinPreference_PlayQueue_SearchResultTracks", this.common.gson.toJson(this.searchResultTracks));
                edit4.apply();
                break;
            }
            case PlayQueue.MODE_PLAYLIST: {
                playQueue.addAll(this.playlistTracks);
                final SharedPreferences.Editor edit5 = this.common.getSharedPreferences("PenguinPreferencesFile", 0).edit();
                edit5.putString("PenguinPreference_PlayQueue_PlaylistTracks", this.common.gson.toJson(this.playlistTracks));
                edit5.apply();
                break;
            }
            case PlayQueue.MODE_GENRE: {
                playQueue.addAll(this.genreTracks);
                final SharedPreferences.Editor edit6 = this.common.getSharedPreferences("PenguinPreferencesFile", 0).edit();
                edit6.putString("PenguinPreference_PlayQueue_GenreTracks", this.common.gson.toJson(this.genreTracks));
                edit6.apply();
                break;
            }
        }
        // shuffleQueue takes the track at currentPosition in the rebuilt queue, moves it to the
        // front and resets the position to 0.
        if (this.shuffleEnabled)
            this.shuffleQueue();
        this.common.savePlayQueue(playQueue);
    }

    // Shuffles the queue and moves the current track to the front
    public final void shuffleQueue() {
        final ArrayList playQueue = this.playQueue;
        if (playQueue.size() < 2)
            return;
        // The current track is read before shuffling because afterwards currentPosition no longer
        // points at it; remove deletes its first equal occurrence and add(0, ...) puts it back at
        // index 0, keeping the size.
        final Track current = (Track) playQueue.get(this.currentPosition);
        Collections.shuffle((List<?>) playQueue);
        playQueue.remove(current);
        playQueue.add(0, current);
        this.setCurrentPosition(0);
    }

}
