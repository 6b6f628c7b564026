package settings;

import app.devicesettings.DeviceSettingsFragment;

/**
 * Registration of a device settings screen with SXFIDeviceManager for firmware update events; a
 * failed update dismisses the screen's progress dialog.
 */
public final class FirmwareUpdateListener {
    public final DeviceSettingsFragment fragment;

    public FirmwareUpdateListener(DeviceSettingsFragment fragment) {
        this.fragment = fragment;
    }
}
