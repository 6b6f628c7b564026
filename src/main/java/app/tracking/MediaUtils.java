/*
 * Static helpers for MediaStore queries, drawable loading, logging and animator timing, plus
 * per-instance hooks for subclasses. Every query resolves through Common.appContext, so it must be
 * set before any call. On SQLException or IllegalStateException the queries print the trace and
 * return what they had, typically null or -1. Any cursor returned is open, and the caller must
 * close it. getPlaylistTracks and getTrackIdByAlbumAndArtist memoize results in maps on
 * PlaybackManager's playlist, so repeat calls skip the provider.
 */
package app.tracking;

import app.playback.PlaybackManager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;

import com.fennolor.apps.superxfiplayer.utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.facebook.internal.instrument.ExceptionAnalyzer;

public abstract class MediaUtils {
    public static boolean logEnabled;
    /**
     * Starts true. loadDrawable clears it on the first NoClassDefFoundError and never sets it
     * back, so from then on every call goes straight to ResourcesCompat. It is volatile so other
     * threads see the cleared value.
     */
    public static volatile boolean glideAvailable = true;

    /**
     * The tag gets the TRuntime. prefix, and String.format runs only when that tag is loggable.
     * Example: ("x", "id=%d", 7) logs id=7 under TRuntime.x.
     */
    public static void logDebug(String tag, String msg, Object arg) {
        if (Log.isLoggable("TRuntime.".concat(tag), 3)) {
            Log.d("TRuntime.".concat(tag), String.format(msg, arg));
        }
    }

    /**
     * Uses the same prefixing as logDebug. The exception goes to Log.e so its stack trace is
     * logged.
     */
    public static void logError(String tag, String msg, Exception e) {
        if (Log.isLoggable("TRuntime.".concat(tag), 6)) {
            Log.e("TRuntime.".concat(tag), msg, e);
        }
    }

    /**
     * Does nothing unless logEnabled. Each stack frame's class name is checked against the prefix
     * table; matched features go to shared preferences and, when automatic logging is on, into one analysis
     * report.
     */
    public static final void logFeatureUsage(Throwable e) {
        if (logEnabled) {
            // Each stack frame's class is matched to its SDK feature; matched features are
            // recorded and, when automatic logging is on, saved in one analysis report.
            ExceptionAnalyzer.execute(e);
        }
    }

    public static Uri getAlbumArtUri(long albumID) {
        Uri parse;
        Cursor query;
        ContentResolver contentResolver = Common.appContext.getContentResolver();
        if (Build.VERSION.SDK_INT >= 29) {
            parse = Uri.parse("content://media/external/audio/albumart/" + albumID);
        } else {
            Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
            String[] projection = {"_id", "album_art"};
            parse = null;
            try {
                // The id is bound as a selection argument rather than concatenated into the SQL.
                query = contentResolver.query(uri, projection, "_id=?", new String[]{String.valueOf(albumID)}, null);
                if (query != null) {
                    if (query.moveToFirst()) {
                        String string = query.getString(query.getColumnIndex(projection[1]));
                        query.close();
                        if (string != null) {
                            parse = Uri.parse("file://" + string);
                        }
                    }
                    query.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                logging.Logger.error("MediaStoreAccessHelper", "getAlbumArtUri> IllegalStateException caught!");
                e.printStackTrace();
            }
        }
        return parse;
    }

    /**
     * sortOrder goes straight to the provider. The is_music filter drops rows not flagged as
     * music.
     */
    public static Cursor getAllSongs(String sortOrder) {
        Cursor cursor = null;
        ContentResolver contentResolver = Common.appContext.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try {
            cursor = contentResolver.query(uri, null, "is_music!= 0", null, sortOrder);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            logging.Logger.error("MediaStoreAccessHelper", "getAllSongs> IllegalStateException caught!");
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * selection is applied with no selection arguments, so any values must already be in the
     * string. The URI limits rows to the members of one genre.
     */
    public static Cursor getAllSongsInGenre(String selection, String sortOrder, long genreId) {
        Cursor cursor = null;
        ContentResolver contentResolver = Common.appContext.getContentResolver();
        Uri contentUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
        try {
            cursor = contentResolver.query(contentUri, null, selection, null, sortOrder);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            logging.Logger.error("MediaStoreAccessHelper", "getAllSongsInGenre> IllegalStateException caught!");
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Rows are sorted by track ascending. No is_music filter is added here, so selection alone
     * decides which rows come back.
     */
    public static Cursor getAllSongsWithSelection(String selection) {
        Cursor cursor = null;
        ContentResolver contentResolver = Common.appContext.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try {
            cursor = contentResolver.query(uri, null, selection, null, "track ASC");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            logging.Logger.error("MediaStoreAccessHelper", "getAllSongsWithSelection> IllegalStateException caught!");
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Only _id and name come back, sorted by name.
     */
    public static Cursor getAllUniquePlaylists() {
        ContentResolver contentResolver = Common.appContext.getContentResolver();
        String[] projection = {"_id", "name"};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null, "name ASC");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            logging.Logger.error("MediaStoreAccessHelper", "getAllUniquePlaylists> IllegalStateException caught!");
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * theme, when given, is attached to a ContextThemeWrapper built around ctxToCheck before the first attempt.
     */
    public static Drawable loadDrawable(Context whichContext, Context ctxToCheck, int resourceId, Resources.Theme theme) {
        try {
            // When glideAvailable is false, this block is skipped and the ResourcesCompat path
            // below runs.
            if (glideAvailable) {
                Context themedContext = ctxToCheck;
                if (theme != null) {
                    ContextThemeWrapper themedContext2 = new ContextThemeWrapper(ctxToCheck, theme);
                    themedContext = themedContext2;
                }
                return AppCompatResources.getDrawable(themedContext, resourceId);
            }
        } catch (NoClassDefFoundError ignored) {
            // This disables the AppCompat attempt for all later calls, and this call falls through
            // to ResourcesCompat.
            glideAvailable = false;
        } catch (IllegalStateException e) {
            // Same package: the exception is propagated; another package: loaded through ContextCompat.getDrawable
            // instead.
            if (whichContext.getPackageName().equals(ctxToCheck.getPackageName())) {
                throw e;
            }
            return ContextCompat.getDrawable(ctxToCheck, resourceId);
        } catch (Resources.NotFoundException ignored) {
        }
        // Reached after a missing class, a NotFoundException, or a false glideAvailable. A null
        // theme is replaced with ctxToCheck's own theme before ResourcesCompat resolves the
        // drawable.
        if (theme == null) {
            theme = ctxToCheck.getTheme();
        }
        Resources resources = ctxToCheck.getResources();
        return ResourcesCompat.getDrawable(resources, resourceId, theme);
    }

    /**
     * On a cache hit, the stored list itself is returned, so changes the caller makes appear in
     * later calls. On a miss, member audio ids with is_music set are read in row order. After an
     * exception nothing is cached and null is returned.
     */
    public static List getPlaylistTracks(long playlistId) {
        HashMap hashMap = PlaybackManager.getInstance().playlist.searchTrackIds;
        if (hashMap.containsKey(Long.valueOf(playlistId))) {
            return (List) hashMap.get(Long.valueOf(playlistId));
        }
        ContentResolver contentResolver = Common.appContext.getContentResolver();
        Uri contentUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        String[] projection = {"audio_id"};
        ArrayList arrayList = null;
        try {
            ArrayList tracks = new ArrayList();
            Cursor query = contentResolver.query(contentUri, projection, "is_music!= 0", null, null);
            if (query != null && query.moveToFirst()) {
                do {
                    tracks.add(Long.valueOf(query.getLong(query.getColumnIndex(projection[0]))));
                } while (query.moveToNext());
            }
            if (query != null) {
                query.close();
            }
            // An empty playlist is cached as an empty list, so it is not queried again.
            hashMap.put(Long.valueOf(playlistId), tracks);
            arrayList = tracks;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            logging.Logger.error("MediaStoreAccessHelper", "getListOfTracksInAPlaylist> IllegalStateException caught!");
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * The cache key is albumId alone, so once an album has an entry the artist id is not
     * consulted. Example: albumId 5 and artistId 9 query album_id==5 AND artist_id==9 AND
     * is_music!= 0 and return the first row's _id. Misses and errors return -1 and are not cached,
     * so the next call queries again.
     */
    public static long getTrackIdByAlbumAndArtist(long albumId, long artistId) {
        HashMap hashMap = PlaybackManager.getInstance().playlist.trackIdsByAlbum;
        if (hashMap.containsKey(Long.valueOf(albumId))) {
            Long cachedId = (Long) hashMap.get(Long.valueOf(albumId));
            // A cached null maps to -1.
            return cachedId != null ? cachedId.longValue() : -1L;
        }
        ContentResolver contentResolver = Common.appContext.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = "album_id==" + albumId + " AND artist_id==" + artistId;
        String[] projection = {"_id"};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, projection, selection + " AND is_music!= 0", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                long trackId = cursor.getLong(cursor.getColumnIndex("_id"));
                cursor.close();
                hashMap.put(Long.valueOf(albumId), Long.valueOf(trackId));
                return trackId;
            }
            if (cursor == null) {
                return -1L;
            }
            cursor.close();
            return -1L;
        } catch (SQLException e) {
            e.printStackTrace();
            return -1L;
        } catch (IllegalStateException e) {
            logging.Logger.error("MediaStoreAccessHelper", "getTrackIdBasedOnAlbumAndArtist> IllegalStateException caught!");
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * This mutates animators by inserting, at index 0, a 0-to-0 ValueAnimator whose duration is
     * the latest end time among them. Example: (300 ms, delay 100) and (350 ms, no delay) give
     * max(400, 350) = 400. An empty list gets a zero-length animator.
     */
    public static void playAnimatorsTogether(AnimatorSet animatorSet, ArrayList animators) {
        int size = animators.size();
        long totalDuration = 0;
        for (int i = 0; i < size; i++) {
            Animator animator = (Animator) animators.get(i);
            totalDuration = Math.max(totalDuration, animator.getDuration() + animator.getStartDelay());
        }
        Animator ofInt = ValueAnimator.ofInt(0, 0);
        ofInt.setDuration(totalDuration);
        animators.add(0, ofInt);
        animatorSet.playTogether(animators);
    }

    /**
     * Uses a keyed tag, so the view's plain tag from setTag(Object) is left untouched.
     */
    public static final void setViewTagData(View view, Object viewTagData) {
        view.setTag(2131297251, viewTagData);
    }

    /**
     * This is a no-op unless a subclass overrides it, and reset and onRelease below work the same
     * way.
     */
    public void attachContext(Context context, com.bumptech.glide.GlideBuilder glideUrl) {
    }

    public abstract InputFilter[] filterInputs(InputFilter[] oldFilters);

    public void reset() {
    }

    public void onRelease() {
    }

    public abstract void setEnabledState(boolean enabled);

    public abstract void setVisibleState(boolean layout);

    /**
     * Reads the attribute from the Animation_Activity style resource and returns -1 when it is not
     * set. The TypedArray is recycled before returning.
     */
    public static int getResourceIdFromAttr(Context context, int id) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{id});
        int resourceId = obtainStyledAttributes.getResourceId(0, -1);
        obtainStyledAttributes.recycle();
        return resourceId;
    }
}
