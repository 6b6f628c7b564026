/*
 * Keeps one shared manager that enumerates bonded classic Bluetooth devices through a profile
 * holder and tracks them by address. reEnumerateDevices registers proxyListener, a type 0
 * DeviceListener aimed back at this manager. Connection events reaching that listener update
 * devices and notify the registered DeviceDisconnectListener clients. The enumerated flag blocks
 * repeated enumeration until the transport turns off and DeviceListener clears it.
 */
package sxfi.device;

import app.ui.callbacks.FlagDispatch;
import app.login.TaskRunner;
import app.util2.MiscUtils;

import com.fennolor.apps.superxfiplayer.utils.Common;

import app.bluetooth.BluetoothProfileHolder;
import app.bluetooth.BtDevice;
import app.bluetooth.ServiceUuidFilter;
import app.bluetooth.BtDeviceEventTask;
import logging.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class BluetoothManager2 {
    /**
     * Only the first entry is read, and it is upper-cased to form the single value of the service
     * filter.
     */
    public static final String[] defaultDeviceNames = {""};
    public static BluetoothManager2 instance;
    /**
     * Set by the type 0 DeviceListener when enumeration starts and cleared when Bluetooth turns
     * off, which lets reEnumerateDevices run again.
     */
    public boolean enumerated = false;
    public BluetoothProfileHolder transport;
    public final HashSet listeners = new HashSet<>();
    /**
     * Maps a device address to its BtDevice; DeviceListener writes it as devices are added,
     * removed or dropped on transport off.
     */
    public final ConcurrentHashMap devices = new ConcurrentHashMap<>();
    public final DeviceListener proxyListener = new DeviceListener(0, this);

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static BluetoothManager2 getInstance() {
        if (instance == null) {
            instance = new BluetoothManager2();
        }
        return instance;
    }

    public final void reEnumerateDevices() {
        if (!MiscUtils.hasBluetoothConnectPermission(Common.appContext)) {
            Logger.warn("BTConnectionManager", "reEnumerateDevices> failed as required permission is not granted!");
            return;
        }
        BluetoothProfileHolder bluetoothProfileHolder = this.transport;
        if (bluetoothProfileHolder != null) {
            if (this.enumerated) {
                Logger.info("BTConnectionManager", "reEnumerateDevices> ClassicBT enumeration was already done previously, no point doing again");
                return;
            }
            String[] strArr = defaultDeviceNames;
            ServiceUuidFilter serviceUuidFilter = new ServiceUuidFilter(new String[]{strArr[0].toUpperCase()});
            // The holder reports to the shared instance, and proxyListener is stored in the
            // holder's filter map together with its filter.
            bluetoothProfileHolder.setOwner(instance);
            bluetoothProfileHolder.filters.put(this.proxyListener, serviceUuidFilter);
            // With the adapter off, the listener is told false and nothing is enumerated; the
            // enumerated flag is left unchanged.
            if (!bluetoothProfileHolder.adapter.isEnabled()) {
                bluetoothProfileHolder.handler.post(new FlagDispatch(this.proxyListener, false, 5));
                return;
            }
            bluetoothProfileHolder.refreshState();
            // If the profile proxy is already bound, each bonded device is replayed at once as an
            // event posted to the holder's handler; otherwise the work goes to a new thread
            // running a TaskRunner for the holder.
            if (bluetoothProfileHolder.proxyBound) {
                bluetoothProfileHolder.handler.post(new FlagDispatch(this.proxyListener, true, 5));
                ConcurrentHashMap concurrentHashMap = bluetoothProfileHolder.bondedDevices;
                Iterator it = concurrentHashMap.keySet().iterator();
                while (it.hasNext()) {
                    BtDevice btDevice = (BtDevice) concurrentHashMap.get((String) it.next());
                    if (btDevice != null) {
                        bluetoothProfileHolder.handler.post(new BtDeviceEventTask(this.proxyListener, btDevice, 0));
                    }
                }
                return;
            }
            Thread[] threadArr = new Thread[1];
            threadArr[0] = new Thread(new TaskRunner(bluetoothProfileHolder, 9, this.proxyListener));
            for (int i2 = 0; i2 < 1; i2++) {
                threadArr[i2].start();
            }
        }
    }

    /**
     * Adding a listener that is already present only logs a warning. The lock on the set
     * serialises registrations.
     */
    public final void registerDeviceListener(DeviceDisconnectListener listener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            } else {
                Logger.warn("BTConnectionManager", "registerBTDeviceListener> client is already registered before.");
            }
        }
    }
}
