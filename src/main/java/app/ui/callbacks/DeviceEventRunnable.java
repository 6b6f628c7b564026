/*
 * Carries one deferred reaction to a device or UI event, with kind choosing the branch in run()
 * and target, payload and flag supplying its arguments. Kind 0 warns about a USB product's battery
 * or connection, and kind 1 drives a swipe-dismiss settle animation frame by frame. Kinds 2 and 3
 * process capability and firmware-string query responses for each registered device wrapper, and
 * other kinds forward Bluetooth playback-state changes to device managers. Kinds 2 and 3 first
 * check isExpectedCommandResponse for each wrapper, so a response only advances wrappers awaiting
 * that command, and their follow-up queries chain the setup steps chosen by activeEvent.
 */
package app.ui.callbacks;

import app.pelvibex.HeadProfileCommand;
import app.pelvibex.ParsedPacket;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;

import app.dallevo.DeviceCommand;
import app.device.CtDeviceWrapper;
import app.device.CtDeviceWrapper2;
import app.device.DeviceActionTask;
import app.device.PlaybackDevice;
import app.device.ProductConfig;
import app.device.SxfiDevice;
import app.util2.MiscUtils;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;
import com.google.android.material.behavior.SwipeDismissBehavior;

import app.transport.BaseDevice;
import logging.Logger;
import app.bluetooth.BtDevice;
import app.ui.swipe.SwipeDismissCallback;
import sxfi.device.BluetoothManager2;
import sxfi.device.DeviceDisconnectListener;
import sxfi.device.DeviceListener;
import sxfi.device.DeviceManager;
import sxfi.device.SXFIDeviceManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

public final class DeviceEventRunnable implements Runnable {

    /**
     * Selects the branch in run(); the meaning and type of target and payload depend entirely on
     * it.
     */
    public final int kind;
    public final Object payload;
    public final Object target;
    /**
     * Per kind: whether a notice bypasses de-duplication (0), whether to notify dismissal (1),
     * whether a query failed (2), the end-event argument (3), or the playing state (others).
     */
    public final boolean flag;

    public DeviceEventRunnable(Object target, Object payload, boolean flag, int kind, boolean extraFlag) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
    }

    /**
     * This form stores its second argument in payload and its third in target, the opposite of the
     * parameter names, so callers must order them accordingly.
     */
    public DeviceEventRunnable(int kind, Object target, Object payload, boolean flag) {
        this.kind = kind;
        this.payload = target;
        this.target = payload;
        this.flag = flag;
    }

    @Override
    public void run() {
        Object param = this.target;
        boolean boolVal = this.flag;
        Object innerParam = this.payload;
        switch (kind) {
            case 0: {
                // Kind 0: target is the ProductConfig and payload the BaseActivity used to read
                // the battery and show dialogs; only USB products with a live USB device are
                // handled.
                ProductConfig p2 = (ProductConfig) param;
                Object p3 = innerParam;

                if (p2 == null || p2.transport != SXFIProductTransport.USB) break;

                SXFIDeviceManager mgr = SXFIDeviceManager.getInstance();
                CtDeviceWrapper2 device = mgr.usbCtDevice;
                if (device == null) break;

                boolean batteryEnabled = device.batteryCheckEnabled;
                BaseActivity base = (BaseActivity) p3;
                if (batteryEnabled) {
                    // checking charging status: if charging - don't prompt, if not charging - prompt to connect charger
                    boolean batteryNeeded = device.batteryCheckNeeded;
                    if (!batteryNeeded) {
                        break;
                    }
                    if (base != null) {
                        // check battery status
                        IntentFilter filter = new IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED);
                        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED
                        // broadcast returns its last intent without registering anything, so no
                        // unregister is needed.
                        Intent status = base.registerReceiver(null, filter);
                        if (status != null) {
                            int intExtra = status.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, -1);
                            // 2 and 5 are the BatteryManager charging and full status codes; a
                            // missing status (-1) or any other value falls through to the prompt.
                            if (intExtra == 2 || intExtra == 5) {
                                // charging or full, don't show
                                break;
                            }
                        }
                    }

                    String title = base.getString(2131886795);
                    String message = base.getString(2131886794);
                    base.showInfoDialog(title, message);
                } else {
                    // Without the flag, each product uniqueId is announced once. The first call
                    // adds it to the shared list and shows the dialog, and a later call with the
                    // same id stops here. With the flag set, the dialog shows every time.
                    if (!boolVal) {
                        ArrayList pendingNotices = BaseActivity.sharedList;
                        String uniqueId = p2.uniqueId;
                        boolean contained = pendingNotices.contains(uniqueId);
                        if (contained) {
                            break;
                        }
                        pendingNotices.add(uniqueId);
                    }
                    String title = base.getString(2131886795);
                    String displayName = p2.getDisplayName();
                    String message = base.getString(2131886796, displayName);
                    base.showInfoDialog(title, message);
                }
                break;
            }

            // Kind 1: payload is the swipe-dismiss drag callback and target the view. While its drag
            // helper keeps settling, this runnable reposts itself on the next animation frame.
            // Otherwise, when flag is set, the dismiss listener receives the view.
            case 1: {
                DeviceEventRunnable self = this;
                SwipeDismissCallback behavior = (SwipeDismissCallback) innerParam;
                Object p3 = param;
                android.view.View view = (android.view.View) p3;
                if (behavior.dragHelper != null && behavior.dragHelper.continueSettling(true)) {
                    // Reposting rather than looping lets each frame advance the settle by one step
                    // and keeps the UI thread free between frames.
                    view.postOnAnimation(self);
                } else if (boolVal) {
                    SwipeDismissBehavior.OnDismissListener onDismiss = behavior.listener;
                    if (onDismiss != null) {
                        onDismiss.onDismiss(view);
                    }
                }
                break;
            }

            case 2: {
                // Kind 2: target is the set of device wrappers and payload the parsed capability
                // packet; a set flag or a null packet marks the query as failed.
                Set<CtDeviceWrapper> expected = (Set) param;
                Object p3 = innerParam;
                for (CtDeviceWrapper listenerWrapper : expected) {
                    DeviceCommand cmd = DeviceCommand.QUERY_CAPABILITIES;
                    CtDeviceWrapper2 del = listenerWrapper.device;
                    boolean expectedCmd = CtDeviceWrapper2.isExpectedCommandResponse(del, cmd, "OnSuperXFiControl");
                    if (!expectedCmd) continue;

                    CtDeviceWrapper2.notifyTransferProgress(del, cmd);

                    ParsedPacket packet = (ParsedPacket) p3;
                    if (packet == null || boolVal) {
                        // query failed: retry once, then give up
                        int retries = del.queryRetryCount;
                        Handler handler = del.handler;
                        DeviceActionTask retryTask = del.retryTask;
                        // Only one retry is allowed. At count 0 the counter becomes 1 and the task
                        // is reposted after 500 ms, replacing any pending copy. A second failure
                        // at count 1 gives up with a firmware warning and ends the active event.
                        if (retries < 1) {
                            del.queryRetryCount = retries + 1;
                            Logger.getInstance().debug("CtDeviceListener> retry querying sxfi control info!");
                            handler.removeCallbacks(retryTask);
                            handler.postDelayed(retryTask, 500L);
                            continue;
                        }
                        Logger.getInstance().debug("CtDeviceListener> retry counter limit reached, failed to query sxfi info");
                        handler.removeCallbacks(retryTask);
                        del.fwWarningShown = true;
                        del.fwCheckInProgress = false;
                        del.showFirmwareUpdateWarning();

                        del.checkAndHandleEndEvent(true);

                        continue;
                    } else {
                        del.headProfileData = packet;

                        String s = String.format(Locale.getDefault(),
                                "RRVersion=%d   RRChannel Bitmask=%04x   HCPVersion=%d   HCPFormat Bitmask=%04x",
                                packet.type,
                                packet.length,
                                packet.command,
                                packet.first);
                        Logger.getInstance().debug("CtDeviceListener> OnSuperXFiControl> " + s);

                        // Resetting the counter after a success gives the next query its own
                        // retry.
                        del.queryRetryCount = 0;

                        // Bit 0x10 of first sets hwPlusSupported; it is never cleared here, so a
                        // later packet without the bit leaves it true.
                        if ((packet.first & 0x10) == 16) {
                            del.hwPlusSupported = true;
                        }

                        int activeEvent = del.activeEvent;
                        // Event 4 runs in addition to the format handling below. The headphone
                        // data goes out first, and only once it has been sent is the
                        // personalization result handled with false.
                        if (activeEvent == 4) {
                            boolean headphoneSent = del.headphoneSent;
                            if (!headphoneSent) {
                                del.sendHeadphoneToDevice();
                            } else {
                                del.handlePersonalizationResult(false);
                            }
                        }

                        // Bit 0x80 of length selects the multi head profile path; for example,
                        // length 0x85 takes this branch and skips the single-format version bits.
                        if ((packet.length & 128) == 128) {
                            // multi head profile format
                            Logger.getInstance().debug("CtDeviceListener> OnSuperXFiControl> multi head profile format supported");
                            del.multiHeadProfileSupported = true;
                            ArrayList supportedCmds = del.supportedCommands;
                            // When the supported command list is known, GET_SXFI_FEATURES is
                            // preferred over GET_MULTI_MODE_HEAD_PROFILE_ENABLE; with neither
                            // listed, nothing further is sent.
                            if (supportedCmds != null) {
                                boolean containsFeatures = supportedCmds.contains(HeadProfileCommand.GET_SXFI_FEATURES);
                                if (containsFeatures) {
                                    del.sendGetSXFIFeatures();
                                } else {
                                    ArrayList supportedCmds2 = del.supportedCommands;
                                    boolean containsMultiEnable = supportedCmds2.contains(HeadProfileCommand.GET_MULTI_MODE_HEAD_PROFILE_ENABLE);
                                    if (containsMultiEnable) {
                                        del.sendGetMultiModeHeadProfileEnable();
                                    }
                                }
                            } else {
                                int activeEvent2 = del.activeEvent;
                                if (activeEvent2 == 2) {
                                    del.fwWarningShown = true;
                                    del.fwCheckInProgress = false;
                                    del.showFirmwareUpdateWarning();
                                } else if (activeEvent2 == 7) {
                                    del.sendQueryGetHWButton();
                                    continue;
                                }

                                del.checkAndHandleEndEvent(true);
                            }
                        } else {
                            // single head profile format
                            Logger.getInstance().debug("CtDeviceListener> OnSuperXFiControl> multi head profile format not supported");
                            ArrayList verList = del.mvVersionList;
                            // Bits 0 to 3 of length each append one version label; length 0x05
                            // adds the first and third labels.
                            if ((packet.length & 1) == 1) {
                                verList.add("MV  0002.0");
                            }
                            if ((packet.length & 2) == 2) {
                                verList.add("MV  05.1.2");
                            }
                            if ((packet.length & 4) == 4) {
                                verList.add("MV  0007.1");
                            }
                            if ((packet.length & 8) == 8) {
                                verList.add("MV  07.1.2");
                            }
                            // Event 2 marks a firmware check in progress and starts secondary
                            // setup, event 3 sends head profile 1, and event 7 queries the
                            // hardware button; other events stop here.
                            int activeEvent2 = del.activeEvent;
                            if (activeEvent2 == 2) {
                                del.fwCheckInProgress = true;
                                del.startDeviceSecondarySetup();
                            } else if (activeEvent2 == 3) {
                                del.sendHeadProfileToDevice(1);
                            } else if (activeEvent2 == 7) {
                                SxfiDevice activeDevice = DeviceManager.getInstance().activeDevice;
                                if (activeDevice instanceof PlaybackDevice) {
                                    PlaybackDevice dev = (PlaybackDevice) activeDevice;
                                    String address = dev.productInfo.getAddress();
                                    String address2 = del.address;
                                    // When the active classic playback device and this wrapper are
                                    // the same device, its effect is marked not ready before the
                                    // hardware-button query.
                                    boolean sameDevice = MiscUtils.isClassicAndBleSameDevice(address, address2);
                                    if (sameDevice) {
                                        dev.effectReady = Boolean.FALSE;
                                    }
                                }
                                del.sendQueryGetHWButton();
                            }
                        }
                    }
                }
                break;
            }

            case 3: {
                // Kind 3: payload is the firmware version string, and flag is passed to
                // checkAndHandleEndEvent, which skips the rest for that wrapper when it returns
                // true.
                Set<CtDeviceWrapper> expected = (Set) param;
                Object p3 = innerParam;

                for (CtDeviceWrapper listenerWrapper : expected) {
                    DeviceCommand cmd = DeviceCommand.GET_FW_VER_STR;
                    CtDeviceWrapper2 del = listenerWrapper.device;
                    boolean expectedCmd = CtDeviceWrapper2.isExpectedCommandResponse(del, cmd, "onDeviceInfoV2FirmwareStringQuery");
                    if (!expectedCmd) continue;
                    if (del.checkAndHandleEndEvent(boolVal)) continue;

                    CtDeviceWrapper2.notifyTransferProgress(del, cmd);

                    String str = (String) p3;
                    // A null string keeps the previously stored fwVersionString and is only
                    // logged.
                    if (str != null) {
                        Logger.getInstance().debug("CtDeviceListener> onDeviceInfoV2FirmwareStringQuery: " + str);
                        del.fwVersionString = str;
                    } else {
                        Logger.getInstance().debug("CtDeviceListener> onDeviceInfoV2FirmwareStringQuery is null!");
                    }
                    int activeEvent = del.activeEvent;
                    // During event 0 on a USB device, the firmware string only triggers the
                    // initial USB personalization; no firmware-state notice or version query
                    // follows.
                    if (activeEvent == 0 && del.device.isUsb()) {
                        SXFIDeviceManager.getInstance().proceedInitialPersonalizationUSB();
                        continue;
                    }
                    String fwVer = del.fwVersionString;
                    // When str is non-null, fwVer was just set to it. The notice therefore goes
                    // out only for a non-empty new string, together with the wrapper's cacheKey.
                    if (fwVer != null && str != null && !str.isEmpty()) {
                        String ofv = del.cacheKey;
                        listenerWrapper.notifyFirmwareState(fwVer, ofv);
                    }
                    // The firmware version query is sent whether or not the string arrived.
                    del.sendQueryFirmwareVer();
                }
                break;
            }

            default: {
                // Other kinds: payload is the Bluetooth device and target the DeviceListener whose
                // type decides the handling. Only type 0, the playback-state change with flag as
                // isPlaying, does anything.
                BaseDevice device = (BtDevice) innerParam;
                DeviceListener listener = (DeviceListener) param;
                switch (listener.type) {
                    case 0:
                        String name = device.name;
                        String uniqueId = device.getUniqueId();
                        String s = "onDevicePlaybackStateChanged> upCaseName: " + name + " @ " + uniqueId + " isPlaying: " + boolVal;
                        Logger.logInfo("BTConnectionManager", s);
                        BluetoothManager2 manager = (BluetoothManager2) listener.target;
                        String uniqueId2 = device.getUniqueId();
                        // Devices the manager does not track are logged and dropped. For tracked
                        // ones, every kind-0 DeviceDisconnectListener has its DeviceManager owner
                        // recompute the active playback device.
                        boolean contained = manager.devices.containsKey(uniqueId2);
                        if (contained) {
                            for (Object o : manager.listeners) {
                                if (!(o instanceof DeviceDisconnectListener)) continue;
                                DeviceDisconnectListener listener2 = (DeviceDisconnectListener) o;
                                switch (listener2.kind) {
                                    case 0: {
                                        String s2 = device.toString();
                                        s = "Bluetooth onDevicePlaybackStateChanged> device: " + s2;
                                        Logger.logInfo("DeviceManager", s);
                                        DeviceManager target = (DeviceManager) listener2.owner;
                                        target.updateActivePlaybackDevice(false, false);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            return;
                        } else {
                            s = "onDevicePlaybackStateChanged> device not found in our list.";
                            Logger.logWarning("BTConnectionManager", s);
                            return;
                        }
                    default:
                        break;
                }
                break;
            }
        }
    }
}
