/*
 * Loads a list of Track objects off the main thread for an androidx loader and caches the last
 * list so it can be delivered again. The album, artist, playlist and limit fields pick which media
 * query runs. The framework calls onStartLoading, which hands back any cached list and forces
 * loadInBackground when content changed or nothing is cached. The background result reaches
 * deliverResult, which stores it in tracks and passes it on only while the loader is started.
 * Album queries keep only songs that PlaybackManager's current playlist contains, while the
 * playlist query keeps every row it finds.
 */
package app.library;

import app.playback.PlaybackManager;
import app.playback.Track;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;

import androidx.fragment.app.FragmentActivity;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

import app.tracking.MediaUtils;

import androidx.loader.content.AsyncTaskLoader;

public final class TrackListLoader extends AsyncTaskLoader {

   /**
    * Last list delivered, which onStartLoading reuses. Null means nothing is cached, and the next
    * start then forces a load.
    */
   public List tracks;
   /**
    * A value of -1 in albumId, artistId, playlistId or trackLimit marks that filter as unset, and
    * loadInBackground checks each one against -1.
    */
   public long albumId;
   public long artistId;
   public long playlistId;
   public long trackLimit;

   public TrackListLoader(FragmentActivity owner, long albumId, long artistId, long trackLimit) {
      super(owner);
      this.albumId = albumId;
      this.artistId = artistId;
      this.trackLimit = trackLimit;
      this.playlistId = -1L;
   }

   /**
    * Leaves every id and the limit at 0, not -1. Unless the fields are set first, loadInBackground
    * takes the album-and-artist path with a limit of 0.
    */
   public TrackListLoader(Context context) {
      super(context);
   }

   /**
    * Stores the new list before delivering it, so a later onStartLoading can hand it back; the old
    * list is only logged.
    */
   public final void deliverTracks(List tracks) {
      Logger.verbose("h", "deliverResult>");
      if(isReset() && tracks != null) {
         Logger.verbose("h", "onReleaseResources>");
      }

      List oldTracks = this.tracks;
      this.tracks = tracks;
      // A result that arrives while stopped is kept in tracks but not passed to the framework.
      if (isStarted()) {
         super.deliverResult(tracks);
      }

      if(oldTracks != null) {
         Logger.verbose("h", "onReleaseResources>");
      }

   }

   @Override
   public final void deliverResult(Object data) {
      // The framework passes an Object, so anything other than a List fails this cast.
      this.deliverTracks((List)data);
   }

   @Override
   public final Object loadInBackground() {
      // Every path returns this list, which is empty when no query runs or no row matches.
      ArrayList trackList = new ArrayList();
      long albumId = this.albumId;
      long artistId = this.artistId;
      // Branches run in this order. Album, artist and limit all set use the limited query. Album
      // and artist without a limit fall through to the unlimited one. Album alone uses an album
      // query. Any other case, including an artist set with album -1, uses only playlistId.
      if(albumId != -1L && artistId != -1L) {
         long trackLimit = this.trackLimit;
         if(trackLimit != -1L) {
            // Rows come sorted by track and capped at trackLimit. For example, albumId 5, artistId
            // 9 and limit 3 give at most the first three music rows of that album by that artist.
            Cursor c = MediaUtils.getAllSongsInGenre("album_id==" + albumId + " AND " + "artist_id" + "==" + artistId + " AND " + "is_music" + "!= 0", "track ASC", trackLimit);
            // moveToFirst is false on an empty cursor, so the do-while body runs only when there
            // is at least one row.
            if(c != null && c.moveToFirst()) {
               int titleIndex = c.getColumnIndex("title");
               int idIndex = c.getColumnIndex("_id");
               int artistIndex = c.getColumnIndex("artist");
               int artistIdIndex = c.getColumnIndex("artist_id");
               int durationIndex = c.getColumnIndex("duration");
               int albumIdIndex = c.getColumnIndex("album_id");
               do {
                  long songId = c.getLong(idIndex);
                  // Rows whose id the current playback playlist lacks are skipped, so the result
                  // can be shorter than the cursor.
                  if(PlaybackManager.getInstance().playlist.containsTrack(songId)) {
                     String songTitle = c.getString(titleIndex);
                     String songArtist = c.getString(artistIndex);
                     c.getLong(artistIdIndex);
                     long duration = c.getLong(durationIndex);
                     long songAlbumId = c.getLong(albumIdIndex);
                     trackList.add(new Track(songId, songTitle, songArtist, songAlbumId, duration));
                  }
               } while(c.moveToNext());
            }

            // This branch returns whether or not the cursor was null, so once a limit is set the
            // later branches never run.
            if(c != null) {
               c.close();
               return trackList;
            }
            return trackList;
         }
      }

      // Reached when trackLimit is -1 or one of the ids is -1. This uses the same filter with no
      // sort order and no limit.
      if(albumId != -1L && artistId != -1L) {
         Cursor c = MediaUtils.getAllSongsWithSelection("album_id==" + albumId + " AND " + "artist_id" + "==" + artistId + " AND " + "is_music" + "!= 0");
         if(c != null && c.moveToFirst()) {
            int titleIndex = c.getColumnIndex("title");
            int idIndex = c.getColumnIndex("_id");
            int artistIndex = c.getColumnIndex("artist");
            int artistIdIndex = c.getColumnIndex("artist_id");
            int durationIndex = c.getColumnIndex("duration");
            int albumIdIndex = c.getColumnIndex("album_id");
            do {
               long songId = c.getLong(idIndex);
               if(PlaybackManager.getInstance().playlist.containsTrack(songId)) {
                  String songTitle = c.getString(titleIndex);
                  String songArtist = c.getString(artistIndex);
                  c.getLong(artistIdIndex);
                  long duration = c.getLong(durationIndex);
                  long songAlbumId = c.getLong(albumIdIndex);
                  trackList.add(new Track(songId, songTitle, songArtist, songAlbumId, duration));
               }
            } while(c.moveToNext());
         }

         if(c != null) {
            c.close();
            return trackList;
         }
      } else if(albumId != -1L) {
         // Reached only when artistId is -1, so only the album and the music flag filter rows.
         Cursor c = MediaUtils.getAllSongsWithSelection("album_id==" + albumId + " AND " + "is_music" + "!= 0");
         if(c != null && c.moveToFirst()) {
            int titleIndex = c.getColumnIndex("title");
            int idIndex = c.getColumnIndex("_id");
            int artistIndex = c.getColumnIndex("artist");
            int artistIdIndex = c.getColumnIndex("artist_id");
            int durationIndex = c.getColumnIndex("duration");
            int albumIdIndex = c.getColumnIndex("album_id");
            do {
               long songId = c.getLong(idIndex);
               if(PlaybackManager.getInstance().playlist.containsTrack(songId)) {
                  String songTitle = c.getString(titleIndex);
                  String songArtist = c.getString(artistIndex);
                  c.getLong(artistIdIndex);
                  long duration = c.getLong(durationIndex);
                  long songAlbumId = c.getLong(albumIdIndex);
                  trackList.add(new Track(songId, songTitle, songArtist, songAlbumId, duration));
               }
            } while(c.moveToNext());
         }

         if(c != null) {
            c.close();
            return trackList;
         }
      } else {
         long playlistId = this.playlistId;
         // With no album set, rows come only from a set playlistId; otherwise the empty list is
         // returned.
         if(playlistId != -1L) {
            List playlistTracks = MediaUtils.getPlaylistTracks(playlistId);
            int remaining;
            if(playlistTracks != null) {
               remaining = playlistTracks.size();
            } else {
               remaining = 0;
            }

            // the selection is split into chunks of at most 999 ids each
            int chunkCount = 0;
            // Computes ceil(size / 999). For 2000 ids, 2000 becomes 1001, then 2, then -997,
            // giving 3 chunks of 999, 999 and 2. A null or empty list gives 0.
            while(remaining > 0) {
               remaining -= 999;
               ++chunkCount;
            }

            Cursor c;
            if(chunkCount == 1) {
               StringBuilder selection = new StringBuilder();
               // Builds "_id==a OR _id==b OR " and then cuts the last four characters, which are
               // the trailing " OR ", leaving "_id==a OR _id==b".
               for(int index = 0; index < playlistTracks.size(); ++index) {
                  selection.append("_id==");
                  selection.append(playlistTracks.get(index));
                  selection.append(" OR ");
               }

               selection.delete(selection.length() - 4, selection.length());
               c = MediaUtils.getAllSongsWithSelection(selection.toString());
            } else if(chunkCount > 1) {
               Cursor[] mergeList = new Cursor[chunkCount];
               int trackCount = playlistTracks.size();
               StringBuilder selection = new StringBuilder();
               int inChunk = 0;
               int chunkIndex = 0;
               for(int index = 0; index < trackCount; ++index) {
                  selection.append("_id");
                  selection.append("==");
                  selection.append(playlistTracks.get(index));
                  selection.append(" OR ");
                  ++inChunk;
                  // A chunk closes at 999 ids or at the final id, so each slot of mergeList gets
                  // exactly one query, in playlist order.
                  if(inChunk == 999 || index == trackCount - 1) {
                     selection.delete(selection.length() - 4, selection.length());
                     mergeList[chunkIndex] = MediaUtils.getAllSongsWithSelection(selection.toString());
                     ++chunkIndex;
                     selection = new StringBuilder();
                     inChunk = 0;
                  }
               }

               // MergeCursor reads the chunk cursors one after another as a single cursor, and
               // closing it closes them all.
               c = new MergeCursor(mergeList);
            } else {
               c = null;
            }

            if(c != null && c.moveToFirst()) {
               int titleIndex = c.getColumnIndex("title");
               int idIndex = c.getColumnIndex("_id");
               int artistIndex = c.getColumnIndex("artist");
               int artistIdIndex = c.getColumnIndex("artist_id");
               int durationIndex = c.getColumnIndex("duration");
               int albumIdIndex = c.getColumnIndex("album_id");
               // Unlike the album paths, this loop checks no row against the playback playlist.
               do {
                  long songId = c.getLong(idIndex);
                  String songTitle = c.getString(titleIndex);
                  String songArtist = c.getString(artistIndex);
                  c.getLong(artistIdIndex);
                  long duration = c.getLong(durationIndex);
                  long songAlbumId = c.getLong(albumIdIndex);
                  trackList.add(new Track(songId, songTitle, songArtist, songAlbumId, duration));
               } while(c.moveToNext());
            }

            if(c != null) {
               c.close();
            }
         }
      }

      return trackList;
   }

   @Override
   public final void onCanceled(Object data) {
      // A cancelled result is simply dropped; this override only logs.
      Logger.verbose("h", "onCanceled>");
      Logger.verbose("h", "onReleaseResources>");
   }

   @Override
   public final void onReset() {
      Logger.verbose("h", "onReset>");
      // Cancels any pending load first, then drops the cached list so the next start loads from
      // scratch.
      this.onStopLoading();
      if(this.tracks != null) {
         Logger.verbose("h", "onReleaseResources>");
         this.tracks = null;
      }

   }

   @Override
   public final void onStartLoading() {
      Logger.verbose("h", "onStartLoading>");
      if(this.tracks != null) {
         Logger.debug("h", "onStartLoading> There is result currently");
         // Hands the cached list back at once, so the UI has data while any reload runs.
         this.deliverTracks(this.tracks);
      }

      // takeContentChanged also clears the changed flag, so one change forces one reload.
      boolean changed = takeContentChanged();
      if(changed || this.tracks == null) {
         Logger.debug("h", "onStartLoading> Content has changed or currently not available");
         this.forceLoad();
      }

   }

   @Override
   public final void onStopLoading() {
      Logger.verbose("h", "onStopLoading>");
      // Stopping cancels the pending load but keeps the cached list in tracks.
      this.cancelLoad();
   }
}
