/*
 * Runs one of two device-manager jobs on a shared SXFIDeviceManager, picked by the action code.
 * Action 0 records that My Devices personalization was attempted. It then starts the
 * personalization cycle unless the active playback device from DeviceManager is hardware-plus.
 * Action 1 ends device-connecting mode: it clears the add-device flag, hides and cancels the
 * progress UI of the Manage My Devices list adapter, and disconnects the BLE device. Any other
 * action value does nothing.
 */
package sxfi.device;

import android.view.View;

import app.devices.ui.DeviceListAdapter;
import app.devicesettings.ManageMyDevicesFragment;
import app.device.SxfiDevice;
import app.enums.EnumMappings;

import logging.Logger;

public final class DevicePersonalizationTask implements Runnable {
    
    /**
     * Selects the job in run(): 0 starts the personalization cycle and 1 ends device-connecting
     * mode; any other value makes run() a no-op.
     */
    public final int action;
    public final SXFIDeviceManager deviceManager;

    public DevicePersonalizationTask(SXFIDeviceManager deviceManager, int mode) {
        this.action = mode;
        this.deviceManager = deviceManager;
    }

    @Override
    public void run() {
        SXFIDeviceManager deviceManager = this.deviceManager;
        switch (action) {
            case 0:// mMyDevicesPersonalizationRunnable
                Logger.log("SXFIDeviceManager", "mMyDevicesPersonalizationRunnable>", true);
                // Set before the hardware-plus check, so the attempt is recorded even when the
                // cycle is then skipped.
                deviceManager.myDevicesPersonalizationAttempted = true;

                SxfiDevice activePlaybackDevice = DeviceManager.getInstance().activeDevice;
                // A null active device counts as not hardware-plus, so the cycle still starts when
                // no playback device is active.
                boolean isActivePlaybackDeviceSXFIHWPlus = activePlaybackDevice != null && activePlaybackDevice.isHardwarePlus();

                Logger.log("SXFIDeviceManager", EnumMappings.appendBoolean("mMyDevicesPersonalizationRunnable> isActivePlaybackDeviceSXFIHWPlus: ",
                        isActivePlaybackDeviceSXFIHWPlus));
                if (!isActivePlaybackDeviceSXFIHWPlus) {
                    deviceManager.startMyDevicesPersonalizationCycle();
                } else {
                    // if it is already SXFI HW+, we are not interested in personalize all the device.
                    // So we will not start it.
                    Logger.log("SXFIDeviceManager", "mMyDevicesPersonalizationRunnable> active playback device is sxfi hw+, we are not interested in personalizing all the device. starting cycle is not needed.");
                }
                break;
            case 1: //mStopDevConnectingModeCheckRunnable
                Logger.getInstance().write("mStopDevConnectingModeCheckRunnable>");
                deviceManager.addDeviceScheduled = false;

                // With a null adapter only the UI work is skipped; the flag reset above and the
                // BLE disconnect below still run.
                DeviceListAdapter adapter = ManageMyDevicesFragment.getInstance().availableAdapter;
                if(adapter != null) {
                    if (adapter.progressLayout != null && adapter.progressIcon != null) {
                        adapter.progressLayout.setVisibility(View.GONE);
                        adapter.progressIcon.setVisibility(View.GONE);
                    }
                    // Drops any queued hideProgressTask, since the progress views have just been
                    // hidden directly.
                    adapter.handler.removeCallbacks(adapter.hideProgressTask);
                }
                // Runs whether or not the adapter exists.
                DeviceManager.getInstance().disconnectBLEDevice();
                break;

            default:
                break;
        }
    }
}
