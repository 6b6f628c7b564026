/*
 * Central playback controller, held as a lazily created singleton. It keeps the current track's
 * fields, drives a MediaCodecPlayer, and links it to the foreground AudioPlaybackService and the
 * SXFI processing library. When no service is set, startPlayback requests audio focus and starts
 * the service. Playing then begins in setService once the service is handed back. Track changes go
 * through prepareTrack, which points the player at a MediaStore URI and notifies the registered
 * screen callbacks; the skip methods choose positions in the shared PlayQueue. SXFI and GEQ
 * settings go either to the software processor or to a USB or BLE device, as isSXFIFromDevice
 * decides.
 */
package app.playback;

import app.audio.AudioBufferHolder;
import app.ble2.BluzDeviceBase;
import app.pelvibex.HeadProfileCommand;
import androidx.core.content.ContextCompat;
import app.device.CtDeviceWrapper2;
import app.device.ProductConfig;
import app.device.SxfiDevice;
import app.device.model.TypedWrapper;
import app.enums.EnumMappings;
import app.image.MessageFormatter;
import logging.Logger;
import app.ui.callbacks.ActivityHolder;
import app.ui.callbacks.DeviceStateListener;
import app.ui.callbacks.ScreenCallback;
import app.ui.callbacks.SxfiEventDispatcher;
import app.ui.callbacks.SxfiStateCallback;
import app.util2.MiscUtils;

import sxfi.device.BleConnectionManager;
import sxfi.device.CtDeviceCallback;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import com.fennolor.apps.superxfiplayer.activities.AboutActivity;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;
import com.fennolor.apps.superxfiplayer.services.AudioPlaybackService;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIProcess;
import com.fennolor.sxfireadyhostsdk.SXFIProductMapping;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class PlaybackManager {
    /**
     * Assigned by getInstance on first use; the static helpers below also call getInstance, so
     * calling them can build the manager and its player.
     */
    public static PlaybackManager instance;

    /**
     * Null until setService supplies it; startPlayback treats null as the cue to request focus and
     * launch the service instead of playing.
     */
    public AudioPlaybackService service;
    public String songTitle;
    public long songDuration;
    public long playbackPosition;
    public boolean dataSourceSet = false;
    /**
     * Set when startPlayback launches the service; setService starts playback on the new service
     * only when this is true.
     */
    public boolean serviceRequested = false;
    public boolean sxfiPending = false;
    /**
     * MediaStore id of the loaded track, -1 before any prepareTrack; skipToPreviousTrack compares
     * it with the queue's current track.
     */
    public long currentTrackId = -1;
    /**
     * Guards setProgressUpdates so progressRunnable is posted at most once while enabled.
     */
    public boolean progressUpdating = false;
    /**
     * Software effect state; sxfiDeviceEnabled holds the device-side state, and isSXFIEnabled
     * picks between the two.
     */
    public boolean sxfiEnabled = false;
    public boolean sxfiDeviceEnabled = false;
    /**
     * Lets setGEQGains call enableGEQ(true) once rather than on every gain change.
     */
    public boolean geqEnabled = false;
    public int pendingCount = 0;

    /**
     * Callbacks run from prepareTrack; add and remove lock on this set.
     */
    public final HashSet<ScreenCallback> playStateListeners = new HashSet<>();
    public final AudioManager audioManager;
    public final PlayQueue playlist;
    public final Handler handler;
    public final PlaybackTimerTask progressRunnable;
    /**
     * Removed from the handler whenever playback starts or the service is stopped, so a pending
     * run is cancelled then.
     */
    public final PlaybackTimerTask delayedPauseRunnable;

    public final MediaCodecPlayer mediaPlayer;
    public final DeviceStateListener sxfiSettingsListener;
    public final SxfiEventDispatcher deviceListener;
    public final AudioBufferHolder audioBufferHolder;
    public final SxfiStateCallback sxfiCallback;

    public PlaybackManager() {
        // Main looper, so every task posted through this handler runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.progressRunnable = (PlaybackTimerTask) new PlaybackTimerTask(this, 0);
        this.delayedPauseRunnable = (PlaybackTimerTask) new PlaybackTimerTask(this, 1);
        // Installed below as the player's playbackListener.
        TypedWrapper trackChangeCallback = new TypedWrapper(23, this);
        this.audioBufferHolder = new AudioBufferHolder(1);
        this.sxfiSettingsListener = new DeviceStateListener(12, this);
        this.deviceListener = new SxfiEventDispatcher(10, this);
        this.sxfiCallback = new SxfiStateCallback(1, this);
        // Registered with the SXFI process as its audio buffer listener at the end of
        // construction.
        AudioBufferListener audioBufferWriter = new AudioBufferListener();
        Logger.info("PlaybackManager", "init PlaybackManager>");
        // Common.appContext must already be set and must be the Common application object, because
        // it is cast below to read playerState.
        this.audioManager = (AudioManager) Common.appContext.getSystemService(Context.AUDIO_SERVICE);
        this.mediaPlayer = new MediaCodecPlayer();
        this.mediaPlayer.playbackListener = trackChangeCallback;
        // The queue belongs to the application object, so a queue already filled there is picked
        // up by this manager.
        PlayQueue pl = ((Common) Common.appContext).playerState;
        this.playlist = pl;
        // Loads the track at the saved position so the player has a source before the first play;
        // with an empty queue dataSourceSet stays false.
        if (!pl.playQueue.isEmpty()) {
            Track track = pl.playQueue.get(pl.currentPosition);
            prepareTrack(track.id, track.duration, track.title);
        }
        // A third PlaybackTimerTask, built with argument 2, runs once 200 ms after construction.
        handler.postDelayed(new PlaybackTimerTask(this, 2), 200L);
        SXFIProcess.getInstance().registerSXFIAudioBufferListener(audioBufferWriter);
    }

    public static PlaybackManager getInstance() {
        if (instance == null)
            instance = new PlaybackManager();
        return instance;
    }

    /**
     * True only when an active device exists, is hardware-plus over Bluetooth, and the player is
     * currently playing.
     */
    public static boolean isSXFIOverBluetooth() {
        SxfiDevice activeDevice = DeviceManager.getInstance().activeDevice;
        if (activeDevice != null
                && DeviceManager.getInstance().isSxfiHardwarePlus(activeDevice.upCaseName, activeDevice.uniqueId, SXFIProductTransport.BT)
                && getInstance().isPlaying())
            return true;
        return false;
    }

    /**
     * Decides whether effects are handled by the connected device instead of the software
     * processor: a hardware-plus device qualifies outright; otherwise the device needs a product
     * mapping plus USB or a qualifying Bluetooth transport.
     */
    public static boolean isSXFIFromDevice() {
        SxfiDevice activeDevice = DeviceManager.getInstance().activeDevice;
        if (activeDevice != null) {
            boolean isUSB = activeDevice.transport == SXFIProductTransport.USB;
            boolean isBT = activeDevice.transport == SXFIProductTransport.BT;
            if (isBT) {
                // a BT device counts unless it is a known classic-BT-only product
                SXFIProductMapping pm = activeDevice.getProductMapping();
                // Example: a mapping with classic BT support and no BLE support gives false; a
                // null name, a null mapping, or BLE support gives true.
                isBT = activeDevice.upCaseName == null
                        || pm == null
                        || !pm.isTransportClassicBTSupported()
                        || pm.isTransportBLESupported();
            }
            // The mapping is checked again here, so a USB device without a mapping counts only if
            // it is hardware-plus.
            return activeDevice.isHardwarePlus()
                    || (activeDevice.getProductMapping() != null && (isUSB || isBT));
        }
        return false;
    }

    /**
     * Enabling twice posts only once; disabling always removes the task and clears the flag.
     */
    public final void setProgressUpdates(boolean enable) {
        if (enable) {
            if (!progressUpdating) {
                handler.post(progressRunnable);
                progressUpdating = true;
            }
        } else {
            handler.removeCallbacks(progressRunnable);
            progressUpdating = false;
        }
    }

    /** @noinspection UnusedReturnValue*/
    public final boolean startPlayback() {
        // If the SXFI hardware-plus device has activeEvent 2, nothing is started and false is
        // returned; the listening activities blink their snackbar instead.
        Logger.info("PlaybackManager", "startPlayback", true);
        boolean result = false;

        CtDeviceWrapper2 activeHpDevice = SXFIDeviceManager.getInstance().activeDevice;
        if (activeHpDevice != null
                && activeHpDevice.isSxfiHwPlusDevice()
                && activeHpDevice.activeEvent == 2) {
            Logger.info("PlaybackManager", "startPlayback> active playback is SXFI HW Plus Class", true);
            // callback.index selects which activity class host is cast to. Unknown types are
            // ignored.
            for (ActivityHolder callback : (HashSet<ActivityHolder>) SXFIDeviceManager.getInstance().settingUpListeners) {
                switch (callback.index) {
                    case 0:
                        ((AboutActivity) callback.host).blinkSnackbar();
                        continue;
                    case 1:
                        ((MainActivity) callback.host).blinkSnackbar();
                        continue;
                    case 2:
                        ((NoDetailViewActivity) callback.host).blinkSnackbar();
                        continue;
                    case 3:
                        ((NowPlayingActivity) callback.host).blinkSnackbar();
                        continue;
                    case 4:
                        ((TopDetailViewActivity) callback.host).blinkSnackbar();
                        continue;
                    default:
                        continue;
                }
            }
        } else {
            // No service yet: a true result only means focus was granted and the service was
            // requested. The audio itself starts later in setService, because serviceRequested is
            // now true.
            if (service == null) {
                int focusGranted = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                result = (focusGranted == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
                if (result) {
                    Intent it = new Intent(Common.appContext, AudioPlaybackService.class);
                    ContextCompat.startForegroundService(Common.appContext, it);
                    serviceRequested = true;
                } else {
                    Logger.info("PlaybackManager", "unable to get audio focus so we will not start the foreground service");
                    // String resource referenced by raw id, shown with long duration.
                    Toast.makeText(Common.appContext, 2131886363, 1).show();
                }
                return result;
            }
            // The player plays, the effect handle is refreshed with the software state, and a
            // pending delayed pause is cancelled, all only if the service agrees to start.
            if (service.startPlayback()) {
                mediaPlayer.play();
                ((Common) Common.appContext).updateEffectHandle(true, sxfiEnabled);
                handler.removeCallbacks(delayedPauseRunnable);
                result = true;
            }
        }
        return result;
    }

    /**
     * A non-null service starts playing immediately only when startPlayback requested it; passing
     * null just clears the reference.
     */
    public final void setService(AudioPlaybackService audioPlaybackService) {
        Logger.info("PlaybackManager", "setService>", true);
        service = audioPlaybackService;
        if (service != null && serviceRequested) {
            if (service.startPlayback()) {
                // make sure we have something in the main playlist when launching the main service
                if (!playlist.getFilteredTracks().isEmpty() && playlist.playQueue.isEmpty()) {
                    playlist.setPlayMode(PlayQueue.MODE_ALL_TRACKS);
                    playlist.setEnableShuffle(true);
                    // Depends on setPlayMode and setEnableShuffle having filled playQueue and set
                    // currentPosition. get throws if the queue is still empty.
                    Track track = playlist.playQueue.get(playlist.currentPosition);
                    prepareTrack(track.id, track.duration, track.title);
                }
                // Unlike startPlayback's bound path, the effect handle is not refreshed here.
                mediaPlayer.play();
                handler.removeCallbacks(delayedPauseRunnable);
            } else
                Logger.info("PlaybackManager", "service not started");
        }
    }

    /**
     * PlayQueue chooses the next position; -1 means there is none and nothing changes. The track
     * is loaded before currentPosition moves, so callbacks run while the old position is still
     * set.
     */
    public final void skipToNextTrack() {
        Logger.info("PlaybackManager", "skipToNextTrack", true);
        int nextPos = playlist.getNextPosition();
        if (nextPos != -1 && !playlist.playQueue.isEmpty()) {
            Track nextTrack = playlist.playQueue.get(nextPos);
            prepareTrack(nextTrack.id, nextTrack.duration, nextTrack.title);
            playlist.setCurrentPosition(nextPos);
        }
    }

    public final void skipToPreviousTrack() {
        Logger.info("PlaybackManager", "skipToPreviousTrack", true);
        // Wraps backwards to the last row at position 0. Example: a queue of 5 at position 0 gives
        // 5, then 4; at position 3 it gives 2.
        int position = playlist.currentPosition == 0 ? playlist.playQueue.size() : playlist.currentPosition;
        position--;
        // The playing song's row swiped off the queue leaves the position on the row above it
        // (ItemSwipeCallback), so that row is the previous one.
        if (!playlist.playQueue.isEmpty() && playlist.getCurrentTrack().id != currentTrackId) position = playlist.currentPosition;

        // The position can be -1 only when the queue is empty and at position 0, which the isEmpty
        // check also rejects.
        if (position != -1 && !playlist.playQueue.isEmpty()) {
            Track track = playlist.playQueue.get(position);
            prepareTrack(track.id, track.duration, track.title);
            playlist.setCurrentPosition(position);
        }
    }

    /**
     * Stops the player but keeps the service running; the noisy receiver is still unregistered.
     */
    public final void stopPlayback() {
        Logger.info("PlaybackManager", "stopPlayback>", true);
        stopPlaybackAndService(false);
    }

    /**
     * Stops the player by resetting its fields directly. Without a source only a warning is
     * logged. Otherwise the play and resume requests, seek, end-of-stream flags and track index
     * are reset, and the decode thread is interrupted and joined.
     */
    public final void stopPlaybackAndService(boolean stopService) {
        Logger.info("PlaybackManager", "stopPlayback", true);
        MediaCodecPlayer player = mediaPlayer;
        Logger.info("MediaCodecPlayer", "stop()", true);
        if (player.sourceUri == null) {
            Logger.warn("MediaCodecPlayer", "stop> setDataSource first!");
        } else {
            player.playRequested = false;
            player.resumeRequested = false;
            player.seekTimeUs = 0L;
            player.inputEos = false;
            player.outputEos = false;
            player.sampleCount = 0;
            player.trackIndex = -1;
            if (player.decodeThread != null) {
                try {
                    Logger.info("MediaCodecPlayer", "stop> waiting for the thread to die...", true);
                    player.decodeThread.interrupt();
                    // join blocks the caller until the decode thread ends; if that wait is
                    // interrupted, decodeThread is left set.
                    player.decodeThread.join();
                    player.decodeThread = null;
                } catch (InterruptedException e) {
                    Logger.warn("MediaCodecPlayer", "stop> pipeline thread failed to interrupt");
                    e.printStackTrace();
                }
            }
        }
        ((Common) Common.appContext).updateEffectHandle(false, sxfiEnabled);
        // The effect handle update and this reset happen even when the player had no source.
        playbackPosition = 0;
        if (service != null) {
            if (stopService) {
                handler.removeCallbacks(delayedPauseRunnable);
                try {
                    // Unregistering a receiver that is not registered throws
                    // IllegalArgumentException; it is caught, so a repeated stop only logs.
                    service.unregisterReceiver(service.noisyReceiver);
                } catch (IllegalArgumentException e) {
                    Logger.warn("AudioPlaybackService", "IllegalArgumentException caught! Receiver is not registered before");
                }
                service.stopSelf();
            } else {
                Logger.info("AudioPlaybackService", "pauseService>", true);
                try {
                    service.unregisterReceiver(service.noisyReceiver);
                } catch (IllegalArgumentException e) {
                    Logger.warn("AudioPlaybackService", "IllegalArgumentException caught! Receiver is not registered before");
                }
            }
        }
    }

    /**
     * Only player state 1 counts as playing.
     */
    public final boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.state == 1;
    }

    public final int getStreamVolume() {
        return this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Reports the device-side flag when the device does the processing, otherwise the software
     * flag.
     */
    public final boolean isSXFIEnabled() {
        return isSXFIFromDevice() ? sxfiDeviceEnabled : sxfiEnabled;
    }

    /**
     * Enabling is forced off when getActivePlaybackStatus returns anything other than 0 or when no
     * device is registered. The request is then routed to software or to the device.
     */
    public final void setSXFIEffect(boolean enable, boolean sendToSXFIDevice, boolean savePreference) {
        Logger.info("PlaybackManager", "enableSXFIEffect> isEnable: " + enable + " sendToSXFIDevice: " + sendToSXFIDevice);
        if (enable && DeviceManager.getInstance().getActivePlaybackStatus() != 0) {
            Logger.warn("PlaybackManager", "enableSXFIEffect> No connected device, unable to use effect.");
            enable = false;
        }
        if (!MiscUtils.hasRegisteredDevice()) {
            Logger.warn("PlaybackManager", "enableSXFIEffect> user has not registered any sxfi device.");
            enable = false;
        }
        // Software path: apply the state to the SXFI process, refresh the running effect if
        // playing, and optionally persist it. Nothing changes when the process is null.
        if (!isSXFIFromDevice()) {
            Logger.getInstance().log("enableSXFIEffect> using sxfi from SW, set accordingly to " + enable);
            SXFIProcess sxfiProcess = SXFIProcess.getInstance();
            if (sxfiProcess != null) {
                sxfiProcess.enableSXFI(enable);
                sxfiEnabled = enable;
                if (isPlaying()) {
                    ((Common) Common.appContext).updateEffectHandle(sxfiEnabled, sxfiEnabled);
                }
                if (savePreference) {
                    SharedPreferences.Editor editor = ((Common) Common.appContext)
                            .getSharedPreferences("PenguinPreferencesFile", 0).edit();
                    editor.putBoolean("PenguinPreference_SXFIEffects", enable);
                    editor.apply();
                }
            }
        } else {
            // Device path: the software effect is switched off and false is persisted, whatever
            // enable is; the requested state goes into sxfiDeviceEnabled.
            Logger.getInstance().log("enableSXFIEffect> using sxfi from device, disable SXFI");
            SXFIProcess sxfiProcess = SXFIProcess.getInstance();
            if (sxfiProcess != null) {
                sxfiProcess.enableSXFI(false);
                sxfiEnabled = false;
                if (isPlaying()) {
                    ((Common) Common.appContext).updateEffectHandle(false, sxfiEnabled);
                }
                if (savePreference) {
                    SharedPreferences.Editor editor = ((Common) Common.appContext)
                            .getSharedPreferences("PenguinPreferencesFile", 0).edit();
                    editor.putBoolean("PenguinPreference_SXFIEffects", false);
                    editor.apply();
                }
            }
            // Stored even when the SXFI process is null or nothing gets sent below.
            sxfiDeviceEnabled = enable;
            if (sendToSXFIDevice) {
                SxfiDevice activeDevice = DeviceManager.getInstance().activeDevice;
                // USB devices take the state directly; BLE devices need a matching Bluetooth
                // device and the BLE wrapper.
                if (activeDevice != null && activeDevice.isUsb()) {
                    CtDeviceWrapper2 primaryDevice = SXFIDeviceManager.getInstance().usbCtDevice;
                    if (primaryDevice != null) {
                        primaryDevice.setSxfiEnabled(enable);
                    }
                } else if (activeDevice != null && activeDevice.isBle()) {
                    BluzDeviceBase bleDevice = BleConnectionManager.getInstance().findMatchingDevice(activeDevice);
                    if (bleDevice != null) {
                        CtDeviceWrapper2 secondaryDevice = SXFIDeviceManager.getInstance().bleCtDevice;
                        if (secondaryDevice != null) {
                            // Hardware-plus BLE devices with button support get a full send
                            // sequence inline: check idle, stop discovery, connect, register the
                            // command listener, start event 6, check the certificate, then send.
                            if (activeDevice.isHardwarePlus() && secondaryDevice.sxfiButtonSupported) {
                                SXFIDeviceManager deviceManager = SXFIDeviceManager.getInstance();
                                Logger.info("SXFIDeviceManager", "startSingleSendSXFIEnableState>", true);
                                if (deviceManager.isActiveDeviceEventRunning() || deviceManager.personalizing) {
                                    Logger.warn("SXFIDeviceManager",
                                            "startSingleSendSXFIEnableState> we are still in middle of personalizing device...");
                                    // These early returns leave sxfiDeviceEnabled already updated
                                    // even though nothing is sent.
                                    return;
                                }
                                if (deviceManager.busy) {
                                    Logger.warn("SXFIDeviceManager",
                                            "startSingleSendSXFIEnableState> we are still in middle of sending something, skip this process");
                                    return;
                                }
                                BleConnectionManager.getInstance().stopGeneralDiscovery(false);
                                Logger.info("SXFIDeviceManager", "sendSXFIEnableStateToDevice> ", true);
                                deviceManager.connectBleDevice("sendSXFIEnableStateToDevice", bleDevice);
                                CtDeviceCallback commandListener = deviceManager.commandListener;
                                deviceManager.activeDevice.registerCtDeviceInfoListener(commandListener);
                                CtDeviceWrapper2 device = deviceManager.activeDevice;
                                device.sessionCallback = commandListener;
                                if (device.ctDevice == null) {
                                    Logger.getInstance().log("CtDeviceWrapper> startSetSXFIButtonState> CtDevice is NULL!");
                                    return;
                                }
                                Logger.getInstance().log("CtDeviceWrapper> startSetSXFIButtonStateEvent> isEnable: " + enable
                                        + " mode: null");
                                device.setCurrentEvent(6);
                                if (!device.isSxfiCertNotRequiredOrValid()) {
                                    Logger.getInstance().log("CtDeviceWrapper> startSetSXFIButtonStateEvent> Failed SXFI cert check");
                                    // A failed certificate check completes the event at once
                                    // without sending.
                                    device.completeEvent(true);
                                    return;
                                }
                                // Stored before sending so whichever send path follows uses the
                                // new state.
                                device.sxfiEnabled = enable;
                                if (device.connected) {
                                    ArrayList commands = device.supportedCommands;
                                    // If the device supports the output-config query, that request
                                    // is made and the button state is not sent here; otherwise it
                                    // is sent directly. Nothing is sent while disconnected.
                                    if (commands != null && commands.contains(HeadProfileCommand.GET_ACTIVE_AUDIO_OUTPUT_CONFIG)) {
                                        device.requestActiveAudioOutputConfig();
                                        return;
                                    }
                                    device.sendSxfiButtonState();
                                }
                            } else if (activeDevice.isHardware()) {
                                secondaryDevice.setSxfiEnabled(enable);
                            }
                        }
                    }
                } else {
                    // Reached when the active device is null or is neither USB nor BLE.
                    Logger.warn("PlaybackManager",
                            "enableSXFIEffect> not sure how to send sxfi state to this device type: " + activeDevice);
                }
            }
        }
    }

    /**
     * The pause itself is deferred: the player's pending task is replaced by a new one 200 ms
     * later, so repeated calls inside that window leave one task. The effect handle and foreground
     * state update immediately.
     */
    public final void pause2() {
        Logger.info("PlaybackManager", "pausePlayback", true);
        MediaCodecPlayer player = mediaPlayer;
        synchronized (player) {
            Logger.info("MediaCodecPlayer", "pause()", true);
            // State 2 is treated as already paused, and no new task is queued.
            if (player.state == 2) {
                Logger.warn("MediaCodecPlayer", "pause> Pause already!");
            } else {
                player.resumeRequested = false;
                player.handler.removeCallbacks(player.pendingRunnable);
                player.handler.postDelayed(player.pendingRunnable = new PlayerTask(player, 0), 200L);
            }
        }
        ((Common) Common.appContext).updateEffectHandle(false, sxfiEnabled);
        AudioPlaybackService service = this.service;
        if (service != null) {
            service.updateForeground(false);
        }
    }

    /**
     * @noinspection unchecked
     */
    public final void addPlayStateListener(ScreenCallback screenCallback) {
        // A duplicate is logged and ignored.
        synchronized (playStateListeners) {
            if (!playStateListeners.contains(screenCallback)) {
                playStateListeners.add(screenCallback);
            } else {
                Logger.warn("PlaybackManager", "registerPlayStateListener> client is already registered before.");
            }
        }
    }

    /**
     * Removing a callback that was never added throws IllegalStateException, so each remove must
     * match an earlier add.
     */
    public final void removePlayStateListener(ScreenCallback screenCallback) {
        synchronized (this.playStateListeners) {
            if (playStateListeners.contains(screenCallback)) {
                playStateListeners.remove(screenCallback);
            } else {
                throw new IllegalStateException("Clients is never registered!");
            }
        }
    }

    /**
     * @noinspection unchecked
     */
    public final void prepareTrack(long trackId, long duration, String title) {
        // The track fields and position are set before the player is touched, so they change even
        // if the player refuses the new source.
        Logger.info("PlaybackManager", "setDataSource> trackId: " + trackId + " songTitle: " + title, true);
        try {
            currentTrackId = trackId;
            // Example: id 42 gives the external audio content URI with /42 appended.
            Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, currentTrackId);
            songTitle = title;
            playbackPosition = 0L;
            songDuration = duration;
            MediaCodecPlayer player = mediaPlayer;
            // The player takes the new URI only in state 3; in any other state a warning is logged
            // and the old source stays.
            if (player.state != 3) {
                Logger.warn("MediaCodecPlayer", "setDataSource> call stop first!");
            } else {
                player.sourceUri = songUri;
                player.lastWriteTime = 0L;
                player.seekTimeUs = 0L;
            }
            // Each registered callback's runAction is called after the new track fields are set.
            Iterator<ScreenCallback> it = playStateListeners.iterator();
            while (it.hasNext()) {
                ScreenCallback iListener = it.next();
                if (iListener instanceof ScreenCallback) {
                    iListener.runAction();
                }
            }
            dataSourceSet = true;
        } catch (Exception e) {
            // dataSourceSet becomes false only when something above throws.
            dataSourceSet = false;
        }
    }

    /**
     * Pushes every band gain into the SXFI process, then enables GEQ in software or disables it
     * when the device does the processing. It marks all registered device configs not ready and,
     * if ctFlag is set, posts a task for the device.
     */
    public final void setGEQGains(float[] geqGain, boolean ctFlag, boolean sending) {
        int band;

        Logger.info("PlaybackManager", EnumMappings.appendBoolean("setGEQGains> sendToSXFIDevice: ", ctFlag), true);
        if (mediaPlayer != null) {
            SXFIProcess sxfiProcess = SXFIProcess.getInstance();
            if (sxfiProcess != null) {
                band = 0;
                // Bands follow array order: a 10-element array sets bands 0 to 9, and an empty
                // array sets none.
                while (band < geqGain.length) {
                    Logger.info("PlaybackManager", MessageFormatter.newBuilder("setGEQGains> band ", band, ": ").append(geqGain[band]).toString(), true);
                    sxfiProcess.setGEQGain(band, geqGain[band]);
                    band++;
                }
                if (isSXFIFromDevice()) {
                    Logger.getInstance().log("setGEQGains> using sxfi from device, disable GEQ");
                    Logger.info("PlaybackManager", "setGEQGains> using sxfi from device, disable GEQ", true);
                    SXFIProcess sxfiProc = SXFIProcess.getInstance();
                    if (sxfiProc != null) {
                        sxfiProc.enableGEQ(false);
                    }
                    geqEnabled = false;
                } else {
                    Logger.getInstance().log("setGEQGains> using sxfi from SW, enable GEQ");
                    Logger.info("PlaybackManager", "setGEQGains> using sxfi from SW, enable GEQ", true);
                    // enableGEQ(true) is issued only when GEQ was off.
                    if (!geqEnabled) {
                        SXFIProcess sxfiProc = SXFIProcess.getInstance();
                        if (sxfiProc != null) {
                            sxfiProc.enableGEQ(true);
                        }
                        geqEnabled = true;
                    }
                }
            }
            // Runs even when the SXFI process is null.
            for (ProductConfig config : SXFIDeviceManager.getInstance().myDevices)
                config.ready = false;
            if (ctFlag) {
                // The flag is stored before the task is posted; the task runs later on the main
                // thread.
                SXFIDeviceManager.getInstance().skipUsbGeqGains = sending;
                PlaybackUpdateTask task = new PlaybackUpdateTask(sending);
                handler.post(task);
            }
        }
    }
}
