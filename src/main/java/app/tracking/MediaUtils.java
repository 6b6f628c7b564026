package app.tracking;

import F.p_2;

import F2.q_2;
import F2.s_2;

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

import m2.H_2;
import m2.r_2;

import org.json.JSONArray;

import t6.m_2;

public abstract class MediaUtils {
    public static boolean logEnabled;
    public static volatile boolean glideAvailable = true;

    public static void logDebug(String tag, String msg, Object arg) {
        // Level 3 is Log.DEBUG; the message is formatted only when that level is enabled. Older
        // Android releases reject tags over 23 characters, so the suffix after the 9-character
        // prefix must stay within 14.
        if (Log.isLoggable("TRuntime.".concat(tag), 3)) {
            Log.d("TRuntime.".concat(tag), String.format(msg, arg));
        }
    }

    public static void logError(String tag, String msg, Exception e) {
        // Level 6 is Log.ERROR.
        if (Log.isLoggable("TRuntime.".concat(tag), 6)) {
            Log.e("TRuntime.".concat(tag), msg, e);
        }
    }

    /**
     * Does nothing unless logEnabled. Each stack frame's class name is checked against the prefix
     * table; matched features go to shared preferences and, when H_2.c() holds, into one analysis
     * report.
     */
    public static final void logFeatureUsage(Throwable e) {
        if (logEnabled) {
            HashSet hashSet = new HashSet();
            StackTraceElement[] stackTrace = e.getStackTrace();
            for (StackTraceElement stackTraceElement : stackTrace) {
                String className = stackTraceElement.getClassName();
                HashMap featurePrefixes;
                // Fill the feature-to-class-prefix table on first use
                synchronized (s_2.a) {
                    featurePrefixes = s_2.b;
                    // Checking and filling under s_2.a means concurrent first callers fill the
                    // table only once.
                    if (featurePrefixes.isEmpty()) {
                        featurePrefixes.put(q_2.AAM, new String[]{"com.facebook.appevents.aam."});
                        featurePrefixes.put(q_2.CodelessEvents, new String[]{"com.facebook.appevents.codeless."});
                        featurePrefixes.put(q_2.CloudBridge, new String[]{"com.facebook.appevents.cloudbridge."});
                        featurePrefixes.put(q_2.ErrorReport, new String[]{"com.facebook.internal.instrument.errorreport."});
                        featurePrefixes.put(q_2.AnrReport, new String[]{"com.facebook.internal.instrument.anrreport."});
                        featurePrefixes.put(q_2.PrivacyProtection, new String[]{"com.facebook.appevents.ml."});
                        featurePrefixes.put(q_2.SuggestedEvents, new String[]{"com.facebook.appevents.suggestedevents."});
                        featurePrefixes.put(q_2.RestrictiveDataFiltering,
                                new String[]{"com.facebook.appevents.restrictivedatafilter.RestrictiveDataManager"});
                        featurePrefixes.put(q_2.IntelligentIntegrity,
                                new String[]{"com.facebook.appevents.integrity.IntegrityManager"});
                        featurePrefixes.put(q_2.ProtectedMode, new String[]{"com.facebook.appevents.integrity.ProtectedModeManager"});
                        featurePrefixes.put(q_2.MACARuleMatching,
                                new String[]{"com.facebook.appevents.integrity.MACARuleMatchingManager"});
                        featurePrefixes.put(q_2.BlocklistEvents,
                                new String[]{"com.facebook.appevents.integrity.BlocklistEventsManager"});
                        featurePrefixes.put(q_2.FilterRedactedEvents,
                                new String[]{"com.facebook.appevents.integrity.RedactedEventsManager"});
                        featurePrefixes.put(q_2.FilterSensitiveParams,
                                new String[]{"com.facebook.appevents.integrity.SensitiveParamsManager"});
                        featurePrefixes.put(q_2.EventDeactivation, new String[]{"com.facebook.appevents.eventdeactivation."});
                        featurePrefixes.put(q_2.OnDeviceEventProcessing, new String[]{"com.facebook.appevents.ondeviceprocessing."});
                        featurePrefixes.put(q_2.IapLogging, new String[]{"com.facebook.appevents.iap."});
                        featurePrefixes.put(q_2.Monitoring, new String[]{"com.facebook.internal.logging.monitor"});
                        featurePrefixes.put(q_2.GPSARATriggers, new String[]{"com.facebook.appevents.gps.ara.GpsARAManager"});
                        featurePrefixes.put(q_2.GPSPACAProcessing,
                                new String[]{"com.facebook.appevents.gps.pa.PACustomAudienceClient"});
                        featurePrefixes.put(q_2.GPSTopicsObservation,
                                new String[]{"com.facebook.appevents.gps.topics.GpsTopicsManager"});
                    }
                }
                // The labelled break leaves both loops with feature holding the matching key;
                // running out of entries gives Unknown.
                Iterator it = featurePrefixes.entrySet().iterator();
                q_2 feature;
                search:
                while (true) {
                    if (!it.hasNext()) {
                        feature = q_2.Unknown;
                        break;
                    }
                    Map.Entry entry = (Map.Entry) it.next();
                    feature = (q_2) entry.getKey();
                    String[] prefixes = (String[]) entry.getValue();
                    for (String prefix : prefixes) {
                        if (m_2.I(className, prefix)) {
                            break search;
                        }
                    }
                }
                // Each matched feature rewrites the same preference key, so repeated hits are
                // harmless.
                if (feature != q_2.Unknown) {
                    r_2.a().getSharedPreferences("com.facebook.internal.FEATURE_MANAGER", 0).edit()
                            .putString("FBSDKFeature" + feature, "18.0.3").apply();
                    // The set holds each feature once, however many frames matched it.
                    hashSet.add(feature.toString());
                }
            }
            r_2 instance = r_2.a;
            if (H_2.c() && !hashSet.isEmpty()) {
                JSONArray jsonArray = new JSONArray(hashSet);
                H2.d_2 report = new H2.d_2();
                report.b = H2.b_2.Analysis;
                // Whole seconds: 1700000000123 ms becomes 1700000000, naming the file
                // analysis_log_1700000000.json; two reports in one second share a name.
                Long timestamp = report.g = System.currentTimeMillis() / 1000;
                report.c = jsonArray;
                String fileName = new StringBuffer("analysis_log_").append(String.valueOf(timestamp)).append(".json").toString();
                report.a = fileName;
                report.b();
            }
        }
    }

    public static Uri getAlbumArtUri(long albumID) {
        Uri parse;
        Cursor query;
        ContentResolver contentResolver = Common.appContext.getContentResolver();
        // From API 29 the album-art URI is built without checking that art exists; earlier
        // releases look up the stored path and return a file URI, or null when there is no row, no
        // path, or the query fails.
        if (Build.VERSION.SDK_INT >= 29) {
            parse = Uri.parse("content://media/external/audio/albumart/" + albumID);
        } else {
            Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
            String[] projection = {"_id", "album_art"};
            parse = null;
            try {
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
                g5.s_2.m("MediaStoreAccessHelper", "getAlbumArtUri> IllegalStateException caught!");
                e.printStackTrace();
            }
        }
        return parse;
    }

    /**
     * Returns null if the query fails; otherwise the caller owns the cursor and must close it. The
     * selection keeps only entries flagged as music.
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
            g5.s_2.m("MediaStoreAccessHelper", "getAllSongs> IllegalStateException caught!");
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * selection takes no arguments, so any values must already be in the string. Returns null on
     * failure.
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
            g5.s_2.m("MediaStoreAccessHelper", "getAllSongsInGenre> IllegalStateException caught!");
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Rows come back in ascending track order; null on failure.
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
            g5.s_2.m("MediaStoreAccessHelper", "getAllSongsWithSelection> IllegalStateException caught!");
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Playlists ordered by name; null on failure, otherwise the caller closes the cursor.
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
            g5.s_2.m("MediaStoreAccessHelper", "getAllUniquePlaylists> IllegalStateException caught!");
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * theme, when given, is attached to a k.c_2 built around ctxToCheck before the first attempt.
     */
    public static Drawable loadDrawable(Context whichContext, Context ctxToCheck, int resourceId, Resources.Theme theme) {
        try {
            if (glideAvailable) {
                Context themedContext = ctxToCheck;
                if (theme != null) {
                    k.c_2 themedContext2 = new k.c_2(ctxToCheck);
                    themedContext2.b = theme;
                    themedContext = themedContext2;
                }
                return com.bumptech.glide.f.n(themedContext, resourceId);
            }
        } catch (NoClassDefFoundError ignored) {
            // The library class is absent at runtime; the volatile flag stays false, so every
            // later call in any thread goes straight to the fallback below.
            glideAvailable = false;
        } catch (IllegalStateException e) {
            // Same package: the exception is propagated; another package: loaded through E.a_2.b
            // instead.
            if (whichContext.getPackageName().equals(ctxToCheck.getPackageName())) {
                throw e;
            }
            return E.a_2.b(ctxToCheck, resourceId);
        } catch (Resources.NotFoundException ignored) {
        }
        // Reached when the first path is off or threw NoClassDefFoundError or NotFoundException.
        if (theme == null) {
            theme = ctxToCheck.getTheme();
        }
        Resources resources = ctxToCheck.getResources();
        ThreadLocal threadLocal = p_2.a;
        return F.j_2.a(resources, resourceId, theme);
    }

    /**
     * Cached per playlist id in the observer's map, empty lists included. A hit returns the stored
     * list itself, so a caller's changes show up for later callers.
     */
    public static List getPlaylistTracks(long playlistId) {
        HashMap hashMap = PlaybackManager.getInstance().mPlaylistObserver.playlistTracksCache;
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
            // Stored only after the cursor is read, so a failed query returns null, caches
            // nothing, and the next call retries.
            hashMap.put(Long.valueOf(playlistId), tracks);
            arrayList = tracks;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            g5.s_2.m("MediaStoreAccessHelper", "getListOfTracksInAPlaylist> IllegalStateException caught!");
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * The cache is keyed by albumId alone: once an album is cached, any artistId returns that
     * track. Misses and failures return -1 and are not cached.
     */
    public static long getTrackIdByAlbumAndArtist(long albumId, long artistId) {
        HashMap hashMap = PlaybackManager.getInstance().mPlaylistObserver.trackIdCache;
        if (hashMap.containsKey(Long.valueOf(albumId))) {
            Long cachedId = (Long) hashMap.get(Long.valueOf(albumId));
            return cachedId != null ? cachedId.longValue() : -1L;
        }
        ContentResolver contentResolver = Common.appContext.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Album 12 and artist 7 give "album_id==12 AND artist_id==7", then " AND is_music!= 0" is
        // appended.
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
            g5.s_2.m("MediaStoreAccessHelper", "getTrackIdBasedOnAlbumAndArtist> IllegalStateException caught!");
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * Inserts, at index 0 of the caller's list, a filler animator as long as the longest
     * delay-plus-duration. Animators of 300 ms with a 100 ms delay and 350 ms with none give 400
     * ms; an empty list gives 0 ms.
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

    public static final void setViewTagData(View view, z0.d_2 viewTagData) {
        // A keyed tag needs an application resource id as key; a plain integer makes setTag throw.
        view.setTag(2131297251, viewTagData);
    }

    /**
     * No-op hooks by default; subclasses override only what they need.
     */
    public void attachContext(Context context, com.bumptech.glide.g_2 glideUrl) {
    }

    public abstract InputFilter[] filterInputs(InputFilter[] oldFilters);

    public void reset() {
    }

    public void onRelease() {
    }

    public abstract void setEnabledState(boolean enabled);

    public abstract void setVisibleState(boolean layout);

    public static int getResourceIdFromAttr(Context context, int id) {
        // Reads the attribute from the Animation_Activity style rather than the context's theme;
        // -1 means that style does not set it.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{id});
        int resourceId = obtainStyledAttributes.getResourceId(0, -1);
        // The array is recycled before returning, so the id must be read first.
        obtainStyledAttributes.recycle();
        return resourceId;
    }
}
