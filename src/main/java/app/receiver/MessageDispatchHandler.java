/*
 * Routes each message to a target object whose role is fixed by kind at construction, and runs the
 * work on the handler's looper thread. Kind 1 passes media controller info to a playback callback.
 * Kind 2 keeps a BLE device's connected state and callbacks in step. Kind 3 starts a BluzManager
 * worker task. Kind 4 decodes client status dumps into BluzManager fields and routes custom
 * payloads to listeners. Kind 5 delivers dialog clicks and dismissals. Each branch casts target
 * unchecked, so target must match the kind.
 */
package app.receiver;

import app.ble.BluzBleDevice;
import app.ble.BluzDelayedTask;
import app.ble.BluzManager;
import app.ble.DataPacket;
import app.ble.DeviceCallback;
import app.ble.DeviceEventListener;
import app.ble.ModePacket;
import app.ble.StatePacket;
import app.device2.MultiCallback;
import app.playback.MediaSessionCallback;
import app.ui.callbacks.TaggedDelegate;
import app.bonded.BondedDevice;
import bluz.MainHandler;
import app.ble2.BleDevice;
import devices.DeviceSlot;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import listeners.CustomDataListener;
import tasks.CustomDataTask;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;


import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public final class MessageDispatchHandler extends Handler {

    /**
     * Selects the branch in handleMessage; being final, a handler never changes role after
     * construction.
     */
    public final int kind;
    /**
     * Cast to a different type per kind: MediaSessionCallback, BluzBleDevice, BluzManager,
     * MainHandler, or a WeakReference to a DialogInterface for kind 5. It is public and mutable,
     * so it can be assigned after construction.
     */
    public Object target;

    /**
     * Gives kind 5 with no target, so target must hold a WeakReference before a button message
     * arrives, since get is called on it. Like every no-looper Handler constructor, it binds to
     * the calling thread's looper.
     */
    public MessageDispatchHandler() { this.kind = 5; }

    /**
     * Binds to the calling thread's looper, which must exist.
     */
    public MessageDispatchHandler(int kind, Object target) { this.kind = kind; this.target = target; }

    /**
     * Messages run on the given looper's thread, whatever thread builds the handler.
     */
    public MessageDispatchHandler(Object target, Looper looper, int kind) { super(looper); this.kind = kind; this.target = target; }

    // The kind decides what the target is and how its messages are handled.
    @Override
    public final void handleMessage(Message message) {
        switch (kind) {

            case 0: {
                // Nothing is handled once CrashGuard reports this handler as crashing.
                if (CrashShieldHandler.isObjectCrashing(this)) {
                    return;
                }
                // Facebook's PlatformServiceClient answers its reply message only through the
                // handler it builds itself (its handleMessage is protected), so a handler of this
                // kind has nothing to deliver.
                return;
            }

            case 1: {
                // message.obj must be a RemoteUserInfo; any other what value is ignored.
                if (message.what == 1) {
                    androidx.media.MediaSessionManager.RemoteUserInfo info = (androidx.media.MediaSessionManager.RemoteUserInfo) message.obj;
                    ((MediaSessionCallback) this.target).syncPlaybackState(info);
                }
                break;
            }
            case 2: {
                switch (message.what) {
                    case 1: {
                        BluzBleDevice device = (BluzBleDevice) this.target;
                        // The state change and the callback run under the device's own lock,
                        // together with any other code synchronized on that device.
                        synchronized (device) {
                            try {
                                Log.i("BluzDeviceBle", "BLE connected");
                                // The device being connected becomes the connected one and its
                                // connect timeout is cancelled, so the timeout cannot fire after a
                                // successful connect.
                                device.connectedDevice = device.targetDevice;
                                device.handler.removeCallbacks(device.connectTimeout);
                                // State 11 is set before onConnected, so the callback already sees
                                // it.
                                device.setState(11);
                                DeviceCallback callback = device.callback;
                                if (callback != null) {
                                    callback.onConnected(device.targetDevice);
                                }
                            } catch (Exception e) {
                                // A failure in the state change or in the callback ends in
                                // disconnect.
                                e.printStackTrace();
                                device.disconnect();
                            }
                        }
                        break;
                    }
                    case 2: {
                        Log.i("BluzDeviceBle", "handleMessage: MSG_DISCONNECTED");
                        BluzBleDevice device = (BluzBleDevice) this.target;
                        DeviceCallback callback = device.callback;
                        // The disconnect is reported, the field cleared and the state set to 13
                        // only when a callback is set and a device was connected. Otherwise
                        // connectedDevice and the state stay as they are.
                        if (callback != null) {
                            BluetoothDevice connected = device.connectedDevice;
                            if (connected != null) {
                                callback.onDisconnected(connected);
                                // Clearing after the callback means the callback still sees the
                                // device. A second disconnect message with no new connect in
                                // between reports nothing.
                                BluzBleDevice current = (BluzBleDevice) this.target;
                                current.connectedDevice = null;
                                current.setState(13);
                            }
                        }
                        break;
                    }
                    case 3: {
                        // message.obj carries the ready BluetoothDevice. With no event listener
                        // set, the message is dropped.
                        BluetoothDevice device = (BluetoothDevice) message.obj;
                        DeviceEventListener listener = ((BluzBleDevice) this.target).eventListener;
                        if (listener != null) {
                            listener.onDeviceReady(device);
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                // The worker task is posted only when clientInformation is set; otherwise message
                // 258 schedules nothing.
                if (message.what == 258) {
                    Log.i("BluzManager", "MESSAGE_MANAGER_READY");
                    BluzManager manager = (BluzManager) target;
                    if (manager.clientInformation != null) {
                        BluzDelayedTask task = new BluzDelayedTask(manager, 0);
                        manager.mWorker.post(task);
                    }

                }
                break;
            }
            case 4: {
                // obj is cast to a byte array before the switch, so every message of this kind
                // must carry a byte array or null.
                byte[] data = (byte[]) message.obj;
                if (message.what != 16640) {
                    Log.v("BluzClient", "msg what:" + message.what);
                }

                MainHandler mainHandler = (MainHandler) this.target;
                switch (message.what) {
                    case 16640:
                        // Dumps are processed only while an info listener is set. Indexes 0 to 21
                        // are read unconditionally, so the array needs at least 22 bytes. Byte 0
                        // is compared with the manager's mode below.
                        if ((TaggedDelegate) mainHandler.infoListener != null) {
                            byte mode = data[0];
                            byte info1 = data[1];
                            byte info2 = data[2];
                            byte info3 = data[3];
                            byte info4 = data[4];
                            byte info5 = data[5];
                            byte info6 = data[6];
                            byte info7 = data[7];
                            byte info8 = data[8];
                            byte info9 = data[9];
                            byte info10 = data[10];
                            byte info11 = data[11];
                            byte info12 = data[12];
                            byte info13 = data[13];
                            byte info14 = data[14];
                            byte info15 = data[15];
                            byte info16 = data[16];
                            byte info17 = data[17];
                            byte info18 = data[18];
                            byte info19 = data[19];
                            byte info20 = data[20];
                            byte info21 = data[21];
                            // Only dumps longer than 24 bytes carry a mode-specific packet
                            ModePacket modePacket = null;
                            StatePacket statePacket = null;
                            DataPacket dataPacket = null;
                            DataPacket statusPacket = null;
                            // Mode picks the packet: 3 gives dataPacket, 4 statePacket, 5
                            // statusPacket, and 13 or 21 none; any other mode gives a ModePacket.
                            // A 30-byte dump with mode 4 builds only a StatePacket. Dumps of 24
                            // bytes or fewer build none, leaving only the shared fields below to
                            // update.
                            if (data.length > 24) {
                                if (mode == 3) {
                                    dataPacket = new DataPacket(1, data);
                                } else if (mode == 4) {
                                    statePacket = new StatePacket(data);
                                } else if (mode == 5) {
                                    statusPacket = new DataPacket(0, data);
                                } else if (mode != 13 && mode != 21) {
                                    modePacket = new ModePacket(data);
                                } else if (data.length > 28) {
                                    byte extra25 = data[25];
                                    byte extra24 = data[24];
                                    byte extra26 = data[26];
                                    byte extra27 = data[27];
                                    byte extra28 = data[28];
                                }
                            }

                            TaggedDelegate delegate = (TaggedDelegate) mainHandler.infoListener;
                            // The info listener's target must be the BluzManager whose fields
                            // mirror the device. Each field below is written only when its new
                            // value differs.
                            BluzManager manager = (BluzManager) delegate.target;
                            if (modePacket != null) {
                                int modeStatus;
                                // Status 2 gives modeStatus 1; any other status, e.g. 0, gives 2.
                                if (modePacket.status == 2) {
                                    modeStatus = 1;
                                } else {
                                    modeStatus = 2;
                                }
                                if (manager.modeStatus != modeStatus) {
                                    manager.modeStatus = modeStatus;
                                }
                                int modeValue = manager.modeValue;
                                byte value = modePacket.value;
                                if (modeValue != value) {
                                    manager.modeValue = value;
                                }
                            }
                            if (statePacket != null) {
                                int stateValue = manager.stateValue;
                                int value = statePacket.value;
                                if (stateValue != value) {
                                    manager.stateValue = value;
                                }
                                byte flag = statePacket.flag;
                                int stateKind;
                                // The flag outranks the state. Flag 1 gives stateKind 3 whatever
                                // the state. Otherwise state 0 gives 1 and any other state gives
                                // 2.
                                if (flag == 1) {
                                    stateKind = 3;
                                } else if (statePacket.state == 0) {
                                    stateKind = 1;
                                } else {
                                    stateKind = 2;
                                }
                                if (manager.stateKind != stateKind) {
                                    manager.stateKind = stateKind;
                                }
                                // stateTransition becomes 2 while the flag is 1, and 3 on the
                                // first report with flag 0 after that. Other flag values leave it
                                // alone, so flags 1, 1, 0, 0 give 2, 2, 3, 3.
                                if (flag == 1) {
                                    manager.stateTransition = 2;
                                } else if (flag == 0 && manager.stateTransition == 2) {
                                    manager.stateTransition = 3;
                                }
                            }
                            if (dataPacket != null) {
                                int dataStatus;
                                if (dataPacket.value == 2) {
                                    dataStatus = 1;
                                } else {
                                    dataStatus = 2;
                                }
                                if (manager.dataStatus != dataStatus) {
                                    manager.dataStatus = dataStatus;
                                }
                            }
                            // Paired fields are replaced together when either of them differs.
                            if (manager.info3 != info3 || manager.info5 != info5) {
                                manager.info3 = info3;
                                manager.info5 = info5;
                            }
                            if (manager.info7 != info7 || manager.info6 != info6) {
                                manager.info7 = info7;
                                manager.info6 = info6;
                            }
                            if (manager.info4 != info4) {
                                manager.info4 = info4;
                            }
                            if (manager.info20 != info20) {
                                manager.info20 = info20;
                            }
                            if (manager.info21 != info21) {
                                manager.info21 = info21;
                            }
                            // info8 and info9 set modeChangePending only on a change to 1. A
                            // change to any other value just updates the field, and only the mode
                            // check below clears the flag.
                            if (info8 != manager.info8) {
                                manager.info8 = info8;
                                if (info8 == 1) {
                                    manager.modeChangePending = true;
                                }
                            }
                            if (info9 != manager.info9) {
                                manager.info9 = info9;
                                if (info9 == 1) {
                                    manager.modeChangePending = true;
                                }
                            }
                            // && binds tighter than ||, so the mode is taken when it differs, or
                            // when it is unchanged but a change is pending and the current mode is
                            // not 0, 3, 4, 8, 13 or 21. Mode 2 with a pending change is reassigned
                            // to 2 and the flag cleared. Mode 3 with a pending change keeps the
                            // flag set.
                            int currentMode = manager.mode;
                            if (currentMode != mode || currentMode != 0 && currentMode != 8 && currentMode != 13 && currentMode != 21 && currentMode != 3 && currentMode != 4 && manager.modeChangePending) {
                                manager.modeChangePending = false;
                                Log.i("BluzManager", "mode changed. from " + manager.mode + " to " + (int) mode);
                                manager.mode = mode;
                            }
                            if (info10 != manager.info10) {
                                manager.info10 = info10;
                            }
                            if (info11 != manager.info11) {
                                manager.info11 = info11;
                            }
                            if (info12 != manager.info12) {
                                manager.info12 = info12;
                            }
                            if (statusPacket != null) {
                                int statusFlag;
                                // Value 1 gives statusFlag 1; every other value gives 0.
                                if (statusPacket.value == 1) {
                                    statusFlag = 1;
                                } else {
                                    statusFlag = 0;
                                }
                                if (manager.statusFlag != statusFlag) {
                                    manager.statusFlag = statusFlag;
                                }
                            }
                            // Each processed dump resets pollCount, marks info as ready and pushes
                            // infoTimeout back to 400 ms from now. Removing it first replaces any
                            // copy pending on the worker, so the timeout runs only after 400 ms
                            // without a dump.
                            manager.pollCount = 0;
                            manager.infoReady = true;
                            Handler worker = manager.mWorker;
                            Runnable timeout = manager.infoTimeout;
                            worker.removeCallbacks(timeout);
                            worker.postDelayed(timeout, 400);
                        }
                        break;
                    // These codes are accepted and ignored.
                    case 16656:
                    case 16657:
                    case 16658:
                    case 16659:
                    case 16660:
                    case 16672:
                    case 16688:
                    case 16689:
                    case 16691:
                        break;
                    default:
                        // Any other code is a custom payload. It is routed only when a custom info
                        // listener is set and its BluzManager has a customCommandListener.
                        if ((MultiCallback) mainHandler.customInfoListener != null) {
                            Log.i("BluzClient", "OnCustomInfoListener");
                            MultiCallback customListener = (MultiCallback) mainHandler.customInfoListener;
                            byte[] payload = (byte[]) message.obj;
                            Log.i("BluzManager", "mOnCustomCommandListener ready");
                            DeviceSlot commandListener = ((BluzManager) customListener.target).customCommandListener;
                            if (commandListener != null) {
                                // The slot's kind picks the route. Kind 0 hands the payload to
                                // each CustomDataListener of a BleDevice on this looper thread.
                                // Any other kind posts a CustomDataTask to the bonded device's
                                // connection handler, so the payload is handled on that thread.
                                switch (commandListener.kind) {
                                    case 0: {
                                        int length = payload.length;
                                        UUID uuid = BluzBleDevice.READ_SERVICE_UUID;
                                        for (CustomDataListener listener : (Set<CustomDataListener>) ((BleDevice) commandListener.target).customDataListeners) {
                                            listener.onCustomData(payload);
                                        }
                                        break;
                                    }
                                    default: {
                                        int length = payload.length;
                                        BondedDevice host = (BondedDevice) commandListener.target;
                                        // The task gets the payload length, the constant 10, the
                                        // host and the payload.
                                        CustomDataTask task = new CustomDataTask(length, 10, host, payload);
                                        host.connection.handler.post(task);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                }
                break;
            }
            // Button codes carry an OnClickListener in obj, and code 1 carries the dialog to
            // dismiss.
            case 5: {
                switch (message.what) {
                    // BUTTON1, BUTTON2 and BUTTON3 are the codes -1, -2 and -3, so they cannot
                    // collide with code 1. The listener gets the dialog from the weak reference,
                    // which is null once the dialog has been collected.
                    case DialogInterface.BUTTON3:
                    case DialogInterface.BUTTON2:
                    case DialogInterface.BUTTON1:
                        ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference) this.target).get(), message.what);
                        break;
                    // Here obj is the dialog itself, not the weakly held target.
                    case 1:
                        ((DialogInterface) message.obj).dismiss();
                        break;
                }
                break;
            }
            default: {
                // androidx LocalBroadcastManager delivers its pending broadcasts from its own
                // handler (executePendingBroadcasts is package-private), so message 1 has
                // nothing left to deliver here.
                if (message.what == 1) {
                    return;
                }
                // Only messages other than 1 reach the base handler.
                super.handleMessage(message);
                break;
            }
        }
    }
}
