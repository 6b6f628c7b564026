/*
 * Handles the result of a firmware list query for the wrapped device: it merges the returned
 * lists, chooses a target firmware, decides whether an update is needed, and then notifies
 * listeners, the UI callback or the system notification area. Outside debug mode the chosen entry
 * is copied to SXFIDeviceManager. It is then kept in the wrapper's firmwareInfo, which is cleared
 * when the entry equals the running version, so firmwareUpdateRequired shows whether a different
 * version was picked. The path that hands an available update to the callback returns without
 * continuing setup; every other path calls continueSetupAfterFWUpdateCheck unless suppressContinue
 * is set.
 */
package app.device;

import firmware.DeviceEntry;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import com.fennolor.apps.superxfiplayer.notification.NotificationMgr;

import app.connection.ConnectionState;

import app.device2.MultiCallback;

import app.events.DeviceEventListener;

import logging.Logger;

import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIFirmwareInfo;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetFWListCompleteListener;

import sxfi.device.SXFIDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public final class FwListCompleteHandler implements OnGetFWListCompleteListener {
    public final CtDeviceWrapper2 device;

    public FwListCompleteHandler(CtDeviceWrapper2 ctDeviceWrapper) {
        this.device = ctDeviceWrapper;
    }

    @Override // com.fennolor.sxfireadyhostsdk.interfaces.OnGetFWListCompleteListener
    public final void onGetFWList(int code, List mainFirmwareList, List alternativeFwList, List latestFwList, SXFIServerErrorInfo serverErrorInfo) {
        CtDeviceWrapper2 ctDeviceWrapper2 = this.device;
        // USB devices are marked CONNECTED as soon as the response arrives, before the status code
        // is checked, so a failed query still sets CONNECTED.
        if (ctDeviceWrapper2.transport == SXFIProductTransport.USB) {
            ctDeviceWrapper2.setConnectionState(ConnectionState.CONNECTED);
        }
        if (code != 100) {
            Logger.getInstance().info("onGetFWList> failed, status code: " + code);
            if (ctDeviceWrapper2.callback != null) {
                Logger.warn("BaseActivity", "onFWUpdateCheckFail>");
            }
            if (!ctDeviceWrapper2.suppressContinue) {
                ctDeviceWrapper2.continueSetupAfterFWUpdateCheck();
            }
            return;
        }
        // The merged order is main, then alternative, then latest; entry 0 serves as the default
        // target and as the basis of the device flag below.
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(mainFirmwareList);
        arrayList.addAll(alternativeFwList);
        arrayList.addAll(latestFwList);
        String firmwareVersionString = ctDeviceWrapper2.getFirmwareVersionString();
        Logger.getInstance().info("onGetFWList> success, mergedFWList size: " + arrayList.size());
        // Marked loaded on any successful response, including an empty list.
        ctDeviceWrapper2.firmwareInfoLoaded = true;
        int size = arrayList.size();
        SXFIProductTransport transport = ctDeviceWrapper2.transport;
        if (size > 0) {
            if (Common.fwDebugMode) {
                // Debug mode picks the first merged entry whose readable version equals the cached
                // debug version; with no match, firmwareInfo keeps whatever it held before. This
                // branch leaves firmwareInfoList, the listeners and the manager's firmwareInfo
                // untouched.
                String string = ((Common) Common.appContext).preferences.getString("PenguinPreference_CachedTargetQueryFWDebugVersion", null);
                if (string != null) {
                    for (Object item : arrayList) {
                        SXFIFirmwareInfo firmwareInfo = (SXFIFirmwareInfo) item;
                        if (firmwareInfo.getReadableVerCode().equals(string)) {
                            ctDeviceWrapper2.firmwareInfo = firmwareInfo;
                            break;
                        }
                    }
                } else {
                    Logger.getInstance().info("onGetFWList> In FW Debug Mode but target fw debug version string is null");
                    if (!ctDeviceWrapper2.suppressContinue) {
                        ctDeviceWrapper2.continueSetupAfterFWUpdateCheck();
                    }
                    return;
                }
            } else {
                // The list is capped at pendingSetupCount entries, e.g. 5 entries with a count of 3
                // keeps the first 3. A count of 0 keeps them all.
                if (SXFIDeviceManager.getInstance().pendingSetupCount > 0 && arrayList.size() >= SXFIDeviceManager.getInstance().pendingSetupCount) {
                    ctDeviceWrapper2.firmwareInfoList = arrayList.subList(0, SXFIDeviceManager.getInstance().pendingSetupCount);
                } else {
                    ctDeviceWrapper2.firmwareInfoList = arrayList.subList(0, arrayList.size());
                }
                for (DeviceEventListener listener : (ConcurrentHashMap.KeySetView<DeviceEventListener, ?>) ctDeviceWrapper2.listeners) {
                    listener.onFwListUpdated();
                }
                String requestedFwVersion = ctDeviceWrapper2.requestedFwVersion;
                // A requested version that differs from the running one is looked up in the
                // alternative list only; the loop does not break, so the last matching entry wins.
                if (requestedFwVersion != null && !firmwareVersionString.equals(requestedFwVersion)) {
                    String requestedFwVersion2 = ctDeviceWrapper2.requestedFwVersion;
                    String str;
                    if (requestedFwVersion2 != null) {
                        // Decode the numeric version into its major.minor.patch form
                        int version = Integer.parseInt(requestedFwVersion2);
                        int major = version / 1000000;
                        int rest = version - (major * 1000000);
                        int minor = rest / 10000;
                        str = String.format(Locale.getDefault(), "%d.%02d.%02d", major, minor, rest - (minor * 10000));
                    } else {
                        str = null;
                    }
                    for (SXFIFirmwareInfo alternativeInfo : (List<SXFIFirmwareInfo>) alternativeFwList) {
                        if (alternativeInfo.getReadableVerCode().equals(str)) {
                            ctDeviceWrapper2.firmwareInfo = alternativeInfo;
                        }
                    }
                }
                // When nothing has set firmwareInfo, the first merged entry becomes the target.
                if (ctDeviceWrapper2.firmwareInfo == null) {
                    ctDeviceWrapper2.firmwareInfo = (SXFIFirmwareInfo) arrayList.get(0);
                }
                SXFIDeviceManager.getInstance().firmwareInfo = ctDeviceWrapper2.firmwareInfo;
            }
            // Choosing the version already running means no update; clearing it here makes
            // firmwareUpdateRequired false and skips the notification and callback.
            if (ctDeviceWrapper2.firmwareInfo != null && ctDeviceWrapper2.firmwareInfo.getReadableVerCode().equals(firmwareVersionString)) {
                ctDeviceWrapper2.firmwareInfo = null;
            }
            ctDeviceWrapper2.firmwareUpdateRequired = ctDeviceWrapper2.firmwareInfo != null;
            if (ctDeviceWrapper2.firmwareInfo != null) {
                Logger.getInstance().info("devFWVerStr " + firmwareVersionString);
                // The stored flag compares the first merged entry with the running version, not
                // the chosen one, so it can differ from whether the chosen alternative is new.
                SXFIDeviceManager.getInstance().updateDeviceFlag(ctDeviceWrapper2.cacheKey, transport, !((SXFIFirmwareInfo) arrayList.get(0)).getReadableVerCode().equals(firmwareVersionString));
                // With the app in the background, a system notification replaces the UI callback
                // and setup continues.
                if (((Common) Common.appContext).inBackground) {
                    SXFIDeviceManager sxfiDeviceManager = SXFIDeviceManager.getInstance();
                    sxfiDeviceManager.getClass();
                    Logger.log("SXFIDeviceManager", "postNotificationFWUpdateAvailable>");
                    int updatableCount = 0;
                    // Counts every known device flagged as updatable; more than one switches to
                    // the plural message, e.g. three such devices fill the count argument with
                    // "3".
                    for (DeviceEntry entry : sxfiDeviceManager.deviceInfoList) {
                        if (entry.fwUpdateAvailable) {
                            updatableCount++;
                        }
                    }
                    Context context = (Common) Common.appContext;
                    NotificationMgr.getInstance().createNotificationChannel("Firmware_Update_Available", context.getString(2131886711), 3, null);
                    String message = context.getString(2131886308);
                    if (updatableCount > 1) {
                        message = context.getString(2131886309, Integer.toString(updatableCount));
                    }
                    // Tapping the notification opens NoDetailViewActivity on its
                    // ManageMyDevicesFragment, with the activity's parent stack built beneath it.
                    Intent intent = new Intent(context, NoDetailViewActivity.class);
                    intent.putExtra("NoDetailViewActivity.FRAGMENT_TYPE", "ManageMyDevicesFragment");
                    TaskStackBuilder builder = TaskStackBuilder.create(context);
                    builder.addNextIntentWithParentStack(intent);
                    PendingIntent pendingIntent = builder.getPendingIntent(0, 201326592);
                    NotificationMgr notificationMgr = NotificationMgr.getInstance();
                    notificationMgr.getClass();
                    Logger.log("NotificationMgr",
                            "updateNotification> title: null, message: " + message + ", channel id: " + message);
                    Notification notification = notificationMgr.buildNotification(null, message, "Firmware_Update_Available", pendingIntent);
                    Integer notificationId = (Integer) ((HashMap) notificationMgr.notificationIds).get("Firmware_Update_Available");
                    // An id already mapped for this channel updates that notification in place;
                    // otherwise a new one is posted.
                    if (notificationId == null) {
                        notificationMgr.postNotification(null, message, "Firmware_Update_Available", pendingIntent);
                    } else {
                        notificationMgr.notifyExisting(notificationId, notification);
                    }
                    if (!ctDeviceWrapper2.suppressContinue) {
                        ctDeviceWrapper2.continueSetupAfterFWUpdateCheck();
                    }
                    return;
                }
                // While a firmware update is already in progress, the callback is skipped and
                // setup continues instead.
                if (ctDeviceWrapper2.callback != null && !SXFIDeviceManager.getInstance().firmwareUpdateInProgress) {
                    ctDeviceWrapper2.callback.onFwUpdateAvailable(ctDeviceWrapper2.firmwareInfo);
                    return;
                }
                if (!ctDeviceWrapper2.suppressContinue) {
                    ctDeviceWrapper2.continueSetupAfterFWUpdateCheck();
                }
            } else if (!ctDeviceWrapper2.suppressContinue) {
                ctDeviceWrapper2.continueSetupAfterFWUpdateCheck();
            }
        } else {
            // An empty merged list clears the device flag and tells the callback, with null, that
            // there is no update.
            SXFIDeviceManager.getInstance().updateDeviceFlag(ctDeviceWrapper2.cacheKey, transport, false);
            MultiCallback callback2 = ctDeviceWrapper2.callback;
            if (callback2 != null) {
                callback2.onFwUpdateAvailable(null);
            }
            if (!ctDeviceWrapper2.suppressContinue) {
                ctDeviceWrapper2.continueSetupAfterFWUpdateCheck();
            }
        }
    }
}
