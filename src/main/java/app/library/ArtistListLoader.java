package app.library;

import app.playback.PlayQueue;
import app.playback.PlaybackManager;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import app.image.MessageFormatter;
import app.tracking.MediaUtils;

import logging.Logger;
import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Defines {@link ArtistListLoader} class.
 * This class enables the Loader to perform work in the background and deliver the result to the
 * UI while the loader is started. We create Loaders to perform background data load.
 * </p>
 */
public final class ArtistListLoader extends AsyncTaskLoader {

    //region Member variables

    public List result;
    /**
     * Not set by the constructor, so it stays 0 unless assigned before the load runs.
     */
    public long sourceId;

    //endregion

    //region Ctor(s)

    /**
     * Constructor.
     *
     * @param context    Context the loader is running in.
     */
    public ArtistListLoader(Context context) {
        super(context);
    }

    //endregion

    //region Overriden methods

    /**
     * Delivers the cached result, if any, and forces a new load when the content has changed
     * or no result is available yet.
     */
    @Override
    public void onStartLoading() {
        Logger.logDebug("ArtistListLoader", "onStartLoading>");

        if (result != null) {
            Logger.logInfo("ArtistListLoader", "onStartLoading> There is result currently");
            //Previously built, no need to rebuild
            deliverArtists(result);
        }

        boolean changed = takeContentChanged();
        // The change flag is consumed here; processingChange keeps it recorded while the reload
        // runs.

        if (changed || result == null) {
            Logger.logInfo("ArtistListLoader", "onStartLoading> Content has changed or currently not available");
            forceLoad();
        }
    }

    /**
     * Attempts to cancel the current load task.
     */
    @Override
    public void onStopLoading() {
        Logger.logDebug("ArtistListLoader","onStopLoading>");
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Performs the actual data loading.
     *
     * @return Returns all artists within the source.
     */
    @Override
    public Object loadInBackground() {
        final ArrayList<app.playback.ArtistItem> outputItems = new ArrayList<>();

        Logger.logDebug("ArtistListLoader","loadInBackground> tabTitle: null");

        // Sorting by artist then album is required: both grouping checks below compare only with
        // the previous included row.
        Cursor artistCursor = MediaUtils.getAllSongsInGenre(
                MediaStore.Audio.Media.IS_MUSIC + "!= 0",
                MediaStore.Audio.Media.ARTIST_ID + " ASC, " + MediaStore.Audio.Media.ALBUM_ID + " ASC",
                sourceId);

        if (artistCursor != null && artistCursor.moveToFirst()) {
            final int _idCol = artistCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            final int artistIdCol = artistCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
            final int artistCol = artistCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            final int albumIdCol = artistCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);

            long _id;
            long artistId;
            long albumId;
            String artist;

            // The -1 sentinels mean no artist or album has been started yet.
            long currentArtistId = -1;
            long currentAlbumId = -1;
            ArrayList<ArtistItem> items = new ArrayList<>();

            do {
                artistId = artistCursor.getLong(artistIdCol);

                // Filter type 101 and 102 restrict the artists to their own id lists; any other type allows all.
                PlayQueue playlist = PlaybackManager.getInstance().playlist;
                // The filter is read again on every row from the shared controller.
                int filterType = playlist.sourceMode;
                boolean artistIncluded;
                if (filterType == 101) {
                    // Matching uses Long equality, so the id list must hold Long values; an
                    // Integer entry would never match.
                    artistIncluded = ((ArrayList) playlist.primaryState.artistIds).contains(Long.valueOf(artistId));
                } else if (filterType == 102) {
                    artistIncluded = ((ArrayList) playlist.secondaryState.artistIds).contains(Long.valueOf(artistId));
                } else {
                    artistIncluded = true;
                }

                if (artistIncluded) {

                    _id = artistCursor.getLong(_idCol);
                    artist = artistCursor.getString(artistCol);
                    // The first included row supplies the artist's representative album and track.
                    albumId = artistCursor.getLong(albumIdCol);

                    if (currentArtistId != artistId) {
                        //It is a new one
                        ArtistItem artistItem = new ArtistItem();
                        artistItem.artistId = artistId;
                        artistItem.artistName = artist;
                        artistItem.albumId = albumId;
                        artistItem.trackId = _id;
                        artistItem.albumCount = 0;
                        artistItem.songCount = 0;
                        items.add(artistItem);

                        // A new artist counts its first album and song; rows with albums 3, 3, 5
                        // end with albumCount 2 and songCount 3.
                        items.get(items.size() - 1).albumCount += 1;
                        ((ArtistItem) MessageFormatter.getLast(1, items)).songCount += 1;
                        currentArtistId = artistId;
                        // Album tracking resets per artist, so an album id shared by two artists
                        // counts for each.
                        currentAlbumId = albumId;

                    } else {
                        //Same artist, does contain a new album?
                        if (currentAlbumId != albumId) {
                            //This is a new album
                            ((ArtistItem) MessageFormatter.getLast(1, items)).albumCount += 1;
                            currentAlbumId = albumId;
                        }

                        ((ArtistItem) MessageFormatter.getLast(1, items)).songCount += 1; //increase song count
                    }
                }
            } while (artistCursor.moveToNext());

            // Output keeps cursor order, ascending artist id.
            for (int i = 0; i < items.size(); i++) {
                ArtistItem existingItem = items.get(i);
                long artistIdItem = existingItem.artistId;
                int albumCount = existingItem.albumCount;
                int songCount = existingItem.songCount;
                long trackId = existingItem.trackId;
                String artistName = existingItem.artistName;
                long albumId2 = existingItem.albumId;

                app.playback.ArtistItem outputItem = new app.playback.ArtistItem(artistIdItem, artistName, albumCount, songCount, albumId2, trackId);
                outputItems.add(outputItem);
            }
        }

        if (artistCursor != null) {
            artistCursor.close();
        }

        return outputItems;
    }

    /**
     * Delivers the loaded data.
     *
     * @param data Loaded data.
     */
    @Override
    public void deliverResult(Object data) {
        // The data is assumed to be the List built by loadInBackground.
        deliverArtists((List) data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCanceled(Object data) {
        // Nothing is held by the list, so cancellation only logs.
        List artists = (List) data;

        Logger.logDebug("ArtistListLoader", "onCanceled>");

        Logger.logDebug("ArtistListLoader","onReleaseResources>");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReset() {
        Logger.logDebug("ArtistListLoader", "onReset>");

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'result'.
        if (result != null) {
            Logger.logDebug("ArtistListLoader", "onReleaseResources>");
            // Clearing the result makes the next onStartLoading force a fresh load.
            result = null;
        }
    }

    //endregion

    //region Private methods

    public void deliverArtists(List artists) {
        Logger.logDebug("ArtistListLoader", "deliverResult>");
        // This branch only logs; the result is still replaced below.
        if (isReset()) {
            // This loader has already been reset
            // The load has been canceled, so we should release the resources associated with 'data'.
            if (artists != null) {
                Logger.logDebug("ArtistListLoader", "onReleaseResources>");
            }
        }

        // Hold a reference to the old data so it doesn't get garbage collected, we must protect it until the new data has been delivered.
        List oldData = result;
        // The result is cached even when not started, so onStartLoading can deliver it later.
        result = artists;

        // When stopped, nothing is delivered now; the cached result goes out on the next start.
        if (isStarted()) {
            // If the Loader is currently started, we can immediately deliver its results.
            super.deliverResult(artists);
        }

        // At this point we can release the resources associated with oldData if needed; now that the new result is delivered we know that it is no longer in use.
        if (oldData != null) {
            Logger.logDebug("ArtistListLoader","onReleaseResources>");
        }
    }

    //endregion
}
