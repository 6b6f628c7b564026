/*
 * Dispatches device-manager events to one UI owner, with kind fixing both which owner type the
 * Object is cast to and what each event does. Firmware-availability changes refresh an icon on one
 * of three activities, or post a refresh to a device-management fragment. A communication end on a
 * base activity may start BLE discovery. Flushing pending work schedules a personalization retry
 * only for the fragment case. Kind and owner are fixed at construction and no other state is kept.
 */
package app.ui.callbacks;

import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;

import app.device.ProductConfig;
import app.devicesettings.ManageMyDevicesFragment;
import app.devicesettings.ViewRefreshRunnable;
import logging.Logger;
import sxfi.device.BleConnectionManager;
import sxfi.device.SXFIDeviceManager;

public final class ActivityEventHandler {

    /**
     * Kind 0 expects a BaseActivity owner, 1 a MainActivity, 2 a NoDetailViewActivity, 3 a
     * TopDetailViewActivity, and any other value a ManageMyDevicesFragment; a mismatched owner
     * throws ClassCastException only when an event casts it.
     */
    public final int kind;
    public final Object owner;

    public ActivityEventHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Kind 0 ignores the event. Kinds 1 to 3 update their icon on the calling thread. The fragment
     * case hands the work to a ViewRefreshRunnable posted on the fragment's handler, so it runs
     * later on that handler's thread.
     */
    public void onFwUpdateAvailableChanged() {
        Object act = owner;
        switch (kind) {
            case 0:
                break;
            case 1: {
                int loaderId = MainActivity.LOADER_ID;
                Logger.logInfo("MainActivity", "onFWUpdateAvailableChanged", true);
                ((MainActivity) act).updateAccountIcon();
                break;
            }
            case 2: {
                Logger.logInfo("NoDetailViewActivity", "onFWUpdateAvailableChanged");
                int defaultFlag = NoDetailViewActivity.defaultFlag;
                ((NoDetailViewActivity) act).updateConnectionIcon();
                return;
            }
            case 3: {
                Logger.logInfo("TopDetailViewActivity", "onFWUpdateAvailableChanged");
                int pageFlag = TopDetailViewActivity.DEFAULT_REQUEST_CODE;
                ((TopDetailViewActivity) act).updateLoginIcon();
                return;
            }
            default: {
                ((ManageMyDevicesFragment) act).handler.post(new ViewRefreshRunnable(this, 0));
                return;
            }
        }


    }

    private void onCommunicationEventStarted() {
    }

    /**
     * Only kind 0 reacts, starting BLE general discovery when the owning activity has
     * bannerEnabled set; every other kind returns without effect.
     */
    public void onCommunicationEnded() {
        Object act = owner;
        switch (kind) {
            case 0:
                Logger.logInfo("BaseActivity", "onCommunicationEventEnded>");
                if (((BaseActivity) act).bannerEnabled) {
                    BleConnectionManager.getInstance().startGeneralDiscovery();
                }
        }
    }


    private void onDeviceListChanged() {
    }

    private void onActiveDeviceChanged() {
    }

    private void onDeviceConnecting() {
    }

    private void onDeviceConnected() {
    }

    private void onDeviceDisconnected() {
    }

    private void onDeviceReady() {
    }

    private void onFWUpdateStarted() {
    }

    private void onFWUpdateCompleted() {
    }

    private void onFWUpdateFailed() {
    }

    private void onHeadProfileChanged() {
    }

    private void onSXFIStateChanged() {
    }

    private void onBatteryLevelChanged() {
    }

    private void onProductAdded(ProductConfig cfg) {
    }

    private void onProductRemoved(ProductConfig cfg) {
    }

    private void onProductConnected(ProductConfig cfg) {
    }

    private void onProductDisconnected(ProductConfig cfg) {
    }


    private void onPersonalizationStarted() {
    }

    private void onPersonalizationCompleted() {
    }

    private void onSettingsChanged() {
    }

    private void onTransportChanged() {
    }

    /**
     * Kinds 0 to 3 return at once; any other kind, the fragment owner, asks the SXFIDeviceManager
     * singleton to schedule a personalization retry.
     */
    public void flushPendingWork() {
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
                break;
            default:
                SXFIDeviceManager.getInstance().schedulePersonalizationRetry();
                break;
        }
    }
}
