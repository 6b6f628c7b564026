package app.library;

import app.playback.PlaybackManager;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import app.image.MessageFormatter;
import app.tracking.MediaUtils;

import com.fennolor.apps.superxfiplayer.utils.Common;

import logging.Logger;
import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Defines {@link AlbumListLoader} class.
 * This class enables the Loader to perform work in the background and deliver the result to the
 * UI while the loader is started. We create Loaders to perform background data load.
 * </p>
 */
public final class AlbumListLoader extends AsyncTaskLoader {

    //region Member variables

    public final long sourceId;
    /**
     * A value of -1 means unset; with sourceId it picks the query path in loadInBackground.
     */
    public final long artistId;
    public List result;

    //endregion

    //region Ctor(s)

    /**
     * Constructor.
     *
     * @param context    Context the loader is running in.
     * @param sourceId   genreId of the source.
     * @param artistId   artistId of the artist.
     */
    public AlbumListLoader(FragmentActivity context, long sourceId, long artistId) {
        super(context);
        this.sourceId = sourceId;
        this.artistId = artistId;
    }

    //endregion

    //region Overriden methods

    /**
     * Delivers the cached result, if any, and forces a new load when the content has changed
     * or no result is available yet.
     */
    @Override
    public void onStartLoading() {
        Logger.logDebug("AlbumListLoader", "onStartLoading>");

        // A cached result is handed out at once, and a reload may still follow below if content
        // changed.
        if (result != null) {
            Logger.logInfo("AlbumListLoader", "onStartLoading> There is result currently");
            //Previously built, no need to rebuild
            deliverAlbums(result);
        }

        // The flag is consumed here, so a later start reloads only if content changes again;
        // processingChange keeps the change recorded.
        boolean changed = takeContentChanged();

        // A missing result always forces a load, even with no change reported.
        if (changed || result == null) {
            Logger.logInfo("AlbumListLoader", "onStartLoading> Content has changed or currently not available");
            forceLoad();
        }
    }

    /**
     * Attempts to cancel the current load task.
     */
    @Override
    public void onStopLoading() {
        Logger.logDebug("AlbumListLoader", "onStopLoading>");
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Performs the actual data loading.
     *
     * @return Returns albums for matching sourceId and artistId.
     */
    @Override
    public Object loadInBackground() {
        final ArrayList<app.playback.AlbumItem> outputItems = new ArrayList<>();
        // This SDK split must match the one used for the id column at line 208, or album ids are
        // read from the wrong column.
        final String albumIdString = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? MediaStore.Audio.Media.ALBUM_ID : MediaStore.Audio.Media._ID;

        // Both ids set queries the genre; only artistId set lists the artist's albums; anything
        // else returns an empty list.
        if (sourceId != -1L && artistId != -1L) {
            // Ascending ALBUM_ID order is required because grouping below compares each row only
            // with the previous album id; unsorted rows would yield duplicate album items.
            Cursor allSongsCursor = MediaUtils.getAllSongsInGenre(
                    MediaStore.Audio.Media.ARTIST_ID + "==" + artistId + " AND " + MediaStore.Audio.Media.IS_MUSIC + "!= 0",
                    MediaStore.Audio.Media.ALBUM_ID + " ASC",
                    sourceId);

            // A null or empty cursor gives an empty list; a non-null cursor is still closed below.
            if (allSongsCursor != null && allSongsCursor.moveToFirst()) {
                final int _idCol = allSongsCursor.getColumnIndex(MediaStore.Audio.Media._ID);
                final int artistCol = allSongsCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                final int albumCol = allSongsCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                final int albumIdCol = allSongsCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);

                long _id;
                String albumName;
                String artistName;

                // The -1 sentinel means no album has been started yet; it assumes no real album id
                // is -1.
                long currentAlbumId = -1;
                ArrayList<AlbumItem> items = new ArrayList<>(); // using ArrayList to store extra integer 'songCount' information.

                do {

                    long albumId = allSongsCursor.getLong(albumIdCol);

                    // Albums absent from the playlist are skipped and do not reset the current
                    // album, so grouping of later rows is unaffected.
                    if (PlaybackManager.getInstance().playlist.containsAlbum(albumId)) {

                        _id = allSongsCursor.getLong(_idCol);
                        albumName = allSongsCursor.getString(albumCol);
                        artistName = allSongsCursor.getString(artistCol);

                        if (currentAlbumId != albumId) {
                            //It is a new one
                            AlbumItem albumItem = new AlbumItem();
                            albumItem.albumId = albumId;
                            albumItem.albumName = albumName;
                            albumItem.artistName = artistName;
                            // The representative track is the first included row of the album in
                            // cursor order.
                            albumItem.trackId = _id;
                            // Count starts at 0 and is incremented next, so the first row counts
                            // once; three rows of one album give 1+1+1 = 3.
                            albumItem.songCount = 0;

                            items.add(albumItem);
                            items.get(items.size() - 1).songCount += 1;
                            currentAlbumId = albumId;

                        } else {
                            //Same album
                            ((AlbumItem) MessageFormatter.getLast(1, items)).songCount += 1; // Increment song count
                        }
                    }
                } while (allSongsCursor.moveToNext());

                // Output keeps cursor order, ascending album id.
                for (int i = 0; i < items.size(); i++) {
                    AlbumItem existingItem = items.get(i);
                    long albumId = existingItem.albumId;
                    int songCount = existingItem.songCount;
                    String itemAlbumName = existingItem.albumName;
                    String itemArtistName = existingItem.artistName;
                    long trackId = existingItem.trackId;

                    app.playback.AlbumItem outputItem = new app.playback.AlbumItem(albumId, itemAlbumName, itemArtistName, songCount, trackId);
                    outputItems.add(outputItem);
                }
            }

            if (allSongsCursor != null) {
                allSongsCursor.close();
            }

        } else if (artistId != -1L) {

            // The application context is used here, not the loader's own context.
            ContentResolver resolver = Common.appContext.getContentResolver();
            Uri uri = MediaStore.Audio.Artists.Albums.getContentUri("external", artistId);
            final String[] projection = {
                    albumIdString,
                    MediaStore.Audio.Albums.ALBUM,
                    MediaStore.Audio.Albums.ARTIST,
                    MediaStore.Audio.Albums.ALBUM_ART,
                    MediaStore.Audio.Albums.NUMBER_OF_SONGS
            };

            final Cursor albumsByArtistIdCursor;
            try {
                // On query failure an empty list is returned, so the UI receives no albums rather
                // than an error.
                albumsByArtistIdCursor = resolver.query(uri, projection, null, null, MediaStore.Audio.Media.ALBUM + " ASC");
            } catch (SQLException e) {
                e.printStackTrace();
                return outputItems;
            } catch (IllegalStateException e) {
                Logger.logError("MediaStoreAccessHelper", "getAllUniqueAlbumsByArtist> IllegalStateException caught!");
                e.printStackTrace();
                return outputItems;
            }

            if (albumsByArtistIdCursor != null && albumsByArtistIdCursor.moveToFirst()) {

                // Must stay consistent with albumIdString in the projection above.
                final int _idCol = albumsByArtistIdCursor.getColumnIndex(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? MediaStore.Audio.Media._ID : MediaStore.Audio.Media.ALBUM_ID);
                final int albumCol = albumsByArtistIdCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                final int artistCol = albumsByArtistIdCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                final int albumArtCol = albumsByArtistIdCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                final int countCol = albumsByArtistIdCursor.getColumnIndex(MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS);

                long albumId;
                String album;
                String artist;
                String albumArt;
                do {
                    albumId = albumsByArtistIdCursor.getLong(_idCol);

                    if (PlaybackManager.getInstance().playlist.containsAlbum(albumId)) {

                        album = albumsByArtistIdCursor.getString(albumCol);
                        artist = albumsByArtistIdCursor.getString(artistCol);
                        albumArt = albumsByArtistIdCursor.getString(albumArtCol);
                        // The count comes from the provider's album column, not from counting rows
                        // as in the genre branch.
                        int songCount = albumsByArtistIdCursor.getInt(countCol);

                        // This runs one extra lookup per included album.
                        long trackId = MediaUtils.getTrackIdByAlbumAndArtist(albumId, artistId);

                        app.playback.AlbumItem item = new app.playback.AlbumItem(albumId, album, artist, songCount, trackId);

                        outputItems.add(item);
                    }
                } while (albumsByArtistIdCursor.moveToNext());
            }

            if (albumsByArtistIdCursor != null) {
                albumsByArtistIdCursor.close();
            }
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
        deliverAlbums((List) data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCanceled(Object data) {
        // Nothing is held by the list, so cancellation only logs.
        List albums = (List) data;

        Logger.logDebug("AlbumListLoader", "onCanceled>");

        Logger.logDebug("AlbumListLoader", "onReleaseResources>");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReset() {
        Logger.logDebug("AlbumListLoader", "onReset>");

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'result',
        // if needed.
        if (result != null) {
            Logger.logDebug("AlbumListLoader", "onReleaseResources>");
            // Clearing the result makes the next onStartLoading force a fresh load.
            result = null;
        }
    }

    //endregion

    //region Private methods

    public void deliverAlbums(List albums) {
        Logger.logDebug("AlbumListLoader", "deliverResult>");
        // This branch only logs; execution continues and the result is still replaced below.
        if (isReset()) { // This loader has already been reset?
            // The load has been canceled, so we should release the resources
            // associated with result.
            if (albums != null) {
                Logger.logDebug("AlbumListLoader", "onReleaseResources>");
            }
        }

        // Hold a reference to the old data so it doesn't get garbage collected.
        // We must protect it until the new data has been delivered.
        List oldData = result;
        // The result is cached even when not started, so onStartLoading can deliver it later.
        result = albums;

        // When stopped, nothing is delivered now; the cached result goes out on the next start.
        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(albums);
        }

        // At this point we can release the resources associated with
        // oldData if needed; now that the new result is delivered we
        // know that it is no longer in use.
        if (oldData != null) {
            Logger.logDebug("AlbumListLoader", "onReleaseResources>");
        }
    }

    //endregion
}
