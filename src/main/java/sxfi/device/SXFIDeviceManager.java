/*
 * Keeps the list of known headsets (myDevices, mirrored by a cached list that Common loads and
 * stores) and runs one device operation at a time on the CtDeviceWrapper2 held in activeDevice:
 * initial personalization, head profile, headphone compensation, GEQ gains, SXFI button query and
 * firmware update. Operations over the whole list share the cursor actionIndex and the size
 * snapshot myDevicesCount. Devices that are skipped make the *NextDevice method call itself for
 * the next index; otherwise a step ends after starting an event on activeDevice with the matching
 * callback registered. The end of a loop clears busy and runs any pendingPersonalization. An event
 * stopped for later is saved in the pending* fields, and resumePendingEvent restarts it.
 */
package sxfi.device;

import android.app.Dialog;

import app.equalizer.FragmentHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.activities.AboutActivity;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIFirmwareInfo;
import com.fennolor.sxfireadyhostsdk.SXFIProductMapping;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;

import app.ble2.BluzDeviceBase;
import app.device.CtDeviceWrapper2;
import app.device.ProductConfig;
import app.device.SxfiDevice;
import app.dispatch.DeviceAction;
import earmapping.MappingTask;
import app.util.ActionResolver;
import app.events.DeviceEventListener;
import firmware.DeviceEntry;
import headprofile.ui.ProfileCompleteCallback;
import app.ble2.BleDevice;
import logging.Logger;
import app.util2.MiscUtils;
import app.dallevo.DalleVoManager;
import settings.FirmwareUpdateListener;
import app.devicesettings.ListRefreshRunnable;
import app.devicesettings.ManageMyDevicesFragment;
import app.devicesettings.ViewRefreshRunnable;
import app.connection.ConnectionState;
import app.enums.EnumMappings;
import app.ui.callbacks.ActivityEventHandler;
import app.ui.callbacks.ActivityHolder;
import app.ui.callbacks.BaseActivity;
import app.ui.callbacks.DispatchRunnable;
import app.ui.callbacks.OutputRouter;
import app.ui.callbacks.PersonalizationListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Central coordinator for the devices in the "my devices" list. It owns the active
 * CtDeviceWrapper2, steps through the list one device at a time to personalize it or send head
 * profile, headphone and GEQ data, and fans the results out to the registered UI listeners. The
 * flags busy and personalizing, together with isActiveDeviceEventRunning(), are the guards that every
 * start method checks before doing any work.
 */
public final class SXFIDeviceManager {

    private static final String TAG = "SXFIDeviceManager";

    /**
     * Created on the first getInstance call. The static helpers below take the manager as a
     * parameter, except handlePlaybackDeviceUpdate, which fetches it through getInstance.
     */
    public static SXFIDeviceManager instance;
    /**
     * Set by startSendHeadProfileData. It is answered with onResult(100, null) when the head
     * profile loop reaches the end of the list or finds myDevices empty, and it is nulled after
     * that call or when sending stops.
     */
    public ProfileCompleteCallback headProfileCompleteCallback;
    public Object navigator;
    public boolean restored;
    /**
     * Set together with simulatedEvent by startSimulatedEvent. stopCurrentActiveCtDeviceEvent
     * clears both and removes the start and stop tasks from the handler.
     */
    public ProductConfig simulatedDevice;
    public ProductConfig pendingDevice;
    public SXFIFirmwareInfo firmwareInfo;
    /**
     * Wrapper built by initCtDevice for a USB device. It has usbConnectCallback registered, and
     * the loops select it through setActiveCtDevice for each USB entry.
     */
    public CtDeviceWrapper2 usbCtDevice;
    /**
     * Wrapper built by initCtDevice for a BLE device. connectBleDevice makes it the active device
     * right after asking DeviceManager to connect.
     */
    public CtDeviceWrapper2 bleCtDevice;
    /**
     * The device that events are started on, or null. It is changed only through
     * setActiveCtDevice, so that the active-device listeners see every change.
     */
    public CtDeviceWrapper2 activeDevice;
    /**
     * The device passed to a startSend* method, where null means the whole list. It is copied into
     * pendingResumeDevice when the event is stopped for later, and nulled afterwards.
     */
    public CtDeviceWrapper2 currentSendDevice;
    /**
     * Ordered working list. New USB devices go to index 0, BLE and BT devices are appended, and
     * cached devices are put back at their cached position. The per-device loops index it
     * directly, so it must be set before they run.
     */
    public ArrayList<ProductConfig> myDevices;
    /**
     * List size recorded when a loop starts. If myDevices later holds fewer entries, the loops
     * pull actionIndex back by the shortfall and lower this count to match. It is 0 whenever no
     * loop is running.
     */
    public int myDevicesCount;
    /**
     * Number of discovered BLE entries of myDevices when a personalization cycle starts. If more
     * are discovered by the end of the cycle, the cycle makes another pass.
     */
    public int cachedDeviceCount;
    /**
     * Devices of the current personalization cycle in list order, each mapped to whether setup has
     * been started for it in this cycle. Because the map keeps insertion order, actionIndex
     * indexes its keySet the same way it indexes the list.
     */
    public LinkedHashMap<ProductConfig, Boolean> personalizationMap;
    /**
     * Device argument of the stopped operation, handed back to the matching startSend* method by
     * resumePendingEvent.
     */
    public CtDeviceWrapper2 pendingResumeDevice;
    /**
     * Unique id of the device whose event was stopped. resumePendingEvent uses it to place
     * actionIndex so the loop restarts at that device.
     */
    public String resumeUniqueId;
    /**
     * Head profile completion callback saved by stopSendHeadProfileData(true), so that the resumed
     * send still reports to its caller.
     */
    public ProfileCompleteCallback pendingHeadProfileCallback;
    /**
     * Event code of the stopped operation, set to 2, 3, 4 or 8 below. A value of 0 means there is
     * nothing to resume.
     */
    public int pendingEvent;
    /**
     * Event code used by the simulated-event tasks. 0 means none is scheduled, and
     * startSimulatedEvent ignores 0.
     */
    public int simulatedEvent;
    /**
     * Cursor of the running loop. Each step increments it before reading an entry, so -1 stands
     * for "before the first device", and every loop resets it to -1 at the end.
     */
    public int actionIndex = -1;
    /**
     * True while a send or setup is in progress. Start methods refuse, or defer through
     * pendingPersonalization, while it is set, and the loops clear it at the end of the list.
     */
    public boolean busy = false;
    /**
     * True while an initial personalization event runs. The start methods check it together with
     * isActiveDeviceEventRunning.
     */
    public boolean personalizing = false;
    /**
     * True only from the start of a head profile send until the loop ends or
     * stopSendHeadProfileData runs.
     */
    public boolean sendingHeadProfile = false;
    /**
     * Read only by isActivePlaybackDeviceNotReadyYet: while false, an active BLE playback device
     * counts as not ready.
     */
    public boolean myDevicesPersonalizationAttempted = false;
    /**
     * Set when a personalization was asked for while busy or personalizing. Each loop's
     * end-of-list branch then calls startMyDevicesPersonalizationProcess(true).
     */
    public boolean pendingPersonalization = false;
    /**
     * schedulePersonalizationRetry posts discoveredDeviceAdditionTask only while this is true.
     */
    public boolean discoveredDeviceAdditionEnabled = false;
    /**
     * Makes sendGEQGainsNextDevice pass over USB entries. It is reset when the GEQ loop ends.
     */
    public boolean skipUsbGeqGains = false;
    /**
     * While true, initialPersonalizationNextDevice skips devices that are fully ready or that are
     * not the pending-disconnect device. The end of a cycle clears it.
     */
    public boolean singleDevicePersonalizing = false;
    /**
     * Cleared by stopDiscoveredDeviceAddition when the addition task is removed.
     */
    public boolean addDeviceScheduled = false;
    public boolean firmwareUpdateInProgress = false;
    public boolean bleScanStarted = false;
    public int retryCount = 0;
    /** The most firmware entries a device keeps from the server's list; 0 keeps them all. */
    public int pendingSetupCount = 0;
    /**
     * fetchAppDataFeature asks the account manager only while this is false.
     */
    public boolean appDataFeatureReceived = false;
    /**
     * Stored by setShowPersonalizingSnackBarAllowed.
     */
    public boolean snackBarAllowed = true;
    /**
     * startSinglePersonalizationProcess does nothing while this is false.
     */
    public boolean singleSetupAllowed = true;
    /** True while the head mapping screen (EarMappingActivity) is open. */
    public boolean headMappingActive = false;
    /**
     * Searched by findDeviceInfo, matching version code, transport and name.
     */
    public final ArrayList<DeviceEntry> deviceInfoList = new ArrayList<>();
    public ArrayList pendingAddDevices = new ArrayList<>();
    public ArrayList pendingRemoveDevices = new ArrayList<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the manager. Every
     * delayed task and retry below is posted through it.
     */
    public final Handler handler = new Handler();
    /**
     * Notified by setActiveCtDevice. Each listener's kind picks whether it takes a session
     * callback, dismisses dialogs or refreshes a device list.
     */
    public final HashSet<OutputRouter> activeCtDeviceListeners = new HashSet<>();
    /**
     * Told about list changes and the end of communication. Only kinds above 3 are
     * ManageMyDevicesFragment owners that refresh their adapter.
     */
    public final HashSet<ActivityEventHandler> myDevicesListeners = new HashSet<>();
    public final HashSet<FragmentHolder> geqListeners = new HashSet<>();
    public final HashSet<ActivityHolder> settingUpListeners = new HashSet<>();
    /**
     * Receive personalization start, progress, completion and interruption. kind 0 to 4 select the
     * activity type.
     */
    public final HashSet<PersonalizationListener> personalizationListeners = new HashSet<>();
    public final HashSet connectionListeners = new HashSet<>();
    public final HashSet<FirmwareUpdateListener> firmwareUpdateListeners = new HashSet<>();
    public final HashSet<ConnectionListener> sxfiButtonStateListeners = new HashSet<>();
    /**
     * The same task instances are used for posting and for removeCallbacks, so a repost first
     * removes any pending copy.
     */
    public final DevicePersonalizationTask myDevicesPersonalizationTask = new DevicePersonalizationTask(this, 0);
    public final SimulatedEventTask simulatedEventStartTask = new SimulatedEventTask(this, 0);
    public final SimulatedEventTask simulatedEventStopTask = new SimulatedEventTask(this, 1);
    public final DevicePersonalizationTask personalizationStartTask = new DevicePersonalizationTask(this, 1);
    /**
     * Posted by schedulePersonalizationRetry after a 10-second delay and removed by
     * stopDiscoveredDeviceAddition.
     */
    public final DevicePersonalizationTask discoveredDeviceAdditionTask = new DevicePersonalizationTask(this, 2);
    public final DeviceDisconnectListener playbackDeviceListener = new DeviceDisconnectListener(1, this);
    public final app.devicesettings.DeviceListener deviceStateListener = new app.devicesettings.DeviceListener(1, this);
    public final DeferredAction settingsCallback = new DeferredAction(1, this);
    /**
     * Each CtDeviceCallback carries its own code (0 to 11 across the fields) so a single class can
     * tell which operation reported back. The code chosen here must stay unique.
     */
    public final CtDeviceCallback usbConnectCallback = new CtDeviceCallback(this, 11);
    public final CtDeviceCallback initialPersonalizationCallback = new CtDeviceCallback(this, 0);
    public final CtDeviceCallback personalizationCallback = new CtDeviceCallback(this, 1);
    public final BleConnectionCallback bleConnectionCallback;
    public final CtDeviceCallback commandListener;
    public final CtDeviceCallback stopCallback;
    public final CtDeviceCallback resumeCallback;
    public final CtDeviceCallback queryButtonCallback;
    public final CtDeviceCallback geqGainsCallback;
    public final CtDeviceCallback headProfileCallback;
    public final CtDeviceCallback headphoneCallback;
    public final CtDeviceCallback ctDeviceDisconnectCallback;
    public final AppDataFeatureCallback appDataFeatureCallback;
    public final CtDeviceCallback firmwareUpdateCallback;

    public SXFIDeviceManager()
    {
        // The remaining callbacks are created here with codes 2 to 10. Together with the field
        // initializers, each CtDeviceCallback code is used once.
        commandListener = new CtDeviceCallback(this, 2);
        bleConnectionCallback = new BleConnectionCallback(0, this);
        stopCallback = new CtDeviceCallback(this, 3);
        resumeCallback = new CtDeviceCallback(this, 4);
        queryButtonCallback = new CtDeviceCallback(this, 5);
        geqGainsCallback = new CtDeviceCallback(this, 6);
        headProfileCallback = new CtDeviceCallback(this, 7);
        headphoneCallback = new CtDeviceCallback(this, 8);
        ctDeviceDisconnectCallback = new CtDeviceCallback(this, 9);
        appDataFeatureCallback = new AppDataFeatureCallback(this);
        firmwareUpdateCallback = new CtDeviceCallback(this, 10);
    }

    /**
     * Returns the first entry whose macAddress equals deviceId exactly (case-sensitive) and whose
     * transport matches. Entries without a MAC address are skipped, and a null list gives null.
     */
    public static ProductConfig findDevice(SXFIDeviceManager sxfiDM, String deviceId, SXFIProductTransport transportType)
    {
        ArrayList<ProductConfig> devices = sxfiDM.myDevices;
        if (devices != null)
        {
            for (ProductConfig device : devices)
            {
                String deviceAddress = device.macAddress;
                if (deviceAddress != null && device.transport == transportType && deviceAddress.equals(deviceId))
                {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Renames the active device's entry in myDevices, sets its MAC address and serial number, and
     * writes the entry back to the cache.
     */
    public static void updateActiveDeviceInfo(SXFIDeviceManager sxfiDM, String newDeviceName, String macAddress, String serialNumber)
    {
        // If the active device is null, there is nothing to be done
        if (sxfiDM.activeDevice == null)
        {
            return;
        }

        // The entry is found by the active device's address matched against the unique ids. If
        // nothing matches, no entry is changed, but the listeners below are still told.
        ProductConfig device = sxfiDM.findMyDeviceByUniqueId(sxfiDM.getActiveDeviceUniqueId());
        if (device != null)
        {
            device.revisedName = newDeviceName;
            device.macAddress = macAddress;
            device.serialNumber = serialNumber;
            ((Common) Common.appContext).updateCachedDevice(device);
        }

        for (ActivityEventHandler listener : sxfiDM.myDevicesListeners)
        {
            listener.onFwUpdateAvailableChanged();
        }
    }

    /**
     * Shows the setup snackbar at 0 percent on each registered activity. The listener's index
     * chooses the activity type, and any index outside 0 to 3 is treated as a
     * TopDetailViewActivity.
     */
    public static void notifySettingUpStarted(SXFIDeviceManager sxfiDM)
    {
        for (ActivityHolder listener : sxfiDM.settingUpListeners)
        {
            switch (listener.index) {
                case 0:
                    ((AboutActivity) listener.host).showDeviceSetupSnackbar(0);
                    continue;
                case 1:
                    ((MainActivity) listener.host).showDeviceSetupSnackbar(0);
                    continue;
                case 2: {
                    // A NoDetailViewActivity shows the snackbar only when showHomeAsUp is set;
                    // otherwise its snackbar is dismissed.
                    NoDetailViewActivity activity = (NoDetailViewActivity) listener.host;
                    if (activity.showHomeAsUp) {
                        activity.showDeviceSetupSnackbar(0);
                        continue;
                    }
                    activity.dismissSnackbar("NoDetailViewActivity> onDeviceSettingUpStarted>", false);
                    continue;
                }
                case 3:
                    ((NowPlayingActivity) listener.host).showDeviceSetupSnackbar(0);
                    continue;
                default:
                    ((TopDetailViewActivity) listener.host).showDeviceSetupSnackbar(0);
                    continue;
            }
        }
    }

    /**
     * Same dispatch as notifySettingUpStarted, but each snackbar shows progressPercentage instead
     * of 0.
     */
    public static void notifySettingUpProgress(SXFIDeviceManager sxfiDM, int progressPercentage)
    {
        for (ActivityHolder listener : sxfiDM.settingUpListeners)
        {
            switch (listener.index) {
                case 0:
                    ((AboutActivity) listener.host).showDeviceSetupSnackbar(progressPercentage);
                    continue;
                case 1:
                    ((MainActivity) listener.host).showDeviceSetupSnackbar(progressPercentage);
                    continue;
                case 2: {
                    NoDetailViewActivity activity = (NoDetailViewActivity) listener.host;
                    if (activity.showHomeAsUp) {
                        activity.showDeviceSetupSnackbar(progressPercentage);
                        continue;
                    }
                    activity.dismissSnackbar("NoDetailViewActivity> onDeviceSettingUpProgress>", false);
                    continue;
                }
                case 3:
                    ((NowPlayingActivity) listener.host).showDeviceSetupSnackbar(progressPercentage);
                    continue;
                default:
                    ((TopDetailViewActivity) listener.host).showDeviceSetupSnackbar(progressPercentage);
                    continue;
            }
        }
    }

    /**
     * Dismisses the setup snackbar on every registered activity. Unlike the start and progress
     * calls, NoDetailViewActivity is dismissed whatever showHomeAsUp holds.
     */
    public static void notifySettingUpCompleted(SXFIDeviceManager sxfiDM)
    {
        for (ActivityHolder listener : sxfiDM.settingUpListeners)
        {
            switch (listener.index) {
                case 0:
                    ((AboutActivity) listener.host).dismissSnackbar("AboutActivity> onDeviceSettingUpCompleted>", false);
                    continue;
                case 1:
                    ((MainActivity) listener.host).dismissSnackbar("MainActivity> onDeviceSettingUpCompleted>", false);
                    continue;
                case 2:
                    ((NoDetailViewActivity) listener.host).dismissSnackbar("NoDetailViewActivity> onDeviceSettingUpCompleted>", false);
                    continue;
                case 3:
                    ((NowPlayingActivity) listener.host).dismissSnackbar("NowPlayingActivity> onDeviceSettingUpCompleted>", false);
                    continue;
                default:
                    ((TopDetailViewActivity) listener.host).dismissSnackbar("TopDetailViewActivity> onDeviceSettingUpCompleted>", false);
                    continue;
            }
        }
    }

    /**
     * Shows the personalizing snackbar at 0 percent. Listener kinds above 4 are passed over, and
     * kind 2 follows the showHomeAsUp rule.
     */
    public static void notifyPersonalizationStarted(SXFIDeviceManager sxfiDM)
    {
        for (PersonalizationListener listener : sxfiDM.personalizationListeners)
        {
            switch (listener.kind) {
                case 0:
                    ((AboutActivity) listener.target).showPersonalizingSnackbar(0);
                    continue;
                case 1:
                    ((MainActivity) listener.target).showPersonalizingSnackbar(0);
                    continue;
                case 2: {
                    NoDetailViewActivity activity = (NoDetailViewActivity) listener.target;
                    if (activity.showHomeAsUp) {
                        activity.showPersonalizingSnackbar(0);
                        continue;
                    }
                    activity.dismissSnackbar("NoDetailViewActivity> onDevicePersonalizationStarted>", false);
                    continue;
                }
                case 3:
                    ((NowPlayingActivity) listener.target).showPersonalizingSnackbar(0);
                    continue;
                case 4:
                    ((TopDetailViewActivity) listener.target).showPersonalizingSnackbar(0);
                    continue;
                default:
                    continue;
            }
        }
    }

    /**
     * Reports the result to every personalization listener first, then stores queryDone and marks
     * the active device's entry hidden. A closing ProgressTask follows: 2 seconds later for USB,
     * at once for BLE.
     */
    public static void handlePersonalizationCompleted(SXFIDeviceManager sxfiDM, boolean isQueryDone, boolean isSuccess, DeviceEventListener listener)
    {
        Logger.d(TAG, "handleDevicePersonalizationCompleted>", true);
        for (PersonalizationListener ls : sxfiDM.personalizationListeners)
        {
            ls.onPersonalizationCompleted(isQueryDone, isSuccess);
        }
        // Delay in milliseconds used only for the USB case.
        long closeEarbudLaterDelayMS = 2000L;
        CtDeviceWrapper2 activeDevice = sxfiDM.activeDevice;
        if (activeDevice != null)
        {
            // The entry is looked up by the active wrapper's address. If it is no longer in
            // myDevices, the flags are not stored, but the task is still posted.
            ProductConfig latestActiveDevice = sxfiDM.findMyDeviceByUniqueId(activeDevice.address);
            if (latestActiveDevice != null)
            {
                latestActiveDevice.queryDone = isQueryDone;
                latestActiveDevice.hidden = true;
            }
        }

        if (sxfiDM.isActiveUsb())
        {
            Logger.d(TAG, "handleDevicePersonalizationCompleted> USB", true);
            sxfiDM.handler.postDelayed(new ProgressTask(sxfiDM, listener), closeEarbudLaterDelayMS);
            return;
        }
        // With no active device, or one that is neither USB nor BLE, no ProgressTask is posted.
        if (sxfiDM.isActiveBle())
        {
            Logger.d(TAG, "handleDevicePersonalizationCompleted> BLE", true);
            sxfiDM.handler.post(new ProgressTask(sxfiDM, listener));
        }
    }

    /**
     * Shows each activity's own stored title and message as a dialog. A NoDetailViewActivity
     * without showHomeAsUp has its snackbar dismissed instead.
     */
    public static void notifyPersonalizationInterrupted(SXFIDeviceManager sxfiDM)
    {
        for (PersonalizationListener listener : sxfiDM.personalizationListeners)
        {
            switch (listener.kind) {
                case 0: {
                    BaseActivity activity = (AboutActivity) listener.target;
                    activity.showMessageDialog(activity.titleText, activity.messageText);
                    continue;
                }
                case 1: {
                    BaseActivity activity = (MainActivity) listener.target;
                    activity.showMessageDialog(activity.titleText, activity.messageText);
                    continue;
                }
                case 2: {
                    NoDetailViewActivity activity = (NoDetailViewActivity) listener.target;
                    if (activity.showHomeAsUp) {
                        activity.showMessageDialog(activity.titleText, activity.messageText);
                        continue;
                    }
                    activity.dismissSnackbar("NoDetailViewActivity> onDevicePersonalizationInterruptedByEarbudConnection>", false);
                    continue;
                }
                case 3: {
                    BaseActivity activity = (NowPlayingActivity) listener.target;
                    activity.showMessageDialog(activity.titleText, activity.messageText);
                    continue;
                }
                case 4: {
                    BaseActivity activity = (TopDetailViewActivity) listener.target;
                    activity.showMessageDialog(activity.titleText, activity.messageText);
                    continue;
                }
                default: {
                    // Kinds above 4 are ManageMyDevicesFragment listeners. The dialog needs the
                    // fragment's activity, so a detached fragment (null activity) is passed over.
                    FragmentActivity fragmentActivity = ((ManageMyDevicesFragment) listener.target).getActivity();
                    if (fragmentActivity != null) {
                        BaseActivity activity = (BaseActivity) fragmentActivity;
                        activity.showMessageDialog(activity.titleText, activity.messageText);
                    }
                    continue;
                }
            }
        }
    }

    /**
     * Linear search of the BLE manager's discovered devices, comparing each address with the
     * entry's uniqueId. Returns null when the device has not been discovered.
     */
    public static BluzDeviceBase getDiscoveredDevice(ProductConfig device)
    {
        for (BluzDeviceBase bleDev : BleConnectionManager.getInstance().discoveredDevices)
        {
            if (bleDev.address.equals(device.uniqueId))
            {
                return bleDev;
            }
        }
        return null;
    }

    /**
     * Loads the cached list and returns the first entry whose uniqueId equals deviceId ignoring
     * case, or null. The result comes from the cached list, not from myDevices.
     */
    public static ProductConfig findCachedDevice(String deviceId)
    {
        ArrayList<ProductConfig> devices = ((Common) Common.appContext).loadCachedDevices();
        if (devices != null)
        {
            for (ProductConfig dev : devices)
            {
                String uniqueId = dev.uniqueId;
                if (uniqueId != null && uniqueId.equalsIgnoreCase(deviceId))
                {
                    return dev;
                }
            }
        }
        return null;
    }

    /**
     * The instance is created on the first call and returned on every later call.
     */
    public static SXFIDeviceManager getInstance()
    {
        if (instance == null)
        {
            instance = new SXFIDeviceManager();
        }
        return instance;
    }

    /**
     * Compares only what follows the first colon of each id. For example, "X:12:34" and "Y:12:34"
     * both reduce to "12:34" and so match. An id without a colon is compared whole, because
     * indexOf returns -1.
     */
    public static ProductConfig findCachedDeviceByAddress(String uniqueID)
    {
        String msg = "getSXFIDeviceFromMyDevicesCacheList> uniqueId: " + uniqueID;
        Logger.d(TAG, msg);
        if (uniqueID == null)
        {
            Logger.d(TAG, "getSXFIDeviceFromMyDevicesCacheList> uniqueId is null");
            return null;
        }
        // getting MAC Address
        String bluetoothAddress = uniqueID.substring(uniqueID.indexOf(":") + 1);

        ArrayList<ProductConfig> list = ((Common) Common.appContext).loadCachedDevices();
        if (list != null)
        {
            for (int i = 0; i < list.size(); i++)
            {
                ProductConfig sxfiDevice = list.get(i);
                String deviceUniqueId = sxfiDevice.uniqueId;
                if (deviceUniqueId != null && deviceUniqueId.substring(deviceUniqueId.indexOf(":") + 1).equals(bluetoothAddress))
                {
                    return sxfiDevice;
                }
            }
        }
        return null;
    }

    public static void handlePlaybackDeviceUpdate(String name, String uniqueID, SXFIProductTransport transport)
    {
        Logger.d(TAG, "handlePlaybackDeviceUpdate> name: " + name + ", uniqueID: " + uniqueID + ", transport: " + transport);

        // We are just interested in BT devices at this stage
        SXFIProductTransport targetTransport = SXFIProductTransport.BT;
        // Only classic BT updates are handled. A BT device that DeviceManager does not report as
        // SXFI-ready sets targetTransport to null, so nothing is added.
        if (transport == targetTransport)
        {
            // If the BT device is not a SXFI device, do nothing
            DeviceManager.getInstance();
            if (DeviceManager.isSxfiReadyProduct(name, uniqueID, targetTransport))
            {
                Logger.d(TAG, "handlePlaybackDeviceUpdate> targetTransport: BT", true);
            }
            else
            {
                targetTransport = null;
            }
            if (targetTransport != null)
            {
                getInstance().addSxfiDeviceToMyDeviceList(targetTransport, name, uniqueID, null);
            }
        }
    }

    /**
     * True only for a non-null device that DeviceManager classifies as SXFI hardware-plus, judged
     * by its name, address and transport.
     */
    public static boolean isActiveDeviceReady(CtDeviceWrapper2 device)
    {
        if (device != null)
        {
            DeviceManager.getInstance();
            String deviceName = device.deviceName;
            if (DeviceManager.isSxfiHardwarePlus(deviceName, device.address, device.transport))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as one entry in myDevices uses BLE transport. A null list gives false.
     */
    public final boolean hasBleDevice() {
        boolean flag = false;

        if (myDevices != null) {
            for (ProductConfig deviceConfig : myDevices) {
                if (deviceConfig.transport == SXFIProductTransport.BLE) {
                    flag = true;
                    break;
                }
            }
        }

        return flag;
    }

    /**
     * Looks only at registered entries. A USB entry counts at once, while a BLE entry counts only
     * when the BLE manager knows its unique id. myDevices must be non-null.
     */
    public final boolean hasUsbOrBleReadyDevice() {
        boolean flag = false;

        for (ProductConfig device : myDevices) {
            if (device.registered)
            {
                SXFIProductTransport transport = device.transport;
                if ((transport == SXFIProductTransport.BLE && BleConnectionManager.getInstance().containsDevice(device.uniqueId)) || transport == SXFIProductTransport.USB)
                {
                    flag = true;
                    break;
                }
            }
        }

        return flag;
    }

    public final boolean isActiveBle() {
        CtDeviceWrapper2 device = activeDevice;
        if (device == null) {
            return false;
        }
        return device.transport == SXFIProductTransport.BLE;
    }

    /**
     * Returns the first entry matching all three keys: readable firmware version code, transport
     * and device name. Otherwise returns null.
     */
    public final DeviceEntry findDeviceInfo(String verCode, String deviceName, SXFIProductTransport transport) {
        for (DeviceEntry deviceEntry : deviceInfoList)
        {
            if (deviceEntry.firmwareInfo.getReadableVerCode().equals(verCode) && deviceEntry.transport == transport && deviceEntry.deviceName.equals(deviceName))
            {
                return deviceEntry;
            }
        }
        return null;
    }

    public final boolean isActiveDeviceEventRunning() {
        CtDeviceWrapper2 localActiveDevice = activeDevice;
        // Counts as running only when the device exists, its sessionState is not 1, its link is
        // ready and it is CT-connected. Every start method refuses to begin while this is true.
        return (
                (localActiveDevice != null) &&
                (localActiveDevice.sessionState != 1) &&
                (localActiveDevice.linkReady) &&
                (localActiveDevice.ctConnected)
        );
    }

    public final boolean isActiveUsb() {
        CtDeviceWrapper2 device = activeDevice;
        if (device == null) {
            return false;
        }
        return device.transport == SXFIProductTransport.USB;
    }

    /**
     * Only listeners of kind above 3 act. Each posts a ViewRefreshRunnable on its fragment's
     * handler, so the refresh runs later on that handler's thread.
     */
    public final void notifyMyDevicesUpdated() {
        for (ActivityEventHandler listener : myDevicesListeners) {
            switch (listener.kind) {
                case 0:
                case 1:
                case 2:
                case 3:
                    continue;
                default:
                    ((ManageMyDevicesFragment) listener.owner).handler.post(new ViewRefreshRunnable(listener, 1));
                    continue;
            }
        }
    }

    /**
     * Same dispatch as notifyPersonalizationStarted, but shows the given percentage.
     * startSimulatedEvent calls it with 100.
     */
    public final void notifyPersonalizationProgress(int percentage) {
        for (PersonalizationListener listener : personalizationListeners) {
            switch (listener.kind) {
                case 0:
                    ((AboutActivity) listener.target).showPersonalizingSnackbar(percentage);
                    continue;
                case 1:
                    ((MainActivity) listener.target).showPersonalizingSnackbar(percentage);
                    continue;
                case 2: {
                    NoDetailViewActivity activity = (NoDetailViewActivity) listener.target;
                    if (activity.showHomeAsUp) {
                        activity.showPersonalizingSnackbar(percentage);
                        continue;
                    }
                    activity.dismissSnackbar("NoDetailViewActivity> onDevicePersonalizationProgress>", false);
                    continue;
                }
                case 3:
                    ((NowPlayingActivity) listener.target).showPersonalizingSnackbar(percentage);
                    continue;
                case 4:
                    ((TopDetailViewActivity) listener.target).showPersonalizingSnackbar(percentage);
                    continue;
                default:
                    continue;
            }
        }
    }

    /**
     * Adds the connected USB headset to the list, makes it active and starts its initial
     * personalization. Nothing happens while an event runs, while personalizing or busy, or when
     * no USB wrapper exists.
     */
    public final void proceedInitialPersonalizationUSB() {
        Logger.getInstance().log("SXFIDeviceManager> proceedInitialPersonalizationUSB> ");
        if (!isActiveDeviceEventRunning() && !personalizing) {
            if (busy) {
                Logger.getInstance().log("SXFIDeviceManager> proceedInitialPersonalizationUSB> we are still in middle of sending something, abort");
                return;
            }
            CtDeviceWrapper2 usbDevice = usbCtDevice;
            if (usbDevice != null) {
                // As a BLE device added from Manage my devices: the connected headset is recorded, then set up.
                addSxfiDeviceToMyDeviceList(SXFIProductTransport.USB, usbDevice.deviceName, usbDevice.address, null);
                // busy is set before the event starts. personalizing then takes the start call's
                // return value, so a start that reports false leaves personalizing false while
                // busy stays true.
                busy = true;
                setActiveCtDevice(usbDevice);
                activeDevice.registerCtDeviceInfoListener(personalizationCallback);
                CtDeviceWrapper2 device = activeDevice;
                device.sessionCallback = personalizationCallback;
                personalizing = device.startInitPersonalizationSetupEvent("proceedInitialPersonalizationUSB");
            }
            return;
        }
        Logger.getInstance().log("SXFIDeviceManager> proceedInitialPersonalizationUSB> we are still in middle of personalizing, abort");
    }

    /**
     * Synchronized on the set itself. A duplicate is only logged, because a HashSet would ignore
     * it anyway.
     */
    public final void registerActiveCtDeviceListener(OutputRouter listener) {
        synchronized (activeCtDeviceListeners) {
            if (!activeCtDeviceListeners.contains(listener)) {
                activeCtDeviceListeners.add(listener);
            } else {
                Logger.w(TAG, "registerActiveCtDeviceListener> client is already registered before.");
            }
        }
    }

    /**
     * Unlike the other register methods, this one does not check for or log duplicates.
     */
    public final void registerGEQListener(FragmentHolder listener) {
        synchronized (geqListeners) {
            geqListeners.add(listener);
        }
    }

    public final void unregisterGEQListener(FragmentHolder listener) {
        synchronized (geqListeners) {
            geqListeners.remove(listener);
        }
    }

    public final void registerMyDevicesListener(ActivityEventHandler listener) {
        synchronized (myDevicesListeners) {
            if (!myDevicesListeners.contains(listener)) {
                myDevicesListeners.add(listener);
            } else {
                Logger.w(TAG, "registerMyDevicesListener> client is already registered before.");
            }
        }
    }

    public final void registerPersonalizationListener(PersonalizationListener listener) {
        synchronized (personalizationListeners) {
            if (!personalizationListeners.contains(listener)) {
                personalizationListeners.add(listener);
            } else {
                Logger.w(TAG, "registerPersonalizationListener> client is already registered before.");
            }
        }
    }

    public final void registerQuerySXFIButtonStateListener(ConnectionListener listener) {
        synchronized (sxfiButtonStateListeners) {
            if (!sxfiButtonStateListeners.contains(listener)) {
                sxfiButtonStateListeners.add(listener);
            } else {
                Logger.w(TAG, "registerQuerySXFIButtonStateListener> client is already registered before.");
            }
        }
    }

    public final void registerSettingUpListener(ActivityHolder listener) {
        synchronized (settingUpListeners) {
            if (!settingUpListeners.contains(listener)) {
                settingUpListeners.add(listener);
            } else {
                Logger.w(TAG, "registerSXFISettingUpListener> client is already registered before.");
            }
        }
    }

    /**
     * Drops the device from myDevices, tells DalleVoManager, updates or removes its cache entry,
     * and refreshes the device lists. A null device does nothing at all.
     */
    public final void removeDeviceFromMyDeviceList(ProductConfig sxfiDevice, boolean doCacheUpdate, boolean isDisconnected) {
        Logger.d(TAG, "removeDeviceFromMyDeviceList>");
        if (sxfiDevice != null) {
            String deviceUniqueID = sxfiDevice.uniqueId;
            String msg = "removeDeviceFromMyDeviceList> device unique ID: " + deviceUniqueID + ", isUpdateCache: " + doCacheUpdate + ", isRemoveFromCache: " + isDisconnected;
            Logger.d(TAG, msg);
            // Found by exact unique id. If the device is not in myDevices, the cache and the
            // listeners are still handled.
            int pos = getPosInMyDevicesList(deviceUniqueID);

            // Remove the device from our own list of devices (but not necessarily the persisted list, read on)
            if (pos > -1) {
                myDevices.remove(pos);
            }

            // The device name is upper-cased for DalleVoManager, so name must be non-null here.
            DalleVoManager.getInstance().removeDevice(sxfiDevice.name.toUpperCase(), deviceUniqueID);

            if (doCacheUpdate) {
                Common preferenceCommon = (Common) Common.appContext;

                // If isDisconnected is true, remove the device from the cached list in the SharedPreferences
                if (isDisconnected) {
                    // Removal rewrites the whole cached list as JSON under a single preferences
                    // key. apply() runs even when nothing was removed, and it writes
                    // asynchronously.
                    SharedPreferences preferences = preferenceCommon.getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    Logger.d("Common", "removeCachedSXFIMyDevices> device: ".concat(deviceUniqueID));

                    ArrayList<ProductConfig> list = preferenceCommon.loadCachedDevices();

                    if (list != null) {
                        // Be sure to get the position of the device with reference to the SharedPreferences
                        int cachePos = Common.findCachedDevicePos(sxfiDevice, list);

                        Logger.d("Common", "removeCachedSXFIMyDevices> pos: " + cachePos);

                        if (cachePos > -1) {
                            list.remove(cachePos);
                            editor.putString("PenguinPreference_CachedSXFIMyDevices", preferenceCommon.gson.toJson(list));
                        }
                    }
                    editor.apply();
                } else {
                    // Otherwise only update the cached entry
                    preferenceCommon.updateCachedDevice(sxfiDevice);
                }
            }

            // Only ManageMyDevicesFragment owners (kind above 3) refresh their adapter, and only
            // while attached to an activity. The adapter gets the current list of the singleton.
            for (ActivityEventHandler listener : myDevicesListeners) {
                switch (listener.kind) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        continue;
                    default: {
                        ManageMyDevicesFragment fragment = (ManageMyDevicesFragment) listener.owner;
                        Context context = fragment.getActivity();
                        if (context != null) {
                            ArrayList<ProductConfig> devices = getInstance().myDevices;
                            fragment.deviceAdapter.replaceItems(context.getString(2131886595), devices);
                        }
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Clears the active flag on each entry of myDevices and of the cached list. Every cached entry
     * is written back one at a time through updateCachedDevice.
     */
    public final void resetHeadProfileUpdateFlags() {
        ArrayList<ProductConfig> devices = myDevices;
        if (devices != null) {
            for (ProductConfig device : devices) {
                if (device != null) {
                    device.active = false;
                }
            }
        }
        ArrayList<ProductConfig> list = ((Common) Common.appContext).loadCachedDevices();
        if (list != null) {
            for (ProductConfig device : list) {
                if (device != null) {
                    device.active = false;
                    ((Common) Common.appContext).updateCachedDevice(device);
                }
            }
        }
    }

    /**
     * Asks only until appDataFeatureReceived becomes true. The answer arrives at
     * appDataFeatureCallback.
     */
    public final void fetchAppDataFeature() {
        if (!appDataFeatureReceived) {
            SXFIAccountMgr.getInstance().getAppDataFeature(appDataFeatureCallback);
        }
    }

    public final void resumePendingEvent() {
        // Nothing is resumed when pendingEvent is 0. The stored event code is mapped through
        // ActionResolver.ordinal to choose the operation, and all saved resume state is cleared afterwards,
        // even when no branch matched.
        if (pendingEvent != 0) {
            Logger.d(TAG, "resumePendingEvent", true);
            String uniqueId = resumeUniqueId;
            // pos is the index of the saved device in myDevices, or -1 when the device is gone or
            // the list is null.
            int pos = -1;
            if (myDevices != null) {
                for (int i = 0; i < myDevices.size(); i++) {
                    if (myDevices.get(i).uniqueId.equals(uniqueId)) {
                        pos = i;
                        break;
                    }
                }
            }
            // The cursor is set one before the device, because the next *NextDevice call
            // increments first. For example, with pos 2 the cursor becomes 1, and the loop resumes
            // at 2. A missing device leaves -1, so the loop restarts at 0.
            actionIndex = pos;
            if (pos > -1) {
                actionIndex = pos - 1;
            }
            int ordinal = ActionResolver.ordinal(pendingEvent);
            if (ordinal == 1) {
                startMyDevicesPersonalizationCycle();
            } else if (ordinal == 2) {
                startSendHeadProfileData(pendingResumeDevice, pendingHeadProfileCallback);
            } else if (ordinal == 3) {
                startSendHeadphoneData(pendingResumeDevice);
            } else if (ordinal == 7) {
                startSendGEQGainsData(pendingResumeDevice);
            }
            pendingHeadProfileCallback = null;
            pendingResumeDevice = null;
            pendingEvent = 0;
            resumeUniqueId = null;
        }
    }

    /**
     * One step of the GEQ gains loop. It advances actionIndex, selects or connects the entry's
     * device, and starts the GEQ event. An empty list returns without clearing busy.
     */
    public final void sendGEQGainsNextDevice() {
        if (myDevices.isEmpty()) {
            Logger.w(TAG, "sendGEQGainsNextDevice> mMyDevicesList is empty!");
            return;
        }
        // If myDevices shrank since the loop started, the cursor moves back by the shortfall,
        // clamped at 0. For example, with count 5, a list of 3 and the cursor just moved to 4, the
        // cursor becomes 2 and the count 3.
        actionIndex++;
        if (myDevices.size() < myDevicesCount) {
            int difference = myDevicesCount - myDevices.size();
            actionIndex = Math.max(actionIndex - difference, 0);
            myDevicesCount = myDevices.size();
        }
        Logger.d(TAG, "sendGEQGainsNextDevice> mMyDevicesActionIndex: " + actionIndex + " size: " + myDevicesCount, true);
        int index = actionIndex;
        // Past the end: the loop state is reset, discovered devices are scheduled for removal,
        // listeners hear that communication ended, and any deferred personalization starts after
        // its delay.
        if (index >= myDevicesCount) {
            Logger.w(TAG, "sendGEQGainsNextDevice> end of my devices list, sending geq gains to all devices done!");
            actionIndex = -1;
            myDevicesCount = 0;
            skipUsbGeqGains = false;
            busy = false;
            BleConnectionManager.getInstance().scheduleRemoveDiscoveredDevices();
            for (ActivityEventHandler listener : myDevicesListeners) {
                listener.onCommunicationEnded();
            }
            if (pendingPersonalization) {
                startMyDevicesPersonalizationProcess(true);
            }
            return;
        }
        ProductConfig device = myDevices.get(index);
        SXFIProductTransport transport = device.transport;
        if (transport == SXFIProductTransport.USB) {
            if (skipUsbGeqGains) {
                sendGEQGainsNextDevice();
                return;
            }
            if (usbCtDevice != null) {
                setActiveCtDevice(usbCtDevice);
            }
        } else if (transport == SXFIProductTransport.BLE) {
            String deviceAddress = device.macAddress;
            // A BLE entry whose MAC address equals the USB wrapper's cacheKey is the same headset
            // already reached over USB, so it is passed over.
            if (usbCtDevice != null && deviceAddress != null && deviceAddress.equals(usbCtDevice.cacheKey)) {
                sendGEQGainsNextDevice();
                return;
            }
            BluzDeviceBase bleDev = getDiscoveredDevice(device);
            // A BLE device that is not discovered, or that reports updating, is not connected. The
            // step then runs on whatever device is already active.
            if (bleDev != null && !bleDev.updating) {
                connectBleDevice("sendGEQGainsNextDevice", bleDev);
            }
        }
        if (activeDevice != null) {
            busy = true;
            activeDevice.registerCtDeviceInfoListener(geqGainsCallback);
            CtDeviceWrapper2 current = activeDevice;
            current.sessionCallback = geqGainsCallback;
            // After starting the GEQ event on the active device, the loop waits for the callback
            // before moving on to the next device.
            current.startGeqGainsEvent();
            return;
        }
        // With no active device, a BT entry that is SXFI-ready but not ready gets a simulated
        // event 8, which ends this step. Any other entry moves straight to the next one.
        DeviceManager.getInstance();
        if (DeviceManager.isSxfiReady(device)) {
            if (device.transport == SXFIProductTransport.BT && !device.ready) {
                startSimulatedEvent(device, 8);
                return;
            }
        }
        sendGEQGainsNextDevice();
    }

    /**
     * One step of the head profile loop, similar to the GEQ loop. It also keeps sendingHeadProfile
     * set while running and reports 100 to headProfileCompleteCallback at the end.
     */
    public final void sendHeadProfileNextDevice() {
        if (myDevices.isEmpty()) {
            Logger.w(TAG, "sendHeadProfileNextDevice> mMyDevicesList is empty!");
            // With an empty list, the waiting callback is answered at once. If there is none,
            // nothing else happens and busy is left as it was.
            ProfileCompleteCallback callback = headProfileCompleteCallback;
            if (callback != null) {
                callback.onResult(100, null);
                headProfileCompleteCallback = null;
                return;
            }
        } else {
            actionIndex++;
            if (myDevices.size() < myDevicesCount) {
                int difference = myDevicesCount - myDevices.size();
                // Math.max already clamps at 0, so the following check is redundant. The rule is
                // the same as in the GEQ loop: move back by the shortfall and adopt the new size.
                if ((actionIndex = Math.max(actionIndex - difference, 0)) < 0) {
                    actionIndex = 0;
                }
                myDevicesCount = myDevices.size();
            }
            Logger.d(TAG, "sendHeadProfileNextDevice> mMyDevicesActionIndex: " + actionIndex + " size: " + myDevicesCount, true);
            int index = actionIndex;
            if (index < myDevicesCount) {
                ProductConfig device = myDevices.get(index);
                SXFIProductTransport transport = device.transport;
                if (transport == SXFIProductTransport.USB) {
                    if (usbCtDevice != null) {
                        setActiveCtDevice(usbCtDevice);
                    }
                } else if (transport == SXFIProductTransport.BLE) {
                    String deviceAddress = device.macAddress;
                    if (usbCtDevice != null && deviceAddress != null && deviceAddress.equals(usbCtDevice.cacheKey)) {
                        sendHeadProfileNextDevice();
                        return;
                    }
                    // Unlike the GEQ and headphone loops, the device is connected without checking
                    // its updating flag. A null discovered device is only logged by
                    // connectBleDevice.
                    connectBleDevice("sendHeadProfileNextDevice", getDiscoveredDevice(device));
                }
                if (activeDevice != null) {
                    busy = true;
                    sendingHeadProfile = true;
                    activeDevice.registerCtDeviceInfoListener(headProfileCallback);
                    CtDeviceWrapper2 current = activeDevice;
                    current.sessionCallback = headProfileCallback;
                    current.startHeadProfileEvent();
                    return;
                }
                DeviceManager.getInstance();
                if (DeviceManager.isSxfiReady(device)) {
                    // For BT entries that are SXFI-ready, the simulated event 3 is used while the
                    // entry's active flag is false.
                    if (device.transport == SXFIProductTransport.BT && !device.active) {
                        startSimulatedEvent(device, 3);
                        return;
                    }
                }
                sendHeadProfileNextDevice();
                return;
            }
            Logger.w(TAG, "sendHeadProfileNextDevice> end of my devices list, sending head profile to all devices done!");
            actionIndex = -1;
            myDevicesCount = 0;
            busy = false;
            sendingHeadProfile = false;
            BleConnectionManager.getInstance().scheduleRemoveDiscoveredDevices();
            // The callback is nulled after its single report, so a later loop cannot call it
            // twice.
            ProfileCompleteCallback callback = headProfileCompleteCallback;
            if (callback != null) {
                callback.onResult(100, null);
                headProfileCompleteCallback = null;
            }
            for (ActivityEventHandler listener : myDevicesListeners) {
                listener.onCommunicationEnded();
            }
            if (pendingPersonalization) {
                startMyDevicesPersonalizationProcess(true);
            }
        }
    }

    /**
     * One step of the headphone compensation loop, with the same cursor, shrink and skip rules as
     * the GEQ loop.
     */
    public final void sendHeadphoneCompNextDevice() {
        if (myDevices.isEmpty()) {
            Logger.w(TAG, "sendHeadphoneCompNextDevice> mMyDevicesList is empty!");
            return;
        }
        actionIndex++;
        if (myDevices.size() < myDevicesCount) {
            int difference = myDevicesCount - myDevices.size();
            actionIndex = Math.max(actionIndex - difference, 0);
            myDevicesCount = myDevices.size();
        }
        Logger.d(TAG, "sendHeadphoneCompNextDevice> mMyDevicesActionIndex: " + actionIndex + " size: " + myDevicesCount, true);
        int index = actionIndex;
        if (index >= myDevicesCount) {
            Logger.w(TAG, "sendHeadphoneCompNextDevice> end of my devices list, sending headphone comp to all devices done!");
            actionIndex = -1;
            myDevicesCount = 0;
            busy = false;
            BleConnectionManager.getInstance().scheduleRemoveDiscoveredDevices();
            for (ActivityEventHandler listener : myDevicesListeners) {
                listener.onCommunicationEnded();
            }
            if (pendingPersonalization) {
                startMyDevicesPersonalizationProcess(true);
            }
            return;
        }
        ProductConfig device = myDevices.get(index);
        SXFIProductTransport transport = device.transport;
        if (transport == SXFIProductTransport.USB) {
            if (usbCtDevice != null) {
                setActiveCtDevice(usbCtDevice);
            }
        } else if (transport == SXFIProductTransport.BLE) {
            String deviceAddress = device.macAddress;
            if (usbCtDevice != null && deviceAddress != null && deviceAddress.equals(usbCtDevice.cacheKey)) {
                sendHeadphoneCompNextDevice();
                return;
            }
            BluzDeviceBase bleDev = getDiscoveredDevice(device);
            if (bleDev != null && !bleDev.updating) {
                connectBleDevice("sendHeadphoneCompNextDevice", bleDev);
            }
        }
        if (activeDevice != null) {
            activeDevice.registerCtDeviceInfoListener(headphoneCallback);
            CtDeviceWrapper2 current = activeDevice;
            current.sessionCallback = headphoneCallback;
            // busy takes the start call's result, so a start that reports false lets other
            // operations begin while this loop waits.
            busy = current.startHeadphoneCompEvent();
            return;
        }
        DeviceManager.getInstance();
        if (DeviceManager.isSxfiReady(device)) {
            // With no active device, an SXFI-ready BT entry that is not yet personalized gets
            // simulated event 4.
            if (device.transport == SXFIProductTransport.BT && !device.personalized) {
                startSimulatedEvent(device, 4);
                return;
            }
        }
        sendHeadphoneCompNextDevice();
    }

    /**
     * Stores the device, then tells each active-device listener. A non-null device gives kind 1
     * listeners' session callback to the device and refreshes fragments. Null dismisses the setup
     * dialogs and refreshes fragments.
     */
    public final void setActiveCtDevice(CtDeviceWrapper2 device) {
        activeDevice = device;
        HashSet<OutputRouter> listeners = activeCtDeviceListeners;
        if (device != null) {
            for (OutputRouter listener : listeners) {
                switch (listener.kind) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        continue;
                    case 1:
                        // Always true inside this branch, so the warning below is never logged.
                        if (device != null) {
                            device.callback = ((BaseActivity) listener.target).sessionCallback;
                            continue;
                        }
                        Logger.w("BaseActivity", "device is null");
                        continue;
                    default: {
                        ManageMyDevicesFragment fragment = (ManageMyDevicesFragment) listener.target;
                        if (fragment.deviceAdapter != null) {
                            fragment.handler.post(new ListRefreshRunnable(listener, 0));
                        }
                        continue;
                    }
                }
            }
        } else {
            for (OutputRouter listener : listeners) {
                switch (listener.kind) {
                    case 0: {
                        AboutActivity activity = (AboutActivity) listener.target;
                        // Each activity kind keeps its own settingUpDeviceDialog. It is dismissed
                        // only while showing, and then nulled so it is not dismissed twice.
                        Dialog dialog = activity.settingUpDeviceDialog;
                        if (dialog != null && dialog.isShowing()) {
                            activity.settingUpDeviceDialog.dismiss();
                            activity.settingUpDeviceDialog = null;
                        }
                        continue;
                    }
                    case 1:
                        ((BaseActivity) listener.target).dismissAllDialogs();
                        continue;
                    case 2: {
                        MainActivity activity = (MainActivity) listener.target;
                        Dialog dialog = activity.settingUpDeviceDialog;
                        if (dialog != null && dialog.isShowing()) {
                            activity.settingUpDeviceDialog.dismiss();
                            activity.settingUpDeviceDialog = null;
                        }
                        continue;
                    }
                    case 3: {
                        NoDetailViewActivity activity = (NoDetailViewActivity) listener.target;
                        Dialog dialog = activity.settingUpDeviceDialog;
                        if (dialog != null && dialog.isShowing()) {
                            activity.settingUpDeviceDialog.dismiss();
                            activity.settingUpDeviceDialog = null;
                        }
                        continue;
                    }
                    case 4: {
                        NowPlayingActivity activity = (NowPlayingActivity) listener.target;
                        Dialog dialog = activity.settingUpDeviceDialog;
                        if (dialog != null && dialog.isShowing()) {
                            activity.settingUpDeviceDialog.dismiss();
                            activity.settingUpDeviceDialog = null;
                        }
                        continue;
                    }
                    case 5: {
                        TopDetailViewActivity activity = (TopDetailViewActivity) listener.target;
                        Dialog dialog = activity.settingUpDeviceDialog;
                        if (dialog != null && dialog.isShowing()) {
                            activity.settingUpDeviceDialog.dismiss();
                            activity.settingUpDeviceDialog = null;
                        }
                        continue;
                    }
                    default: {
                        // Fragments dismiss their dialog, and the list refresh is posted only once
                        // an adapter exists.
                        ManageMyDevicesFragment fragment = (ManageMyDevicesFragment) listener.target;
                        fragment.dismissDialog();
                        if (fragment.deviceAdapter != null) {
                            fragment.handler.post(new ListRefreshRunnable(listener, 1));
                        }
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Sets registered on the first entry matching MAC address and transport, saves it to the cache
     * and notifies the list listeners. When no entry matches, nothing is saved or told.
     */
    public final void updateDeviceFlag(final String deviceAddress, SXFIProductTransport transportType, boolean bRegistered) {
        Common common = (Common) Common.appContext;

        for (ProductConfig device : myDevices) {
            if (device.macAddress != null) {
                if (device.transport == transportType && device.macAddress.equals(deviceAddress)) {
                    device.registered = bRegistered;
                    common.updateCachedDevice(device);

                    for (ActivityEventHandler listener : myDevicesListeners) {
                        listener.onFwUpdateAvailableChanged();
                    }
                    break;
                }
            }
        }
    }

    public final void setShowPersonalizingSnackBarAllowed(boolean isAllowed) {
        Logger.d(TAG, "setShowPersonalizingSnackBarAllowed> isAllowed: " + isAllowed);
        snackBarAllowed = isAllowed;
    }

    /**
     * Schedules a single discovered-device addition 10 seconds out while addition is enabled and
     * the active device is not hardware-plus. Removing the task first keeps repeated calls from
     * stacking.
     */
    public final void schedulePersonalizationRetry() {
        // The returned instance is unused; the method works on this object's own fields.
        getInstance();
        boolean isReady = isActiveDeviceReady(activeDevice);
        if (discoveredDeviceAdditionEnabled && !isReady) {
            handler.removeCallbacks(discoveredDeviceAdditionTask);
            handler.postDelayed(discoveredDeviceAdditionTask, 10000L);
        }
    }

    /**
     * Begins a personalization pass over the whole list, or marks it pending if an event, a
     * personalization or a send is in progress.
     */
    public final void startMyDevicesPersonalizationCycle() {

        Logger.d(TAG, "startMyDevicesPersonalizationCycle>");

        if (isActiveDeviceEventRunning() || personalizing) {
            Logger.w(TAG, "startMyDevicesPersonalizationCycle> we are still in middle of personalizing device, set pending my devices personalization");
            pendingPersonalization = true;
        } else if (busy) {
            // The flag was set to true to indicate that we are already in the middle of sending something, do not proceed
            Logger.w(TAG, "startMyDevicesPersonalizationCycle> we are still in middle of sending something, set pending my devices personalization");
            pendingPersonalization = true;
        } else {
            pendingPersonalization = false;
            busy = true;

            // A fresh map marks every device as not yet started, in list order. Its size becomes
            // the loop count.
            LinkedHashMap<ProductConfig, Boolean> multimap = new LinkedHashMap<>();
            personalizationMap = multimap;
            for (ProductConfig device : myDevices) {
                multimap.put(device, Boolean.FALSE);
            }

            myDevicesCount = personalizationMap.size();
            // General BLE discovery is stopped before connecting to devices one by one.
            BleConnectionManager.getInstance().stopGeneralDiscovery(false);

            // The discovered BLE count is recorded, so the end of the pass can tell whether new
            // BLE devices showed up.
            ArrayList<ProductConfig> bleDevices = getBleDevicesInMyList();
            cachedDeviceCount = bleDevices.size();

            initialPersonalizationNextDevice();
        }
    }

    /**
     * Posts the personalization task only when the list holds a BLE device, an SXFI-ready BT
     * device, or a discovered BLE device paired by bonding. Otherwise it returns without setting
     * any flag.
     */
    public final void startMyDevicesPersonalizationProcess(boolean isStartWithDelay) {
        Logger.d(TAG, "startMyDevicesPersonalizationProcess> isStartWithDelay: " + isStartWithDelay + ", isModularPersonalization: true", true);
        boolean hasBleDevice = hasBleDevice();
        ArrayList<ProductConfig> devices = myDevices;
        boolean hasSxfiReadyDevice = false;
        if (devices != null) {
            for (ProductConfig device : devices) {
                if (device.transport == SXFIProductTransport.BT) {
                    DeviceManager.getInstance();
                    if (DeviceManager.isSxfiReady(device)) {
                        hasSxfiReadyDevice = true;
                        break;
                    }
                }
            }
        }
        // Despite the null check on myDevices, this loop looks only at the BLE manager's
        // discovered devices.
        boolean hasBleAndClassicMatch = false;
        if (myDevices != null) {
            for (BluzDeviceBase bleDev : BleConnectionManager.getInstance().discoveredDevices) {
                BleConnectionManager.getInstance();
                if (BleConnectionManager.isBondedPairing(bleDev)) {
                    hasBleAndClassicMatch = true;
                    break;
                }
            }
        }
        Logger.d(TAG, "startMyDevicesPersonalizationProcess> isMyDeviceListHasBLEDevice: " + hasBleDevice, true);
        Logger.d(TAG, "startMyDevicesPersonalizationProcess> isMyDeviceListHasSXFIReadyDevice: " + hasSxfiReadyDevice, true);
        Logger.d(TAG, "startMyDevicesPersonalizationProcess> isMyDeviceListHasBLEAndConnectedClassicMatch: " + hasBleAndClassicMatch, true);
        if (!hasBleDevice && !hasSxfiReadyDevice && !hasBleAndClassicMatch) {
            return;
        }
        Logger.d(TAG, "startMyDevicesPersonalizationProcess> has either min 1 ble or sxfi ready device in my device list.");
        Logger.d(TAG, "removeStartMyDevicesPersonalizationProcessCallback>");
        // An earlier pending post is removed first, so at most one task waits on the handler.
        handler.removeCallbacks(myDevicesPersonalizationTask);
        singleDevicePersonalizing = true;
        if (!personalizing) {
            if (isStartWithDelay) {
                // With the delay, the task runs 5 seconds later. If a personalization is already
                // running, the task is not posted and the pending flag is set instead.
                handler.postDelayed(myDevicesPersonalizationTask, 5000L);
                return;
            }
            handler.post(myDevicesPersonalizationTask);
            return;
        }
        Logger.d(TAG, "startMyDevicesPersonalizationProcess> there is an on-going device personalization, set pending personalization flag to true");
        pendingPersonalization = true;
    }

    /**
     * Sends GEQ gains to one device, or to every listed device when device is null. Nothing
     * happens during an event, a personalization or a send, or while the playback device is not
     * ready.
     */
    public final void startSendGEQGainsData(CtDeviceWrapper2 device) {
        Logger.getInstance().log("startSendGEQGainsData>");
        if (isActiveDeviceEventRunning() || personalizing) {
            Logger.w(TAG, "startSendGEQGainsData> we are still in middle of personalizing device...");
            return;
        }
        if (busy) {
            Logger.w(TAG, "startSendGEQGainsData> we are still in middle of sending something, skip this process");
            return;
        }
        if (isActivePlaybackDeviceNotReadyYet()) {
            Logger.getInstance().log("startSendGEQGainsData> prioritizing ");
            return;
        }
        currentSendDevice = device;
        BleConnectionManager.getInstance().stopGeneralDiscovery(false);
        // With a null device, the list loop starts from the current cursor. That cursor is -1
        // after any finished loop.
        if (device == null) {
            myDevicesCount = myDevices.size();
            sendGEQGainsNextDevice();
            return;
        }
        Logger.getInstance().log("sendSingleGEQGainsData>");
        // For a single device, only USB switches the active device. Any other transport uses
        // whatever is already active, and nothing is sent when no device is active.
        if (device.transport == SXFIProductTransport.USB) {
            if (usbCtDevice != null) {
                setActiveCtDevice(usbCtDevice);
            }
        }
        if (activeDevice != null) {
            busy = true;
            activeDevice.registerCtDeviceInfoListener(geqGainsCallback);
            CtDeviceWrapper2 current = activeDevice;
            current.sessionCallback = geqGainsCallback;
            current.startGeqGainsEvent();
        }
    }

    /**
     * Same guards and dispatch as the GEQ start, plus a head profile readiness check. Every
     * refusal still answers the callback with 100, so callers are not left waiting.
     */
    public final void startSendHeadProfileData(CtDeviceWrapper2 device, ProfileCompleteCallback callback) {
        Logger.d(TAG, "startSendHeadProfileData>", true);
        if (isActiveDeviceEventRunning() || personalizing) {
            Logger.w(TAG, "startSendHeadProfileData> we are still in middle of personalizing device...");
            if (callback != null) {
                callback.onResult(100, null);
            }
            return;
        }
        if (busy) {
            Logger.w(TAG, "startSendHeadProfileData> we are still in middle of sending something, skip this process");
            if (callback != null) {
                callback.onResult(100, null);
            }
            return;
        }
        // The readiness check applies only when a device is active. The active device is told the
        // profile is not ready before the refusal is reported.
        if (activeDevice != null && !CtDeviceWrapper2.isHeadProfileReady()) {
            activeDevice.notifyHeadProfileNotReady();
            if (callback != null) {
                callback.onResult(100, null);
            }
            return;
        }
        // The callback is stored only once all guards pass. The loop or stopSendHeadProfileData
        // later consumes it.
        headProfileCompleteCallback = callback;
        currentSendDevice = device;
        BleConnectionManager.getInstance().stopGeneralDiscovery(false);
        if (device == null) {
            myDevicesCount = myDevices.size();
            sendHeadProfileNextDevice();
            return;
        }
        if (device.transport == SXFIProductTransport.USB) {
            if (usbCtDevice != null) {
                setActiveCtDevice(usbCtDevice);
            }
        }
        if (activeDevice != null) {
            busy = true;
            sendingHeadProfile = true;
            activeDevice.registerCtDeviceInfoListener(headProfileCallback);
            CtDeviceWrapper2 current = activeDevice;
            current.sessionCallback = headProfileCallback;
            current.startHeadProfileEvent();
        }
    }

    /**
     * Same guards and dispatch as startSendGEQGainsData, written as nested branches. A refusal is
     * only logged.
     */
    public final void startSendHeadphoneData(CtDeviceWrapper2 device) {
        Logger.getInstance().log("startSendHeadphoneData>");
        if (isActiveDeviceEventRunning() || personalizing) {
            Logger.w(TAG, "startSendHeadphoneData> we are still in middle of personalizing device...");
        } else {
            if (busy) {
                // The flag was set to true to indicate that we are already in the middle of sending something, do not proceed
                Logger.w(TAG, "startSendHeadphoneData> we are still in middle of sending something, skip this process");
            } else {
                boolean notReady = isActivePlaybackDeviceNotReadyYet();
                if (notReady) {
                    Logger.getInstance().log("startSendHeadphoneData> prioritizing ");
                } else {
                    currentSendDevice = device;
                    BleConnectionManager.getInstance().stopGeneralDiscovery(false);
                    if (device == null) {
                        myDevicesCount = myDevices.size();
                        sendHeadphoneCompNextDevice();
                    } else {
                        Logger.getInstance().log("startSingleHeadphone>");
                        if (device.transport == SXFIProductTransport.USB) {
                            if (usbCtDevice != null) {
                                setActiveCtDevice(usbCtDevice);
                            }
                        }

                        if (activeDevice != null) {
                            activeDevice.registerCtDeviceInfoListener(headphoneCallback);
                            CtDeviceWrapper2 current = activeDevice;
                            current.sessionCallback = headphoneCallback;
                            busy = current.startHeadphoneCompEvent();
                        }
                    }
                }
            }
        }
    }

    /**
     * Records the device and event, marks the entry as personalizing, shows 100 percent, refreshes
     * the lists, and posts the start task 2 seconds later. Event 0 is ignored.
     */
    public final void startSimulatedEvent(ProductConfig device, int event) {
        if (event != 0) {
            Logger.d(TAG, "startSimulatedEvent> sxfiDevice: " + device.getDisplayName() + ", event: " + EnumMappings.toCommandName(event), true);
            simulatedDevice = device;
            simulatedEvent = event;
            device.pendingTask = ConnectionState.PERSONALIZING_PROGRESS;
            notifyPersonalizationProgress(100);
            notifyMyDevicesUpdated();
            handler.postDelayed(simulatedEventStartTask, 2000L);
        }
    }

    /**
     * Starts initial setup for the device at index. Returns 2 while another event or
     * personalization runs, -1 for a bad index, -3 for a device other than the pending-disconnect
     * one, 1 for an undiscovered BLE device, and 0 otherwise.
     */
    public final int startSingleDevicePersonalization(int index) {
        Logger.d(TAG, "startSingleDevicePersonalization> index: " + index);
        if (isActiveDeviceEventRunning() || personalizing) {
            Logger.w(TAG, "startSingleDevicePersonalization> we are still in middle of personalizing device, skip this process");
            return 2;
        }
        ArrayList<ProductConfig> devices = myDevices;
        // Negative indexes pass this check, so callers must pass index 0 or higher.
        if (devices == null || devices.size() <= index) {
            Logger.w(TAG, "Index out of bounds for length of DevicesList");
            return -1;
        }
        ProductConfig device = myDevices.get(index);
        if (device != null) {
            String pendingDisconnectAddress = DeviceManager.getInstance().pendingDisconnectAddress;
            // When DeviceManager is waiting on a disconnect, only the device with that address,
            // compared ignoring case, may be set up.
            if (pendingDisconnectAddress != null && !pendingDisconnectAddress.equalsIgnoreCase(device.uniqueId)) {
                Logger.w(TAG, "startSingleDevicePersonalization> Skip this device as we are only interested in the remote device.");
                return -3;
            }
            if (device.transport == SXFIProductTransport.BLE && getDiscoveredDevice(device) == null) {
                Logger.w(TAG, "startSingleDevicePersonalization> device not discovered");
                return 1;
            }
        }
        singleDevicePersonalizing = true;
        // A single setup cancels any scheduled discovered-device addition.
        stopDiscoveredDeviceAddition();
        Logger.d(TAG, "initialSetupSingleDevice> index: " + index);
        if (index >= myDevices.size()) {
            Logger.w(TAG, "initialSetupSingleDevice> index out of bound!!");
            return 0;
        }
        ProductConfig targetDevice = myDevices.get(index);
        SXFIProductTransport transport = targetDevice.transport;
        if (transport == SXFIProductTransport.USB) {
            if (usbCtDevice != null) {
                setActiveCtDevice(usbCtDevice);
            }
        } else if (transport == SXFIProductTransport.BLE) {
            connectBleDevice("initialSetupSingleDevice", getDiscoveredDevice(targetDevice));
        }
        // When a device is active, personalizing and busy are both set whatever the start call
        // returns.
        if (activeDevice != null) {
            activeDevice.registerCtDeviceInfoListener(personalizationCallback);
            CtDeviceWrapper2 current = activeDevice;
            current.sessionCallback = personalizationCallback;
            current.startInitPersonalizationSetupEvent("initialSetupSingleDevice");
            personalizing = true;
            busy = true;
            return 0;
        }
        DeviceManager.getInstance();
        // With no active device, an SXFI-ready BT entry whose query is not done gets simulated
        // event 2. Either way the result is 0.
        if (DeviceManager.isSxfiReady(targetDevice)) {
            if (targetDevice.transport == SXFIProductTransport.BT && !targetDevice.queryDone) {
                startSimulatedEvent(targetDevice, 2);
            }
        }
        return 0;
    }

    /**
     * Connects the given BLE device and starts event 7 on it with queryButtonCallback. bluzDevice
     * must be non-null, because its address is logged first.
     */
    public final void startSingleDeviceQuerySxfiButton(BluzDeviceBase bluzDevice) {
        String msg = "startSingleDeviceQuerySXFIButton> dev: " + bluzDevice.address;
        Logger.d(TAG, msg, true);

        if (isActiveDeviceEventRunning() || personalizing) {
            Logger.w(TAG, "startSingleDeviceQuerySXFIButton> we are still in middle of personalizing device, skip this process");
        } else {
            if (busy) {
                // The flag was set to true to indicate that we are already in the middle of sending something, do not proceed
                Logger.w(TAG, "startSingleDeviceQuerySXFIButton> we are still in middle of sending something, skip this process");
            } else {
                BleConnectionManager.getInstance().stopGeneralDiscovery(false);
                Logger.d(TAG, "> queryDeviceSXFIButtonState> ", true);
                connectBleDevice("queryDeviceSXFIButtonState", bluzDevice);
                if (activeDevice != null) {
                    activeDevice.registerCtDeviceInfoListener(queryButtonCallback);
                    CtDeviceWrapper2 current = activeDevice;
                    current.sessionCallback = queryButtonCallback;
                    if (current.device != null) {
                        Logger.getInstance().log("CtDeviceWrapper> startQuerySXFIButtonStateEvent>");
                        // The event is recorded on the wrapper first. It begins at once only when
                        // the wrapper is already eventReady; otherwise the connection state is
                        // checked later.
                        current.setActiveCtDeviceEvent(7);
                        if (current.eventReady) {
                            current.checkConnectingState();
                        }
                    } else {
                        Logger.getInstance().log("CtDeviceWrapper> sendQuerySXFIButtonState> CtDevice is NULL!");
                    }
                }
            }
        }
    }

    /**
     * Maps the unique id to its list index and starts single-device personalization there. A
     * device missing from myDevices is only logged.
     */
    public final void startSinglePersonalizationProcess(String uniqueID)
    {
        Logger.d(TAG, "startSinglePersonalizationProcess> uniqueID: " + uniqueID + ", isSinglePersonalizationAllowedToStart: " + singleSetupAllowed, true);
        // Start a new personalization only when the single personalization process is allowed
        if (uniqueID == null || !singleSetupAllowed)
        {
            return;
        }

        int pos = getPosInMyDevicesList(uniqueID);
        if (pos >= 0)
        {
            startSingleDevicePersonalization(pos);
        } else {
            Logger.w(TAG, "startPersonalizationProcess> device is not in my device list. uniqueID: ".concat(uniqueID));
        }
    }

    /**
     * Adds a detected device to myDevices and the cache, then refreshes the list screens and may
     * post a prompt. A cached device is renamed and restored, while an unknown device is created
     * from the account manager's product mapping.
     */
    public final void addSxfiDeviceToMyDeviceList(SXFIProductTransport transportType, String deviceName, String deviceId, String address) {
        String msg = "addSXFIDeviceToMyDeviceList> detected name:" + deviceName + ", uniqueID: " + deviceId + ", transportType: " + transportType;
        Logger.d(TAG, msg, true);

        ProductConfig sxfiDevice = findCachedDevice(deviceId);

        if (sxfiDevice != null) {
            Logger.d(TAG, "addSXFIDeviceToMyDeviceList> device already in our cache, update details.");
            msg = "addSXFIDeviceToMyDeviceList> isHeadProfileUpdate: " + sxfiDevice.active;
            Logger.d(TAG, msg);
            sxfiDevice.name = deviceName;

            // A cached device goes back into myDevices only when it is absent from the list and
            // still visible.
            if (findMyDeviceByUniqueId(deviceId) == null && sxfiDevice.visible) {
                ArrayList<ProductConfig> devices = ((Common) Common.appContext).loadCachedDevices();
                int position = -1;
                if (devices != null) {
                    for (int i = 0; i < devices.size(); i++) {
                        // The position is the location of the device in the cached list
                        if (devices.get(i).uniqueId.equalsIgnoreCase(deviceId)) {
                            position = i;
                            break;
                        }
                    }
                }

                // If the cached position lies beyond our own list, append the device at the end;
                // otherwise insert it at that position
                if (position > myDevices.size()) {
                    // A cached position beyond the list size appends the device; a position equal
                    // to the size also appends it through add(index). For example, with a list of
                    // 3, position 5 appends and position 1 inserts in front of the second entry.
                    myDevices.add(sxfiDevice);
                } else {
                    myDevices.add(position, sxfiDevice);
                }
            }

            // Update details in cache
            ((Common) Common.appContext).updateCachedDevice(sxfiDevice);
        } else {
            Logger.d(TAG, "addSXFIDeviceToMyDeviceList> device not in cache, add new device.");

            // Device from cache does not exist, create a new added device
            SXFIProductMapping sxfiProductMapping = SXFIAccountMgr.getInstance().getProductMapping(deviceName, deviceId, transportType);

            if (sxfiProductMapping != null) {
                msg = "addSXFIDeviceToMyDeviceList> sxfiProductMapping: " + sxfiProductMapping.getUniqueID();
                Logger.d(TAG, msg, true);

                // The device class comes from the mapping. A null mapping leaves sxfiDevice null,
                // so nothing is added and no listener is told.
                sxfiDevice = new ProductConfig(transportType, deviceName, deviceId, address, sxfiProductMapping.getDeviceClass());

                // Transports other than USB, BLE or BT are cached but not put in myDevices.
                if (transportType == SXFIProductTransport.USB) {
                    myDevices.add(0, sxfiDevice);
                } else if (transportType == SXFIProductTransport.BLE || transportType == SXFIProductTransport.BT) {
                    msg = "addSXFIDeviceToMyDeviceList> add to my device list: " + sxfiProductMapping.getUniqueID();
                    Logger.d(TAG, msg);
                    myDevices.add(sxfiDevice);
                }

                ((Common) Common.appContext).cacheDevice(sxfiDevice);
            } else {
                Logger.d(TAG, "addSXFIDeviceToMyDeviceList> sxfiProductMapping is null");
            }
        }

        if (sxfiDevice != null) {
            for (ActivityEventHandler listener : myDevicesListeners) {
                switch (listener.kind) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        continue;
                    default: {
                        ManageMyDevicesFragment fragment = (ManageMyDevicesFragment) listener.owner;
                        Context context = fragment.getActivity();
                        if (context != null) {
                            ArrayList<ProductConfig> devices = getInstance().myDevices;
                            fragment.deviceAdapter.replaceItems(context.getString(2131886595), devices);
                            fragment.refreshDeviceList();
                            fragment.deviceAdapter.selectedFirmware = sxfiDevice;
                            SXFIAccountMgr accountMgr = SXFIAccountMgr.getInstance();
                            String name = sxfiDevice.name;
                            String uniqueId = sxfiDevice.uniqueId;
                            SXFIProductTransport transport = sxfiDevice.transport;
                            SXFIProductMapping productMapping = accountMgr.getProductMapping(name, uniqueId, transport);
                            // Leaving this block posts the prompt; "continue" skips it
                            showPrompt: {
                                if (transport != SXFIProductTransport.USB) {
                                    if (transport == SXFIProductTransport.BLE) {
                                        DeviceManager.getInstance();
                                        if (!DeviceManager.hasActiveClassicDevice() && productMapping != null
                                                && !productMapping.isClassicBTAndPlaybackDevice()) {
                                            break showPrompt;
                                        }
                                    }
                                    // BLE devices that did not break out above also leave here,
                                    // because they are not BT.
                                    if (transport != SXFIProductTransport.BT || productMapping == null) {
                                        continue;
                                    }
                                    DeviceManager.getInstance();
                                    if (!DeviceManager.isSxfiReady(sxfiDevice)) {
                                        continue;
                                    }
                                }
                            }
                            fragment.handler.post(new DispatchRunnable(7, fragment));
                        }
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Cancels any simulated event, then stops the active event so it can be resumed later.
     * Personalization saves code 2, head profile 3, headphone 4 and GEQ 8. The calling thread then
     * waits up to 5 seconds on this object.
     */
    public final void stopCurrentActiveCtDeviceEvent() {
        Logger.d(TAG, "stopCurrentActiveCtDeviceEvent>", true);
        CtDeviceWrapper2 device = activeDevice;
        if (device != null) {
            int activeEvent = device.activeEvent;
            if (simulatedEvent != 0) {
                handler.removeCallbacks(simulatedEventStartTask);
                handler.removeCallbacks(simulatedEventStopTask);
                simulatedEvent = 0;
                simulatedDevice = null;
            }
            if (activeEvent != 0) {
                Logger.d(TAG, "stopCurrentActiveCtDeviceEvent> active ctdevice event: ".concat(EnumMappings.toCommandName(activeEvent)), true);
                // The branch is chosen by ActionResolver.ordinal of the event code, the same
                // mapping that resumePendingEvent uses.
                int ordinal = ActionResolver.ordinal(activeEvent);
                if (ordinal == 1) {
                    Logger.d(TAG, "stopMyDevicesPersonalizationCycle> isResumeLater: true");
                    CtDeviceWrapper2 current = activeDevice;
                    if (current != null) {
                        current.unregisterCtDeviceInfoListener(initialPersonalizationCallback);
                        activeDevice.unregisterCtDeviceInfoListener(personalizationCallback);
                        CtDeviceWrapper2 stopped = activeDevice;
                        stopped.sessionCallback = null;
                        pendingResumeDevice = currentSendDevice;
                        pendingEvent = 2;
                        resumeUniqueId = stopped.address;
                        // A BLE device is disconnected through DeviceManager and keeps
                        // activeDevice here. Any other transport clears activeDevice directly.
                        if (stopped.transport == SXFIProductTransport.BLE) {
                            DeviceManager.getInstance().disconnectBLEDevice();
                        } else {
                            setActiveCtDevice(null);
                        }
                        currentSendDevice = null;
                        myDevicesCount = 0;
                        busy = false;
                        personalizing = false;
                    } else {
                        Logger.w(TAG, "stopMyDevicesPersonalizationCycle> active ct device is null.");
                    }
                } else if (ordinal == 2) {
                    stopSendHeadProfileData(true);
                } else if (ordinal == 3) {
                    Logger.d(TAG, "stopSendHeadphoneData> isResumeLater: true");
                    CtDeviceWrapper2 current = activeDevice;
                    if (current != null) {
                        current.unregisterCtDeviceInfoListener(headphoneCallback);
                        CtDeviceWrapper2 stopped = activeDevice;
                        stopped.sessionCallback = null;
                        pendingResumeDevice = currentSendDevice;
                        pendingEvent = 4;
                        resumeUniqueId = stopped.address;
                        if (stopped.transport == SXFIProductTransport.BLE) {
                            DeviceManager.getInstance().disconnectBLEDevice();
                        } else {
                            setActiveCtDevice(null);
                        }
                        currentSendDevice = null;
                        myDevicesCount = 0;
                        busy = false;
                    } else {
                        Logger.w(TAG, "stopSendHeadphoneData> active ct device is null.");
                    }
                } else if (ordinal == 7) {
                    Logger.d(TAG, "stopSendGEQGainsData> isResumeLater: true");
                    CtDeviceWrapper2 current = activeDevice;
                    if (current != null) {
                        current.unregisterCtDeviceInfoListener(geqGainsCallback);
                        CtDeviceWrapper2 stopped = activeDevice;
                        stopped.sessionCallback = null;
                        pendingResumeDevice = currentSendDevice;
                        pendingEvent = 8;
                        resumeUniqueId = stopped.address;
                        if (stopped.transport == SXFIProductTransport.BLE) {
                            DeviceManager.getInstance().disconnectBLEDevice();
                        } else {
                            setActiveCtDevice(null);
                        }
                        currentSendDevice = null;
                        myDevicesCount = 0;
                        busy = false;
                    } else {
                        Logger.w(TAG, "stopSendGEQGainsData> active ct device is null.");
                    }
                }
                // Blocks the caller for up to 5 seconds, or less if another thread calls notify on
                // this manager. After an interrupt the stack trace is printed and the method
                // returns.
                try {
                    synchronized (this) {
                        wait(5000L);
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.w(TAG, "stopCurrentActiveCtDeviceEvent> active ct device is null.");
            }
        }
    }

    /**
     * Connects the discovered device and makes the BLE wrapper active, but only while no device is
     * active. On SDK 34 and above, BleDevice instances are refused. A null device is only logged
     * with the caller's name.
     */
    public final void connectBleDevice(String caller, BluzDeviceBase bleDev) {
        if (bleDev != null) {
            if (Build.VERSION.SDK_INT >= 34 && bleDev instanceof BleDevice) {
                Logger.d(TAG, "ibluz not supported from android 14 and above due to ibluz lib compatibility issue");
                return;
            }
            if (activeDevice == null) {
                DeviceManager.getInstance().connectBLEDevice(bleDev);
                setActiveCtDevice(bleCtDevice);
            }
            return;
        }
        Logger.w(TAG, caller.concat("> BLEDev is not discovered, continue next device!"));
    }

    /**
     * Removes the pending addition task and clears addDeviceScheduled.
     */
    public void stopDiscoveredDeviceAddition()
    {
        Logger.d(TAG, "stopDiscoveredDeviceAddition>");
        handler.removeCallbacks(discoveredDeviceAdditionTask);
        addDeviceScheduled = false;
    }

    /**
     * Detaches the head profile callback and releases the device. With isResumeLater, it saves the
     * callback, device, code 3 and address for resumePendingEvent; without it, pending state and
     * the cursor are cleared. Does nothing when no device is active.
     */
    public final void stopSendHeadProfileData(boolean isResumeLater) {
        Logger.d(TAG, "stopSendHeadProfileData> isResumeLater: " + isResumeLater);
        CtDeviceWrapper2 device = activeDevice;
        if (device != null) {
            device.unregisterCtDeviceInfoListener(headProfileCallback);
            CtDeviceWrapper2 stopped = activeDevice;
            stopped.sessionCallback = null;
            if (!isResumeLater) {
                pendingEvent = 0;
                actionIndex = -1;
            } else {
                pendingHeadProfileCallback = headProfileCompleteCallback;
                pendingResumeDevice = currentSendDevice;
                pendingEvent = 3;
                resumeUniqueId = stopped.address;
            }
            if (stopped.transport == SXFIProductTransport.BLE) {
                DeviceManager.getInstance().disconnectBLEDevice();
            } else {
                setActiveCtDevice(null);
            }
            currentSendDevice = null;
            headProfileCompleteCallback = null;
            myDevicesCount = 0;
            busy = false;
            sendingHeadProfile = false;
            return;
        }
        Logger.w(TAG, "stopSendHeadProfileData> active ct device is null.");
    }

    public final void unregisterActiveCtDeviceListener(OutputRouter listener) {
        synchronized (activeCtDeviceListeners) {
            if (!activeCtDeviceListeners.contains(listener)) {
                Logger.w(TAG, "unregisterActiveCtDeviceListener> Clients is never registered.");
            } else {
                activeCtDeviceListeners.remove(listener);
            }
        }
    }

    /**
     * Starts a firmware update on a discovered BLE device. Returns 1 when not discovered, 2 while
     * an event or personalization runs, 4 while busy, and 0 otherwise, even when no device became
     * active.
     */
    public final int firmwareUpdateDevice(ProductConfig device) {
        BluzDeviceBase bleDev = getDiscoveredDevice(device);
        if (bleDev != null) {
            if (!isActiveDeviceEventRunning() && !personalizing) {
                if (busy) {
                    Logger.w(TAG, "firmwareUpdateDevice> we are still in middle of sending something, skip this process");
                    return 4;
                }
                connectBleDevice("firmwareUpdateDevice", bleDev);
                if (activeDevice != null) {
                    activeDevice.registerCtDeviceInfoListener(firmwareUpdateCallback);
                    CtDeviceWrapper2 current = activeDevice;
                    current.sessionCallback = firmwareUpdateCallback;
                    if (current.ctDevice != null) {
                        Logger.getInstance().log("CtDeviceWrapper> startFirmwareUpdateEvent> ");
                        // Event 5 is recorded before the certification check. A failed check is
                        // reported through onCertCheckFailed, and an uncertified device never
                        // reaches startFirmwareUpdate.
                        current.setActiveCtDeviceEvent(5);
                        if (!current.isSxfiCertified()) {
                            Logger.getInstance().log("CtDeviceWrapper> startFirmwareUpdateEvent> Failed SXFI cert check");
                            current.onCertCheckFailed(true);
                        } else if (current.eventReady) {
                            current.startFirmwareUpdate();
                        }
                    } else {
                        Logger.getInstance().log("CtDeviceWrapper> startFirmwareUpdateEvent> CtDevice is NULL!");
                    }
                }
                return 0;
            }
            return 2;
        }
        return 1;
    }

    public final void unregisterMyDevicesListener(ActivityEventHandler listener) {
        synchronized (myDevicesListeners) {
            if (!myDevicesListeners.contains(listener)) {
                Logger.w(TAG, "unRegisterMyDevicesListener> Clients is never registered.");
            } else {
                myDevicesListeners.remove(listener);
            }
        }
    }

    public final String getActiveDeviceUniqueId()
    {
        if (activeDevice != null)
        {
            return activeDevice.address;
        }
        return null;
    }

    public final void unregisterPersonalizationListener(PersonalizationListener listener) {
        synchronized (personalizationListeners) {
            if (!personalizationListeners.contains(listener)) {
                Logger.w(TAG, "unregisterPersonalizationListener> Clients is never registered.");
            } else {
                personalizationListeners.remove(listener);
            }
        }
    }

    /**
     * Collects the BLE entries of myDevices that appear among the discovered devices. An entry is
     * added once per discovered device with its address, so duplicate discoveries give duplicate
     * entries.
     */
    public final ArrayList<ProductConfig> getBleDevicesInMyList() {

        ArrayList<ProductConfig> bleDevicesList = new ArrayList<>();

        for (ProductConfig device : myDevices) {
            if (device.transport == SXFIProductTransport.BLE) {
                for (BluzDeviceBase dev : BleConnectionManager.getInstance().discoveredDevices) {
                    String address = dev.address;
                    if (device.uniqueId.equals(address)) {
                        bleDevicesList.add(device);
                    }
                }
            }
        }

        return bleDevicesList;
    }

    public final void unregisterSXFIButtonStateListener(ConnectionListener listener) {
        synchronized (sxfiButtonStateListeners) {
            if (!sxfiButtonStateListeners.contains(listener)) {
                Logger.w(TAG, "unRegisterSXFIButtonStateListener> Clients is never registered.");
            } else {
                sxfiButtonStateListeners.remove(listener);
            }
        }
    }

    public final void unregisterSettingUpListener(ActivityHolder listener) {
        synchronized (settingUpListeners) {
            if (!settingUpListeners.contains(listener)) {
                Logger.w(TAG, "unregisterSXFISettingUpListener> Clients is never registered.");
            } else {
                settingUpListeners.remove(listener);
            }
        }
    }

    /**
     * Exact, case-sensitive match on uniqueId. Every entry's uniqueId must be non-null.
     */
    public final ProductConfig findMyDeviceByUniqueId(String uniqueId)
    {
        for (ProductConfig device : myDevices)
        {
            if (device.uniqueId.equals(uniqueId))
            {
                return device;
            }
        }
        return null;
    }

    /**
     * Takes the part after the first colon and matches entries whose uniqueId ends with it. For
     * example, "X:12:34" matches "BLE:12:34". uniqueId must be non-null.
     */
    public final ProductConfig findMyDeviceByAddress(String uniqueId)
    {
        String address = uniqueId.substring(uniqueId.indexOf(":") + 1);

        for (ProductConfig device : myDevices)
        {
            if (device.uniqueId.endsWith(address))
            {
                return device;
            }
        }
        return null;
    }

    /**
     * Index of the first entry whose uniqueId equals uniqueId exactly. Returns -1 when there is
     * none or the list is null.
     */
    public final int getPosInMyDevicesList(String uniqueId)
    {
        int pos = -1;
        if (myDevices != null)
        {
            for (int i = 0; i < myDevices.size(); i++)
            {
                String deviceUniqueId = myDevices.get(i).uniqueId;
                Logger.d(TAG, "getPosInMyDevicesList> uniqueId (this): " + uniqueId + ", uniqueId (that): " + deviceUniqueId);
                if (deviceUniqueId.equals(uniqueId))
                {
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    /**
     * Hides the progress dialogs, then frees the manager. For USB, the wrapper is deactivated and
     * marked connected again. For BLE, the result depends on pending disconnects and reconnection.
     */
    public final void handleFirmwareUpdateFailed() {
        Logger.d(TAG, "handleFirmwareUpdateFailed>", true);
        for (FirmwareUpdateListener listener : firmwareUpdateListeners) {
            listener.fragment.hideProgressDialog();
        }
        if (isActiveUsb()) {
            Logger.d(TAG, "handleFirmwareUpdateFailed> USB", true);
            setActiveCtDevice(null);
            usbCtDevice.setConnectionState(ConnectionState.CONNECTED);
            currentSendDevice = null;
            busy = false;
            return;
        }
        if (isActiveBle()) {
            Logger.d(TAG, "handleFirmwareUpdateFailed> BLE", true);
            // A BLE device waiting to disconnect is disconnected only while the app is in
            // the background. busy is released either way.
            if (activeDevice.isPendingDisconnect()) {
                if (((Common) Common.appContext).inBackground) {
                    DeviceManager.getInstance().disconnectBLEDevice();
                }
                busy = false;
                return;
            }
            String address = activeDevice.address;
            String pendingDisconnectAddress = DeviceManager.getInstance().pendingDisconnectAddress;
            // The device is "other" unless DeviceManager's pending-disconnect address equals this
            // device's address ignoring case. When it is other and no reconnect runs, DeviceAction
            // 6 is posted and busy stays set.
            boolean isOtherDevice = !(pendingDisconnectAddress != null && pendingDisconnectAddress.equalsIgnoreCase(address));
            boolean reconnecting = DeviceManager.getInstance().isReconnecting();
            if (isOtherDevice && !reconnecting) {
                handler.post(new DeviceAction(6));
                return;
            }
            busy = false;
        }
    }

    /**
     * Wraps a newly seen device. A USB device becomes usbCtDevice with usbConnectCallback. A BLE
     * device becomes bleCtDevice, and bleConnectionCallback joins DalleVoManager's callbacks once.
     */
    public final void initCtDevice(SxfiDevice device) {
        if (device != null) {
            String name = device.upCaseName;
            Logger.d(TAG, "initCtDevice> device: " + name, true);
            if (name != null) {
                CtDeviceWrapper2 wrapper = new CtDeviceWrapper2(device, name);
                if (device.isUsb()) {
                    usbCtDevice = wrapper;
                    wrapper.registerCtDeviceInfoListener(usbConnectCallback);
                    return;
                }
                if (device.isBle()) {
                    DalleVoManager monitor = DalleVoManager.getInstance();
                    BleConnectionCallback callback = bleConnectionCallback;
                    CopyOnWriteArraySet callbacks = monitor.callbacks;
                    // The callbacks reference is nulled when the callback is already present, so
                    // repeated BLE inits do not add it twice.
                    if (callbacks.contains(callback)) {
                        callbacks = null;
                    }
                    if (callbacks != null) {
                        callbacks.add(callback);
                    }
                    bleCtDevice = wrapper;
                }
                return;
            }
            Logger.w(TAG, "ctdevice name is null");
            return;
        }
        Logger.w(TAG, "device is null");
    }

    /**
     * One step of the personalization cycle. It advances through personalizationMap and starts
     * setup on each device not yet started. At the end it adds newly listed or discovered devices
     * and loops again, or finishes the cycle.
     */
    public final void initialPersonalizationNextDevice() {
        Logger.d(TAG, "initialPersonalizationNextDevice>", true);
        HashSet<ActivityEventHandler> listeners = myDevicesListeners;
        // With no map or an empty map, the flags are cleared and the listeners flush their work,
        // but onCommunicationEnded is not sent.
        if (personalizationMap == null || personalizationMap.isEmpty()) {
            Logger.w(TAG, "initialPersonalizationNextDevice> mMyDevicesList is empty!");
            busy = false;
            personalizing = false;
            for (ActivityEventHandler listener : listeners) {
                listener.flushPendingWork();
            }
            return;
        }

        // Search for incomplete personalizations and/or new devices
        actionIndex++;
        // This block runs only when myDevices holds fewer entries than the recorded count. The
        // cursor is moved back by the shortfall of myDevices, clamped at 0, and the map is rebuilt
        // from the current list with every entry unprocessed. For example, with count 4, a cursor
        // of 3 and 2 devices listed, the cursor becomes 1 and the count becomes 2.
        if (myDevices.size() < myDevicesCount)
        {
            int difference = myDevicesCount - myDevices.size();
            actionIndex = Math.max(actionIndex - difference, 0);
            personalizationMap = new LinkedHashMap<>();
            for (ProductConfig newDevice : myDevices)
            {
                personalizationMap.put(newDevice, Boolean.FALSE);
            }
            myDevicesCount = personalizationMap.size();
        }
        Logger.d(TAG, "initialPersonalizationNextDevice> " + "mMyDevicesActionIndex: " + actionIndex + " size: " + myDevicesCount);

        if (actionIndex < myDevicesCount) {
            // The key set is copied into a list on every step so the entry can be read by index.
            // This relies on the insertion order of the LinkedHashMap.
            ProductConfig device = new ArrayList<>(personalizationMap.keySet()).get(actionIndex);
            String targetDeviceAddress = device.uniqueId;

            // Debug information to indicate which device is being treated
            Logger.d(TAG, "Target device: " + device.getDisplayName() + ", uniqueID: " + targetDeviceAddress);

            SxfiDevice activePlaybackSXFIDevice = DeviceManager.getInstance().activeDevice;
            // Perform setup if the target device has not been handled in this setup yet
            if (!personalizationMap.get(device)) {
                // The target counts as the active playback device when its address and the
                // playback device's id refer to the same headset over classic and BLE.
                boolean isTargetActiveDevice = activePlaybackSXFIDevice != null && MiscUtils.isClassicAndBleSameDevice(activePlaybackSXFIDevice.uniqueId, targetDeviceAddress);
                // The skip rules apply only to a single-device run and only to devices other than
                // the active playback device. That device is always set up.
                if (!isTargetActiveDevice && singleDevicePersonalizing) {
                    String pendingDisconnectAddress = DeviceManager.getInstance().pendingDisconnectAddress;

                    if (pendingDisconnectAddress != null && !pendingDisconnectAddress.equalsIgnoreCase(targetDeviceAddress)) {
                        Logger.d(TAG, "Skip this device as we are only interested in the remote device.");
                        initialPersonalizationNextDevice();
                        return;
                    }

                    if (device.isFullyReady()) {
                        Logger.d(TAG, "No changes to head profile, headphone and GEQ, so we are skipping this device");
                        // Personalization already up-to-date, skip device
                        initialPersonalizationNextDevice();
                        return;
                    }
                    Logger.d(TAG, "Personalization is not the latest.");
                }
                SXFIProductTransport transport = device.transport;
                if (transport == SXFIProductTransport.USB) {
                    if (usbCtDevice != null) {
                        setActiveCtDevice(usbCtDevice);
                    }
                } else if (transport == SXFIProductTransport.BLE) {
                    String deviceAddress = device.macAddress;

                    // Skip the BLE device if it is the same device already connected over USB
                    if (usbCtDevice != null && deviceAddress != null && deviceAddress.equals(usbCtDevice.cacheKey)) {
                        Logger.d(TAG, "Connected USB device is the same as the target BLE device to connect. We will skip this BLE device for personalization.", true);
                        initialPersonalizationNextDevice();
                        return;
                    }

                    BluzDeviceBase bleDev = getDiscoveredDevice(device);

                    // If it is a HW+ device, we need to make sure that we are only applying personalization to
                    // BLE devices that belong to the HW+ device
                    if (activePlaybackSXFIDevice != null && activePlaybackSXFIDevice.isHardwarePlus()) {
                        BleConnectionManager.getInstance();
                        if (!BleConnectionManager.isBondedPairing(bleDev)) {
                            Logger.d(TAG, "Active playback device is a SXFI HW+ device and this BLE device " +
                                    "manufacturer data does not match. We will skip this BLE device for personalization.");

                            initialPersonalizationNextDevice();
                            return;
                        }
                    }

                    connectBleDevice("initialPersonalizationNextDevice", bleDev);
                }

                if (activeDevice != null) {
                    personalizing = true;
                    activeDevice.registerCtDeviceInfoListener(this.initialPersonalizationCallback);
                    CtDeviceWrapper2 current = activeDevice;
                    current.sessionCallback = initialPersonalizationCallback;

                    // Mark the device being personalized as processed
                    Set<ProductConfig> deviceSet = personalizationMap.keySet();
                    for (ProductConfig myDevice : deviceSet) {
                        if (current.address.equals(myDevice.uniqueId)) {
                            personalizationMap.put(myDevice, Boolean.TRUE);
                            break;
                        }
                    }

                    activeDevice.startInitPersonalizationSetupEvent("initialPersonalizationNextDevice");
                    return;
                }
                DeviceManager.getInstance();
                // With no device active, an SXFI-ready BT device whose query is not done gets
                // simulated event 2. Any other entry moves straight to the next one.
                if (DeviceManager.isSxfiReady(device) && transport == SXFIProductTransport.BT && !device.queryDone) {
                    startSimulatedEvent(device, 2);
                    return;
                }
                initialPersonalizationNextDevice();
                return;
            }
            initialPersonalizationNextDevice();
            return;
        }

        // Refresh list and loop again if there are new devices
        ArrayList<ProductConfig> listCopy = getBleDevicesInMyList();

        // Another pass runs when entries were added to myDevices or more BLE devices were
        // discovered. Only keys not yet in the map are added, so devices already started are
        // skipped on the next pass.
        if ((myDevicesCount < myDevices.size()) || (cachedDeviceCount < listCopy.size())) {
            Logger.d(TAG, "initialPersonalizationNextDevice> at least one newly discovered device, refresh list and loop and personalize");
            for (ProductConfig copy : myDevices) {
                if (!personalizationMap.containsKey(copy)) {
                    personalizationMap.put(copy, Boolean.FALSE);
                }
            }

            cachedDeviceCount = listCopy.size();
            myDevicesCount = personalizationMap.size();
            actionIndex = -1;
            initialPersonalizationNextDevice();
            return;
        }
        // End of the cycle: the cursor, the flags and single-device mode are reset, removal of
        // discovered devices is scheduled, and the listeners flush and hear that communication
        // ended.
        Logger.w(TAG, "initialPersonalizationNextDevice> end of my devices list, personalization done!");
        actionIndex = -1;
        myDevicesCount = 0;

        busy = false;
        personalizing = false;
        singleDevicePersonalizing = false;

        BleConnectionManager.getInstance().scheduleRemoveDiscoveredDevices();

        for (ActivityEventHandler listener : listeners) {
            listener.flushPendingWork();
            listener.onCommunicationEnded();
        }
    }

    /**
     * True when the playback device is USB and its USB wrapper is missing or not eventReady. It is
     * also true when the playback device is BLE and either its BLE wrapper is not eventReady or
     * personalization over the list has not been attempted. Otherwise false, including when there
     * is no playback device.
     */
    public final boolean isActivePlaybackDeviceNotReadyYet() {
        SxfiDevice playbackDevice = DeviceManager.getInstance().activeDevice;
        boolean notReady = false;
        if (playbackDevice != null) {
            boolean isUsbDevice = playbackDevice.isUsb();
            boolean isBleDevice = playbackDevice.isBle();
            boolean isClassicDevice = playbackDevice.isBt();
            Logger.getInstance().log("isActivePlaybackDeviceNotReadyYet> isUSBDevice: " + isUsbDevice);
            Logger.getInstance().log("isActivePlaybackDeviceNotReadyYet> isBLEDevice: " + isBleDevice);
            Logger.getInstance().log("isActivePlaybackDeviceNotReadyYet> isClassicDevice: " + isClassicDevice);
            CtDeviceWrapper2 usbDevice = usbCtDevice;
            boolean usbCommNotConnected;
            if (usbDevice != null && usbDevice.eventReady) {
                usbCommNotConnected = false;
            } else {
                usbCommNotConnected = true;
            }
            CtDeviceWrapper2 bleDevice = bleCtDevice;
            boolean bleCommNotConnected;
            if (bleDevice != null && bleDevice.eventReady) {
                bleCommNotConnected = false;
            } else {
                bleCommNotConnected = true;
            }
            Logger.getInstance().log("isActivePlaybackDeviceNotReadyYet> usbCommNotConnected: " + usbCommNotConnected);
            Logger.getInstance().log("isActivePlaybackDeviceNotReadyYet> bleCommNotConnected: " + bleCommNotConnected);
            Logger logger = Logger.getInstance();
            logger.log("isActivePlaybackDeviceNotReadyYet> isMyDevicesPersonalizationAttempted: " + myDevicesPersonalizationAttempted);
            // A classic BT playback device never counts as not ready.
            if (isUsbDevice) {
                notReady = usbCommNotConnected;
            } else if (isBleDevice && (bleCommNotConnected || !myDevicesPersonalizationAttempted)) {
                notReady = true;
            }
            Logger.getInstance().log("isActivePlaybackDeviceNotReadyYet> isActivePlaybackDeviceNotReadyYet: " + notReady);
        }
        return notReady;
    }
}
