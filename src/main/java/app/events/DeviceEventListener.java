/*
 * Abstract base for device-session listeners: every callback is a no-op, so a subclass overrides
 * only the events it handles and ignores the rest. The list parameters are mostly raw ArrayLists,
 * so the receiver casts their elements itself. The one default with a body is onFwListUpdated,
 * which forwards to onRefresh.
 */
package app.events;

import java.util.ArrayList;

/**
 * Listener of a device session (CtDeviceWrapper2): every event has an empty default, a screen
 * overrides those it shows.
 */
public abstract class DeviceEventListener {
    public void onDevicesChanged(ArrayList outputMaskList) {}
    public void onNameUpdated(String name) {}
    public void onModeChannelReceived(String modeChannel) {}
    public void onSxfiEffectStateChange(boolean isSXFIEnabled) {}
    public void onSetSxfiEffectFailed(boolean enable, boolean speakerMode) {}
    public void onTitleChanged(String title) {}
    public void onToggled() {}
    public void onConnected() {}
    public void onDisconnected() {}
    public void onMenuUpdate(String version, String productId, String serialNumber) {}
    public void onProfileChecked() {}
    /**
     * Because onFwListUpdated forwards here by default, code put in an override of onRefresh also
     * runs on every firmware-list update, unless onFwListUpdated is overridden as well.
     */
    public void onRefresh() {}
    public void onListLoaded(ArrayList fwList) {}
    public void onTrackChanged() {}
    public void onSearchChanged(String newSearchTerm) {}
    public void onAsyncModePrompt(String deviceName) {}
    public void onChargingStatusChanged() {}
    public void onConnectionInfoChanged() {}
    public void onDeviceIdChanged(String deviceId) {}
    public void onFirmwareState(String version, String cacheKey, String productIdHex) {}
    public void onFirmwareVersionReceived() {}
    /** The firmware list came: screens refresh as for onRefresh. */
    public void onFwListUpdated() { onRefresh(); }
    public void onNextTrackPressed() {}
    public void onPersonalizationStarted() {}
    public void onPlayPausePressed() {}
    public void onPreviousTrackPressed() {}
    public void onProgress(int percent) {}
    public void onSerialNumber(String serialNumber) {}
    /**
     * The only list parameter typed by element: the targets arrive as strings.
     */
    public void onSpeakerOutputTargets(ArrayList<String> targets) {}
    public void onSxfiButtonStateChanged(boolean supported, boolean enabled) {}
    public void onDeviceUnsupported(String deviceName) {}
    public void onRelayDevicesUpdated(ArrayList relayDevices) {}
    /** The session's active event ended (see CtDeviceWrapper2). */
    public void onEventCompleted(int event, boolean success) {}
}
