/*
 * Application subclass that prepares the app process at startup and holds process-wide state in
 * public fields, with the static appContext pointing at the running instance. onCreate runs a
 * fixed sequence: it sets the context and preferences, wiping them when Google Play services are
 * missing and no terms agreement is stored. It then builds the shared Gson instance and restores
 * the play queue and track lists from saved JSON. After that it sets up sign-in and Firebase, the
 * Bluetooth, USB, BLE and audio-device managers, the cached device list, text-to-speech and a
 * crash handler. The other instance methods read and write one preferences file, storing objects
 * such as cached devices, the play queue and resume counters as Gson JSON strings. Methods that
 * use the preferences, gson or appContext fields work only after onCreate has run.
 */
package com.fennolor.apps.superxfiplayer.utils;

import sxfi.device.BleConnectionManager;
import sxfi.device.BluetoothManager2;
import sxfi.device.DeviceListener;
import sxfi.device.DeviceManager;
import sxfi.device.LeAudioConnectionManager;
import sxfi.device.LeAudioDeviceCallback;
import sxfi.device.SXFIDeviceManager;

import com.google.firebase.FirebaseApp;

import app.login.TaskRunner;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import app.dallevo.DalleVoManager;
import app.dallevo.RetryCounter;

import app.device.ProductConfig;

import app.playback.PlayQueue;
import app.playback.Track;

import app.bluetooth.BluetoothProfileHolder;
import app.bluetooth.ServiceUuidFilter;

import sxfi.device.ManagerHolder;
import app.usb.UsbDeviceManager;

import app.enums.EnumMappings;

import app.util2.MiscUtils;

import app.detection.RecognizerManager;

import app.equalizer.EqPresets;

import com.fennolor.apps.superxfiplayer.firebase.AdsManager;

import com.fennolor.sxfireadyhostsdk.SXFIProductMapping;
import com.fennolor.sxfireadyhostsdk.SXFITrack;
import com.fennolor.sxfireadyhostsdk.enums.SXFILaunchPage;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class Common extends Application {

    /**
     * Lazily creates the analytics instance and caches it in the static field. It returns null
     * whenever Google Play services are unavailable, even if an instance was cached earlier, so
     * every caller must handle null. It reads appContext, so it is usable only after onCreate.
     */
    public static FirebaseAnalytics getAnalytics() {
        if (!MiscUtils.isGooglePlayServicesAvailable(appContext)) {
            return null;
        }
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
        }
        return firebaseAnalytics;
    }

    /**
     * Logs the action, then sends a plain broadcast with no extras from the application context.
     * appContext must already have been set by onCreate, or this call fails.
     */
    public static void sendBroadcastAction(String action) {
        Logger.getInstance().log("Send Broadcast: ".concat(action));
        Intent intent = new Intent(action);
        appContext.sendBroadcast(intent);
    }

    /**
     * Appends the device to the cached JSON list only when findCachedDevicePos finds no matching
     * entry; a match is left exactly as stored, and replacing it is updateCachedDevice's job. With
     * a null device, or with a match, the editor is still applied, but it holds no changes.
     */
    public final void cacheDevice(ProductConfig device) {
        SharedPreferences prefs = getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (device != null) {
            ArrayList<ProductConfig> devices = loadCachedDevices();
            // loadCachedDevices returns null both when nothing is stored and when the stored JSON
            // fails to parse. In the second case the unreadable list is overwritten by a new list
            // holding only this device.
            if (devices == null) {
                devices = new ArrayList<>();
            }
            int devicePos = findCachedDevicePos(device, devices);
            if (devicePos == -1) {
                devices.add(device);
                String deviceStr = gson.toJson(devices);
                editor.putString("PenguinPreference_CachedSXFIMyDevices", deviceStr);
            }
        }
        editor.apply();
    }

    public final void clearPreferences() {
        // Clears the in-memory coach-mark flag first. The removals below then delete the intro,
        // coach-mark and prefill-user keys from the file.
        setNowPlayingCoachMark(false);

        SharedPreferences prefs = getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("PenguinPreference_Wizard_IsAppIntroShown");
        editor.remove("PenguinPreference_CachedServerShowNowPlayingCoachMark");
        editor.remove("PenguinPreference_CachedPrefillUserId");
        editor.apply();

        // Drop the last used effect and the first custom effect slot
        Context context = appContext;
        // Other code that synchronizes on EqPresets.class cannot run between these
        // reads and removals.
        synchronized (EqPresets.class) {
            SharedPreferences effectPrefs = context.getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor effectEditor = effectPrefs.edit();
            // Band gains are stored as one key per band, so the stored length decides how many
            // keys to remove. The float is truncated to int and capped at 10: a stored 12.0
            // removes bands 0 to 9, and 6.0 removes bands 0 to 5.
            boolean hasLastUsedEffect = effectPrefs.contains("LASTUSED_EFFECT_GRAPHEQNAME");
            int customBandCount = 10;
            if (hasLastUsedEffect) {
                int lastUsedBandCount = (int) effectPrefs.getFloat("LASTUSED_EFFECT_GRAPHEQGAINS_LENGTH", 10.0F);
                if (lastUsedBandCount > 10) {
                    lastUsedBandCount = 10;
                }
                // A zero or negative length removes no band keys. The name, bass, treble and
                // timestamp keys below are still removed.
                if (lastUsedBandCount > 0) {
                    for (int band = 0; band < lastUsedBandCount; band++) {
                        effectEditor.remove("LASTUSED_EFFECT_GRAPHEQGAINS_VALUE_BAND_" + band);
                    }
                }
                effectEditor.remove("LASTUSED_EFFECT_GRAPHEQNAME");
                effectEditor.remove("LASTUSED_EFFECT_BASSGAIN");
                effectEditor.remove("LASTUSED_EFFECT_TREBLEGAIN");
                effectEditor.remove("LASTUSED_EFFECT_LASTUPDATED");
            }
            // For custom slot 0 a stored length above 10 is ignored and the default of 10 is kept,
            // so 14.0 gives 10 and 7.0 gives 7. A missing key reads as 10.0 and removes ten band
            // keys.
            int storedBandCount = (int) effectPrefs.getFloat("CUSTOM_EFFECT_GRAPHEQGAINS_LENGTH_" + 0, 10.0F);
            if (storedBandCount <= 10) {
                customBandCount = storedBandCount;
            }
            if (customBandCount > 0) {
                for (int band = 0; band < customBandCount; band++) {
                    effectEditor.remove("CUSTOM_EFFECT_GRAPHEQGAINS_VALUE_0_BAND_" + band);
                }
            }
            effectEditor.remove("CUSTOM_EFFECT_GRAPHEQNAME_" + 0);
            effectEditor.remove("CUSTOM_EFFECT_BASSGAIN_" + 0);
            effectEditor.remove("CUSTOM_EFFECT_TREBLEGAIN_" + 0);
            effectEditor.remove("CUSTOM_EFFECT_LASTUPDATED_" + 0);
            // A single apply commits every removal of both effect groups together, while the
            // EqPresets lock is still held.
            effectEditor.apply();
        }
    }

    public final void clearAsyncModePrompt(String deviceUID) {
        // The key is the prompt prefix with the device UID appended directly, with no separator.
        // This uses the preferences field, so it needs onCreate to have run.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("PenguinPreference_CachedChangeAsyncModeShowPrompt" + deviceUID, false);
        editor.apply();
    }

    public final void cacheResumeObject(String deviceUID, RetryCounter counter) {
        SharedPreferences prefs = getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The counter is stored as JSON under a key specific to each device. A null counter
        // deletes that device's saved entry instead of writing anything.
        if (counter != null) {
            String counterStr = gson.toJson(counter);
            editor.putString("PenguinPreference_CachedCtDeviceFileResumeObj_" + deviceUID, counterStr);
        } else {
            editor.remove("PenguinPreference_CachedCtDeviceFileResumeObj_" + deviceUID);
        }
        editor.apply();
    }

    public final void setDebugLogMode(boolean debugLogMode) {
        SharedPreferences prefs = getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PenguinPreference_CachedDebugLogMode", debugLogMode);
        editor.apply();
        // Besides persisting the flag, this updates the static copy, so code in the running
        // process sees the change without re-reading preferences. onCreate reloads the static from
        // the stored value at the next start.
        Common.debugLogMode = debugLogMode;
    }

    public final void setFwDebugMode(boolean fwDebugMode) {
        SharedPreferences prefs = getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PenguinPreference_CachedFWDebugMode", fwDebugMode);
        editor.apply();
        // Same pattern as setDebugLogMode: the stored value and the static copy are kept equal.
        // onCreate restores the static copy from preferences.
        Common.fwDebugMode = fwDebugMode;
    }

    public final void markLocationPermDenied() {
        SharedPreferences.Editor editor = preferences.edit();
        // Sets a sticky flag. Nothing in this class writes it back to false; only the full
        // preferences wipe in onCreate removes it.
        editor.putBoolean("PenguinPreference_CachedLocationPermDeniedDontAskAgain", true);
        editor.apply();
    }

    public final void savePrefillUserId(String userId) {
        SharedPreferences.Editor editor = preferences.edit();
        // Written through the preferences field. clearPreferences removes this same key.
        editor.putString("PenguinPreference_CachedPrefillUserId", userId);
        editor.apply();
    }

    /**
     * Replaces the matching cached entry in place and keeps its position in the list. A null
     * device deletes the whole cached list. When no list can be loaded, it falls back to
     * cacheDevice, which appends. When a list exists but has no match, nothing is written, so an
     * unknown device is never added by this path.
     */
    public final void updateCachedDevice(ProductConfig device) {
        SharedPreferences prefs = getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (device != null) {
            ArrayList<ProductConfig> devices = loadCachedDevices();
            if (devices != null) {
                int devicePos = findCachedDevicePos(device, devices);
                if (devicePos > -1) {
                    devices.set(devicePos, device);
                    String deviceStr = gson.toJson(devices);
                    editor.putString("PenguinPreference_CachedSXFIMyDevices", deviceStr);
                }
            } else {
                // cacheDevice opens and applies its own editor. The editor in this method then
                // applies with nothing pending.
                cacheDevice(device);
            }
        } else {
            editor.remove("PenguinPreference_CachedSXFIMyDevices");
        }
        editor.apply();
    }

    public final void setFwDebugVersion(String fwDebugVersion) {
        SharedPreferences prefs = getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PenguinPreference_CachedTargetQueryFWDebugVersion", fwDebugVersion);
        editor.apply();
    }

    public final void setHpeqDeviceName(String hpeqDeviceName) {
        SharedPreferences prefs = getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PenguinPreference_HPEQ_SelectedDeviceName", hpeqDeviceName);
        editor.apply();
    }

    public final void savePlayQueue(ArrayList<Track> playQueue) {
        SharedPreferences prefs = getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The whole list is serialized with Gson under a single key. onCreate parses it back into
        // playerState.playQueue at the next start.
        String playQueueStr = gson.toJson(playQueue);
        editor.putString("PenguinPreference_PlayQueue", playQueueStr);
        editor.apply();
    }

    /**
     * Returns null when the key is absent or when parsing throws any exception; callers treat null
     * as "no cached devices". Gson builds an ArrayList when asked for a List type, which is why
     * the cast holds.
     */
    public final ArrayList<ProductConfig> loadCachedDevices() {
        ArrayList<ProductConfig> devices = null;
        String devicesStr = preferences.getString("PenguinPreference_CachedSXFIMyDevices", null);
        if (devicesStr != null) {
            try {
                Type type = new TypeToken<List<ProductConfig>>(){}.getType();
                devices = (ArrayList<ProductConfig>) gson.fromJson(devicesStr, type);
            } catch (JsonIOException e) {
                Logger.error("Common", "failed to load cached sxfi my devices" + " list!");
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                Logger.error("Common", "failed to parse cached sxfi my devices" + " list!");
                e.printStackTrace();
            } catch (Exception e) {
                Logger.error("Common", "failed to retrieve cached sxfi my devices" + " list as exception is caught!");
                e.printStackTrace();
            }
        }
        return devices;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Assigned first because the static helpers and later steps in this method reach the
        // context through appContext.
        appContext = getApplicationContext();

        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker();
        // Both counters start at zero before the tracker is registered, so it counts only
        // activities created and started from this point on.
        tracker.startedActivityCount = 0;
        tracker.createdActivityCount = 0;
        registerActivityLifecycleCallbacks(tracker);

        GsonBuilder jsonBuilder;
        PlayQueue queue;

        preferences = getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
        // Without Play services and with no stored terms agreement, both this file and the
        // library's package-scoped preferences file are emptied. Every read below then sees its
        // default value.
        if (!MiscUtils.isGooglePlayServicesAvailable(appContext) && !preferences.getBoolean("PenguinPreference_AppServiceTnCAndPrivacyPolicyAgreed", false)) {
            preferences.edit().clear().apply();
            SharedPreferences libSxfiPrefs = getSharedPreferences("LibSXFIPreferencesFile_" + getPackageName(), Context.MODE_PRIVATE);
            libSxfiPrefs.edit().clear().apply();
        }

        jsonBuilder = new GsonBuilder();
        // Created before any JSON is read, because the play-queue restore and loadCachedDevices
        // below both depend on gson.
        gson = jsonBuilder.create();

        queue = new PlayQueue(this);
        // Every map and list is set to an empty instance, so the restore code below can call clear
        // and addAll without null checks.
        queue.trackIdsByAlbum = new HashMap<>();
        queue.albumIdsByTrack = new HashMap<>();
        queue.artistIdsByTrack = new HashMap<>();
        queue.albumTrackIds = new HashMap<>();
        queue.artistTrackIds = new HashMap<>();
        queue.playlistTrackIds = new HashMap<>();
        queue.searchTrackIds = new HashMap<>();
        queue.allTracks = new ArrayList<>();
        queue.albumTracks = new ArrayList<>();
        queue.artistTracks = new ArrayList<>();
        queue.genreTracks = new ArrayList<>();
        queue.searchResultTracks = new ArrayList<>();
        queue.playlistTracks = new ArrayList<>();
        queue.playQueue = new ArrayList<>();
        queue.queueTracks = new ArrayList<>();
        queue.albums = new ArrayList<>();
        queue.artists = new ArrayList<>();
        queue.albumsSorted = new ArrayList<>();
        queue.artistsSorted = new ArrayList<>();
        queue.selectedTracks = new ArrayList<>();
        queue.sourceMode = 100;
        queue.currentPosition = 0;
        queue.shuffleEnabled = false;
        queue.repeatMode = 1;
        queue.repeatEnabled = false;
        queue.common = this;
        if (preferences != null) {
            // The saved play mode, loop state and shuffle flag override the defaults just set. The
            // default repeatMode of 1 is replaced by the parsed loop state, which falls back to
            // parsing "DISABLE" when nothing is saved.
            queue.playMode = preferences.getInt("PenguinPreference_PlayQueue_PlayMode", 1);
            queue.repeatMode = EnumMappings.parseLoopState(preferences.getString("PenguinPreference_Loop_State", "DISABLE"));
            queue.shuffleEnabled = preferences.getBoolean("PenguinPreference_Shuffle", false);
        }
        playerState = queue;
        // Only the in-memory coach-mark flag is loaded here; setNowPlayingCoachMark keeps it and
        // the stored key in step afterwards.
        nowPlayingCoachMarkShown = preferences.getBoolean("PenguinPreference_CachedServerShowNowPlayingCoachMark", false);

        debugLogMode = preferences.getBoolean("PenguinPreference_CachedDebugLogMode", false);
        fwDebugMode = preferences.getBoolean("PenguinPreference_CachedFWDebugMode", false);

        boolean isBundleSongsCopied = preferences.getBoolean("PenguinPreference_BundleSongs_IsCopiedBefore", false);
        // Bundled songs are copied from assets only while this flag is unset. The flag is set
        // after the loop even when listing or some copies fail, so those files are not tried again
        // on later starts.
        if (!isBundleSongsCopied) {
            AssetManager assetManager = appContext.getAssets();
            String[] assetFiles = null;

            try {
                assetFiles = assetManager.list("bundled_songs");
            } catch (IOException ioException) {
                Logger.error("Common", "copyBundledSongsToPhoneStorage> failed to list asset files");
            }
            if (assetFiles != null) {
                for (String assetFile : assetFiles) {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = assetManager.open("bundled_songs" + File.separator + assetFile);
                        File targetFile = null;
                        // The first external media directory that exists is the target. If none
                        // exists, the file is logged and skipped.
                        for (File mediaDir : appContext.getExternalMediaDirs()) {
                            if (mediaDir != null && mediaDir.isDirectory()) {
                                targetFile = new File(mediaDir, assetFile);
                                break;
                            }
                        }
                        if (targetFile != null) {
                            // An existing file is never overwritten. The continue still runs the
                            // finally block, so the opened asset stream is closed.
                            if (!targetFile.exists()) {
                                out = new FileOutputStream(targetFile);
                            } else {
                                continue;
                            }
                        } else {
                            Logger.error("Common", "copyBundledSongsToPhoneStorage> unable to get the app media directory");
                            continue;
                        }

                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // asset.
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }

                        // The scan broadcast asks the system media scanner to index the newly
                        // written file.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(targetFile));
                        appContext.sendBroadcast(intent);
                    } catch (IOException e) {
                        Logger.error("Common", "copyBundledSongsToPhoneStorage> failed to copy asset file: " + assetFile);
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            SharedPreferences.Editor editor = getSharedPreferences("PenguinPreferencesFile",
                    Context.MODE_PRIVATE).edit();
            editor.putBoolean("PenguinPreference_BundleSongs_IsCopiedBefore", true);
            editor.apply();
        }
        String[] audioPaths = null;
        try {
            File sdCardRoot = Environment.getExternalStorageDirectory();
            // Collects the regular files from two fixed folders under the external storage root,
            // so they can be handed to one media scan call.
            String phonePath1 = sdCardRoot.getAbsolutePath() + File.separator + audiosPath;
            String phonePath2 = sdCardRoot.getAbsolutePath() + File.separator + songPath;
            File audioDir1 = new File(phonePath1);
            File[] audioFiles1 = audioDir1.listFiles();
            int len1 = audioFiles1 != null ? audioFiles1.length : 0;
            File audioDir2 = new File(phonePath2);
            File[] audioFiles2 = audioDir2.listFiles();
            int len2 = audioFiles2 != null ? audioFiles2.length : 0;
            int itemNumber = len1 + len2;
            if (itemNumber > 0) {
                // The array is sized for every directory entry, but subdirectories are skipped, so
                // copyOf trims it to the i slots actually filled. For example, 3 entries in the
                // first folder, one of them a folder, plus 2 files in the second give a 5-slot
                // array trimmed to 4.
                audioPaths = new String[itemNumber];
                int i = 0;
                if (audioFiles1 != null) {
                    for (File f : audioFiles1) {
                        if (f.isFile()) {
                            audioPaths[i++] = f.getAbsolutePath();
                        }
                    }
                }
                if (audioFiles2 != null) {
                    for (File f : audioFiles2) {
                        if (f.isFile()) {
                            audioPaths[i++] = f.getAbsolutePath();
                        }
                    }
                }
                audioPaths = Arrays.copyOf(audioPaths, i);
            }
        } catch (Exception e) {
            // Any exception drops the whole scan; a partly filled path list is never passed on.
            e.printStackTrace();
            audioPaths = null;
        }
        if (audioPaths != null) {
            try {
                MediaScannerConnection.scanFile(getApplicationContext(), audioPaths, null, new NoOpMediaScanListener());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (preferences != null) {
            // Each saved list is parsed in its own try, so one corrupt entry does not stop the
            // others. A missing key defaults to "", which Gson parses to null. A null or empty
            // result leaves the matching in-memory list untouched.
            Type type = new TypeToken<List<Track>>(){}.getType();
            String playQueueStr = preferences.getString("PenguinPreference_PlayQueue", "");
            try {
                List<Track> tracks = (List<Track>) gson.fromJson(playQueueStr, type);
                if (tracks != null && !tracks.isEmpty()) {
                    // The contents are replaced while the existing list object stays in place.
                    playerState.playQueue.clear();
                    for (int i = 0; i < tracks.size(); i++) {
                        Track track = tracks.get(i);
                        playerState.playQueue.add(track);
                    }
                    // The saved position is restored only when a saved queue was restored, and
                    // only after its tracks have been added.
                    int currentPos = preferences.getInt("PenguinPreference_PlayQueue_CurrentPosition", 0);
                    playerState.setCurrentPosition(currentPos);
                }
            } catch (JsonIOException e) {
                Logger.error("Common", "failed to load cached playqueue!");
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                Logger.error("Common", "failed to parse cached playqueue!");
                e.printStackTrace();
            }
            try {
                String albumTracksStr = preferences.getString("PenguinPreference_PlayQueue_AlbumTracks", "");
                List<Track> tracks = (List<Track>) gson.fromJson(albumTracksStr, type);
                if (tracks != null && !tracks.isEmpty()) {
                    // Album tracks go through setAlbumTracks; the other lists below are filled
                    // directly with clear and addAll.
                    playerState.setAlbumTracks(tracks);
                }
            } catch (JsonIOException e) {
                Logger.error("Common", "failed to load cached playqueue album track list!");
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                Logger.error("Common", "failed to parse cached playqueue album track list!");
                e.printStackTrace();
            }
            try {
                String artistTracksStr = preferences.getString("PenguinPreference_PlayQueue_ArtistTracks", "");
                List<Track> tracks = (List<Track>) gson.fromJson(artistTracksStr, type);
                if (tracks != null && !tracks.isEmpty()) {
                    playerState.artistTracks.clear();
                    playerState.artistTracks.addAll(tracks);
                }
            } catch (JsonIOException e) {
                Logger.error("Common", "failed to load cached playqueue artist track list!");
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                Logger.error("Common", "failed to parse cached playqueue artist track list!");
                e.printStackTrace();
            }
            try {
                String genreTracksStr = preferences.getString("PenguinPreference_PlayQueue_GenreTracks", "");
                List<Track> tracks = (List<Track>) gson.fromJson(genreTracksStr, type);
                if (tracks != null && !tracks.isEmpty()) {
                    playerState.genreTracks.clear();
                    playerState.genreTracks.addAll(tracks);
                }
            } catch (JsonIOException e) {
                Logger.error("Common", "failed to load cached playqueue genre track list!");
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                Logger.error("Common", "failed to parse cached playqueue genre track list!");
                e.printStackTrace();
            }
            try {
                String searchResultTracksStr = preferences.getString("PenguinPreference_PlayQueue_SearchResultTracks", "");
                List<Track> tracks = (List<Track>) gson.fromJson(searchResultTracksStr, type);
                if (tracks != null && !tracks.isEmpty()) {
                    playerState.searchResultTracks.clear();
                    playerState.searchResultTracks.addAll(tracks);
                }
            } catch (JsonIOException e) {
                Logger.error("Common", "failed to load cached playqueue search result track list!");
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                Logger.error("Common", "failed to parse cached playqueue search result track list!");
                e.printStackTrace();
            }
            try {
                String playlistTracksStr = preferences.getString("PenguinPreference_PlayQueue_PlaylistTracks", "");
                List<Track> tracks = (List<Track>) gson.fromJson(playlistTracksStr, type);
                if (tracks != null && !tracks.isEmpty()) {
                    playerState.playlistTracks.clear();
                    playerState.playlistTracks.addAll(tracks);
                }
            } catch (JsonIOException e) {
                Logger.error("Common", "failed to load cached playqueue playlist track list!");
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                Logger.error("Common", "failed to parse cached playqueue playlist track list!");
                e.printStackTrace();
            }
        }

        // Sign-in options: default sign-in with an id token for the server client id
        // The server client id comes from a string resource; an id token and the email are
        // requested on top of the default sign-in.
        String serverClientId = getString(2131886395);
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build();
        // The sign-in client is built even without Play services; only the Firebase block below
        // depends on that check.
        applicationLevelClient = GoogleSignIn.getClient(appContext, signInOptions);

        if (MiscUtils.isGooglePlayServicesAvailable(appContext)) {
            // initializeApp returns null when no default options are found. That case is only
            // logged, and startup continues.
            if (FirebaseApp.initializeApp(this) == null) {
                Log.w("FirebaseApp",
                        "Default FirebaseApp failed to initialize because no default options were found. This usually means that com.google.gms:google-services was not applied to your gradle project.");
            }

            AdsManager manager = AdsManager.getInstance();
            manager.getClass();
            try {
                // Test topics are unsubscribed and production topics subscribed.
                for (String testTopic : testPushTopics) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(testTopic);
                }
                for (String productionTopic : productionPushTopics) {
                    FirebaseMessaging.getInstance().subscribeToTopic(productionTopic);
                }
            } catch (IllegalStateException e) {
                // An IllegalStateException from the messaging calls only stops the remaining topic
                // changes. Startup continues with the device setup below.
                e.printStackTrace();
            }
        } else {
            Logger.error("Common", "google play services not available, continue without firebase features");
        }

        DeviceManager deviceManager;
        BluetoothManager2 btManager;
        LeAudioConnectionManager usbManager;

        deviceManager = DeviceManager.getInstance();
        deviceManager.getClass();
        Context context = appContext;

        btManager = BluetoothManager2.getInstance();
        btManager.getClass();
        Logger.debug("BTConnectionManager", "setupBTConnectionManager>");
        // The Bluetooth transport is created once and reused if it already exists. Its device map
        // is cleared so re-enumeration starts from an empty set.
        if (btManager.transport == null) {
            btManager.transport = new BluetoothProfileHolder(appContext);
        }
        btManager.devices.clear();
        btManager.transport.setOwner(BluetoothManager2.instance);
        BluetoothProfileHolder btTransport = btManager.transport;
        BluetoothManager2 btOwner = BluetoothManager2.instance;
        DeviceListener btCallback = btManager.proxyListener;
        btTransport.setCallbackTarget(btOwner);
        // The proxy listener's filter is added only when it has none, under the map's lock, so a
        // repeated setup keeps the first filter.
        synchronized (btTransport.filters) {
            if (btTransport.filters.get(btCallback) == null) {
                btTransport.filters.put(btCallback, new ServiceUuidFilter(null));
            }
        }
        // Enumeration runs only after the owner, callback target and filter are in place. The
        // device-state callback is registered right after it.
        btManager.reEnumerateDevices();
        BluetoothManager2.getInstance().registerDeviceListener(deviceManager.stateCallback);

        usbManager = LeAudioConnectionManager.getInstance();
        usbManager.getClass();
        Logger.debug("UsbConnectionManager", "setupUsbConnectionManager>");
        Logger.getInstance().log("setupUsbConnectionManager>");
        // The USB setup follows the Bluetooth pattern: the transport is created once, the
        // connected-device map is cleared and the owner is set.
        if (usbManager.usbOwner == null) {
            usbManager.usbOwner = new UsbDeviceManager(appContext);
        }
        ((ConcurrentHashMap<?, ?>) usbManager.connectedDevices).clear();
        ((UsbDeviceManager) usbManager.usbOwner).setOwner(LeAudioConnectionManager.instance);
        UsbDeviceManager usbTransport = (UsbDeviceManager) usbManager.usbOwner;
        LeAudioConnectionManager usbOwnerInstance = LeAudioConnectionManager.instance;
        DeviceListener usbCallback = (DeviceListener) usbManager.eventCallback;
        usbTransport.setOwner(usbOwnerInstance);
        // The callback is put into the listener map only if absent, under the map's lock.
        synchronized (usbTransport.listeners) {
            if (usbTransport.listeners.get(usbCallback) == null) {
                usbTransport.listeners.put(usbCallback, usbOwnerInstance);
            }
        }

        Logger.getInstance().log("setupUsbConnectionManager> enumDevices");
        UsbDeviceManager enumTransport = (UsbDeviceManager) usbManager.usbOwner;
        LeAudioConnectionManager enumOwner = LeAudioConnectionManager.instance;
        DeviceListener enumCallback = (DeviceListener) usbManager.eventCallback;
        enumTransport.setOwner(enumOwner);
        // Enumeration runs on a new thread, so onCreate does not wait for it to finish.
        new Thread(new TaskRunner(enumTransport, 14, enumCallback)).start();

        LeAudioConnectionManager usbListenerHost = LeAudioConnectionManager.getInstance();
        ManagerHolder usbListener = deviceManager.connectionObserver;
        // The observer is added at most once. A second registration only logs an error and leaves
        // the list unchanged.
        synchronized (usbListenerHost.listeners) {
            if (!usbListenerHost.listeners.contains(usbListener)) {
                usbListenerHost.listeners.add(usbListener);
            } else {
                Logger.error("UsbConnectionManager", "registerUsbDeviceListener> client is already registered before.");
            }
        }

        BleConnectionManager.getInstance().setupManager();

        LeAudioConnectionManager audioDeviceHost = LeAudioConnectionManager.getSlaveInstance();
        audioDeviceHost.getClass();
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        // The audio device callback is registered only on API 31 and later. On those versions the
        // slave instance's usbOwner is passed as the Handler for the callbacks.
        if (Build.VERSION.SDK_INT >= 31) {
            audioManager.registerAudioDeviceCallback((LeAudioDeviceCallback) audioDeviceHost.eventCallback,
                    (Handler) audioDeviceHost.usbOwner);
        }
        LeAudioConnectionManager.getSlaveInstance().registerLeAudioConnectionListener(deviceManager.scanTask);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Registers a receiver for headset plug and unplug broadcasts only.
        context.registerReceiver(deviceManager.connectionTask, intentFilter);

        SXFIDeviceManager sxfiDeviceManager = SXFIDeviceManager.getInstance();
        sxfiDeviceManager.getClass();
        Common common = (Common) appContext;
        // The list is created only if absent. Devices loaded below are appended to whatever it
        // already holds.
        if (sxfiDeviceManager.myDevices == null) {
            sxfiDeviceManager.myDevices = new ArrayList<>();
        }
        ArrayList<ProductConfig> myDevices = common.loadCachedDevices();
        if (myDevices != null) {
            // Each cached device starts the session not ready, not active, not personalized, not
            // hidden and visible. updateCachedDevice writes these reset flags back, reloading and
            // rewriting the stored list once for each device.
            for (ProductConfig device : myDevices) {
                device.ready = false;
                device.active = false;
                device.personalized = false;
                device.hidden = false;
                device.visible = true;

                common.updateCachedDevice(device);
                // Only BLE devices not of class SXFI_HARDWARE_PLUS join the in-memory list. All
                // others stay only in the cached preferences list.
                if (device.transport == SXFIProductTransport.BLE &&
                        device.deviceClass != SXFIProductMapping.ProdDeviceClass.SXFI_HARDWARE_PLUS) {
                    sxfiDeviceManager.myDevices.add(device);
                }
            }
        }
        BluetoothManager2.getInstance().registerDeviceListener(sxfiDeviceManager.playbackDeviceListener);
        BleConnectionManager.getInstance().registerBleDeviceListener(sxfiDeviceManager.deviceStateListener);
        LeAudioConnectionManager.getSlaveInstance().registerLeAudioConnectionListener(sxfiDeviceManager.settingsCallback);

        // ttsInitListener is a field initializer, so it already exists when it is passed here.
        tts = new TextToSpeech(this, ttsInitListener);

        RecognizerManager.getInstance();
        try {
            // Deletes the stored file if present. A NullPointerException from this step is logged
            // and does not stop startup.
            File externalFilesDir = appContext.getExternalFilesDir(null);
            File headMappingFile = new File(externalFilesDir, "usremail.txt");
            if (headMappingFile.exists()) {
                headMappingFile.delete();
            }
        } catch (NullPointerException e) {
            Logger.error("MiscUtils", "deleteHeadMappingResultsInAppFolder> NullPointerException caught!");
            e.printStackTrace();
        }
        MiscUtils.deleteRecognizerResults();

        // Installed near the end of onCreate, so exceptions thrown during the earlier setup steps
        // do not reach this handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        Object guardInstance = DalleVoManager.getInstance();
        // The SDK is set up before its app config is activated; the licence file it is handed is not in this tree.
        com.fennolor.sxfireadyhostsdk.SXFIAccountMgr.getInstance().initialize(this, new byte[0]);
        SXFITrack.getInstance().activateAppConfig(this);
    }

    /**
     * Returns the index of the first cached entry matching the target, or -1. It returns -1 for a
     * null target, and it needs a non-null list, since size is called on it.
     */
    public static int findCachedDevicePos(ProductConfig targetSXFIDevice, ArrayList<ProductConfig> myCachedSXFIDevices) {
        if (targetSXFIDevice == null) {
            Logger.debug("Common", "findCachedSXFIDevicePos> targetSXFIDevice is null");
            return -1;
        }

        for (int i = 0; i < myCachedSXFIDevices.size(); i++) {
            ProductConfig dev = myCachedSXFIDevices.get(i);
            if (dev != null) {
                String address = dev.macAddress;
                String targetAddress = targetSXFIDevice.macAddress;
                String uniqueId = dev.uniqueId;
                // Entries with no uniqueId or no transport are skipped even when their address
                // would match. Entries whose transport differs from the target's are skipped too.
                if (uniqueId == null) continue;
                SXFIProductTransport transport = dev.transport;
                if (transport == null) continue;
                if (transport != targetSXFIDevice.transport) continue;
                // An address match counts for any transport, but a uniqueId match counts only for
                // BT and BLE. For example, a BT entry and a BT target with the same uniqueId
                // match. A BLE target with the same address as a BT entry does not match, because
                // the transport check fails first.
                boolean matchAddress = address != null && address.equals(targetAddress);
                boolean matchUniqueId = transport == SXFIProductTransport.BT && uniqueId.equals(targetSXFIDevice.uniqueId);
                boolean matchLEUniqueId = transport == SXFIProductTransport.BLE && uniqueId.equals(targetSXFIDevice.uniqueId);
                if (matchUniqueId || matchAddress || matchLEUniqueId) {
                    Logger.debug("Common", "findCachedSXFIDevicePos> SXFI Device match found, return position in cached list");
                    return i;
                }
            }
        }
        return -1;
    }

    public final void setNowPlayingCoachMark(boolean shouldShow) {
        // Keeps the in-memory flag and the stored key equal. onCreate reads the stored value back
        // at the next start.
        nowPlayingCoachMarkShown = shouldShow;
        SharedPreferences prefs = getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PenguinPreference_CachedServerShowNowPlayingCoachMark", shouldShow);
        editor.apply();
    }

    public final void updateEffectHandle(boolean hasGainSet, boolean hasCustomEffect) {
        // The stored acquired flag makes each broadcast go out once per change. ACQUIRE is sent
        // only when a gain is set, a custom effect exists and no handle is held; RELEASE only when
        // no gain is set and a handle is held. For example, gain set, no custom effect and a
        // handle held sends nothing.
        boolean hasEffectHandle = preferences.getBoolean("PenguinPreference_CachedSXFIEffectHandleAcquired", false);

        if (hasGainSet && hasCustomEffect && !hasEffectHandle) {
            sendBroadcastAction("com.fennolor.sxfi.handle.ACQUIRE");

            Context context = appContext;
            // The cast relies on appContext being this Application instance, which onCreate sets.
            SharedPreferences prefs = ((Common) context).getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("PenguinPreference_CachedSXFIEffectHandleAcquired", true);
            editor.apply();
        } else if (!hasGainSet && hasEffectHandle) {
            sendBroadcastAction("com.fennolor.sxfi.handle.RELEASE");

            Context context = appContext;
            SharedPreferences prefs = ((Common) context).getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("PenguinPreference_CachedSXFIEffectHandleAcquired", false);
            editor.apply();
        }
    }

    /**
     * Null until onCreate assigns the application context. Every static method here and the casts
     * to Common depend on that assignment.
     */
    public static Context appContext;

    public TextToSpeech tts;
    public boolean ttsReady;
    public static boolean debugFlag = false;
    /**
     * Loaded from preferences in onCreate and changed at runtime by setDebugLogMode; fwDebugMode
     * likewise by setFwDebugMode.
     */
    public static boolean debugLogMode;
    public static boolean fwDebugMode;
    /**
     * Cache filled by getAnalytics on its first call while Play services are available.
     */
    public static FirebaseAnalytics firebaseAnalytics;
    public GoogleSignInClient applicationLevelClient;
    /**
     * Handle to the same preferences file the other methods open by name, assigned in onCreate.
     * Methods using it fail before that assignment.
     */
    public SharedPreferences preferences;
    /**
     * Plain Gson instance built in onCreate and used for every JSON read and write in this class.
     */
    public Gson gson;
    /**
     * Built and restored from preferences in onCreate.
     */
    public PlayQueue playerState;
    public boolean nowPlayingCoachMarkShown = false;

    /**
     * Both paths are relative to the external storage root and are scanned for media in onCreate.
     */
    public static final String audiosPath = "xiami" + File.separator + "audios";
    public static final String songPath = "qqmusic" + File.separator + "song";

    /**
     * onCreate subscribes to these topics after unsubscribing from testPushTopics.
     */
    public static final String[] productionPushTopics = new String[]{
            "creativeandroid",
            "superxfiandroid",
            "sxfi_playerandroid"
    };

    public static final String[] testPushTopics = new String[]{
            "cadtestpush1android",
            "cadtestpush2android",
            "cadtestpush3android"
    };

    public static final String[] theaterNames = new String[]{
            "SXFI THEATER"};

    public boolean launchedFlag = false;
    public Boolean cachedFlag = null;
    public String prefillUserIdCache = null;
    // True while no activity of the app is started (ActivityLifecycleTracker sets it on the move to
    // background and clears it on the return).
    public boolean inBackground = false;
    public int appConfigStatus = 2;
    public ResendCodeTimer pendingDevice = null;
    public SXFILaunchPage launchPage = null;
    /**
     * Created at construction, before onCreate hands it to the TextToSpeech constructor.
     */
    public final TtsInitListener ttsInitListener = new TtsInitListener(this);
}
