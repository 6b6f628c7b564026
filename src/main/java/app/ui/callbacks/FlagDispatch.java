/*
 * Runnable that forwards one boolean to one of several kinds of object, chosen by an integer mode:
 * a snackbar on an activity, a measurement default-collection setting, a camera torch, connection
 * and transport listeners, a connectivity listener, a wrapped delegate and a battery flag. The
 * constructor only stores the target, flag and mode. run() casts the target to the type that its
 * mode expects, so a mismatched pair fails with ClassCastException only when run() executes. Modes
 * outside 0 to 10 all reach the reflective battery branch.
 */
package app.ui.callbacks;

import app.measurement.AppMeasurementDatabaseHelper;
import app.measurement.AppMeasurementRuntime;
import app.measurement.Logger;

import com.google.android.material.snackbar.Snackbar;

import app.ble2.BleManager;
import app.ble2.BluzDeviceBase;
import app.bluetooth.BluetoothProfileHolder;
import app.bluetooth.BtDevice;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.bumptech.glide.manager.ConnectivityMonitor.ConnectivityListener;
import app.dallevo.ConnectionListener;
import app.receiver.MultiplexedReceiver;
import app.timeout.Wrapper;
import com.google.zxing.client.android.InactivityTimer;
import app.usb.UsbDeviceTransport;
import sxfi.device.DeviceListener;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;

public final class FlagDispatch implements Runnable {

    /**
     * Selects the branch in run(); 0 to 10 map to fixed target types, and any other value,
     * including negatives, takes the default branch.
     */
    public final int mode;
    public final Object target;
    /**
     * The boolean handed to the target; its meaning depends on mode, for example torch on,
     * connected, or on battery.
     */
    public final boolean enabled;

    public FlagDispatch(Object target, boolean enabled, int mode) {
        this.mode = mode;
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public final void run() {

        switch (mode) {
            case 0:
                // Mode 0 acts only when a snackbar exists. A false flag leaves it in place once
                // the activity has been resumed; otherwise it is dismissed and the field cleared,
                // so SnackbarNotifier builds a fresh one next time.
                final BaseActivity t = (BaseActivity)target;
                final boolean b = enabled;
                final Snackbar snackbar = t.snackbar;
                if (snackbar != null) {
                    if (!b && t.resumedOnce) {
                        return;
                    }
                    snackbar.dismiss();
                    t.snackbar = null;
                }
                break;
            case 1:
                // Mode 1 stores the flag as the new default collection state, logs a notice or an
                // error depending on how the state moved, and then refreshes the helper.
                final AppMeasurementDatabaseHelper helper = ( AppMeasurementDatabaseHelper )target;
                final AppMeasurementRuntime appMeasurementRuntime = (AppMeasurementRuntime)helper.runtime;
                // Effective state before the default is changed, compared against the state after
                // the change further down.
                final boolean dataCollectionEnabled = appMeasurementRuntime.isDataCollectionEnabled();
                // Previous default, with null counted as false; for example, a null default and
                // enabled true give b2 false, so no notice is logged.
                boolean b2 = appMeasurementRuntime.defaultCollection != null && (boolean)appMeasurementRuntime.defaultCollection;
                // Boxed into the nullable default before the checks below, so they read the new
                // value.
                appMeasurementRuntime.defaultCollection = (boolean)enabled;
                if (b2 == enabled) {
                    final Logger logger = appMeasurementRuntime.logger;
                    AppMeasurementRuntime.ensureInitialized(logger);
                    logger.notices.log(enabled,
                            "Default data collection state already set to");
                }
                // The error is logged when the effective state did not move, or when it does not
                // match the new default; both calls to isDataCollectionEnabled() here run after
                // the update.
                if (appMeasurementRuntime.isDataCollectionEnabled() == dataCollectionEnabled
                        || appMeasurementRuntime.isDataCollectionEnabled() != (appMeasurementRuntime.defaultCollection != null
                        && (boolean)appMeasurementRuntime.defaultCollection)) {
                    final Logger logger = appMeasurementRuntime.logger;
                    AppMeasurementRuntime.ensureInitialized(logger);
                    logger.errors.log(enabled,
                            dataCollectionEnabled,
                            "Default data collection is different than actual status");
                }
                // Runs on every mode-1 path, including when both messages were logged.
                helper.refresh();
                break;
            case 2:
                // zxing's torch switch; the camera instance's public call posts it to the camera thread.
                ((CameraInstance)target).setTorch(enabled);
                break;
            case 3:
                final Set<ConnectionListener> connectionListeners = ((BluzDeviceBase)target).listeners;
                // Mode 3, like modes 7 and 8, walks the listener set without a lock, so each
                // listener gets onConnectStatus on whatever thread runs this runnable.
                for (final ConnectionListener connectionListener : connectionListeners) {
                    connectionListener.onConnectStatus(enabled);
                }
                break;
            case 4:
                // Modes 4 and 6 hold the map's monitor while every key's onTransportStateChanged
                // runs, so any code that locks the same map to add or remove listeners waits until
                // all callbacks return.
                synchronized (((BleManager)target).deviceStates) {
                    final Iterator<DeviceListener> iterator2 = ((BleManager)target).deviceStates.keySet().iterator();
                    while (iterator2.hasNext()) {
                        iterator2.next().onTransportStateChanged(enabled);
                    }
                }
                break;
            case 5:
                ((DeviceListener)target).onEnumDeviceStarted(enabled);
                break;
            case 6:
                synchronized (((BluetoothProfileHolder)target).filters) {
                    final Iterator<DeviceListener> iterator3 = ((BluetoothProfileHolder)target).filters.keySet().iterator();
                    while (iterator3.hasNext()) {
                        iterator3.next().onTransportStateChanged(enabled);
                    }
                }
                break;
            case 7:
                final Set<ConnectionListener> listeners3 = ((BtDevice)target).listeners;
                for (final ConnectionListener connectionListener2 : listeners3) {
                    connectionListener2.onConnectStatus(enabled);
                }
                break;
            case 8:
                final Set<ConnectionListener> listeners4 = ((UsbDeviceTransport)target).listeners;
                for (final ConnectionListener connectionListener3 : listeners4) {
                    connectionListener3.onConnectStatus(enabled);
                }
                break;
            case 9:
                // Glide's connectivity monitor (its state is private); its listener gets the change.
                ((ConnectivityListener)target).onConnectivityChanged(enabled);
                break;
            case 10:
                ((Wrapper)target).delegate.setEnabled(enabled);
                break;
            default:
                // zxing's inactivity timer (battery state from its receiver): the timer keeps that
                // state private; its onBattery stores it and, while the timer is started, restarts
                // the 5-minute countdown, which runs only on battery.
                final InactivityTimer action = (InactivityTimer)((MultiplexedReceiver)target).target;
                // getDeclaredMethod reaches the private method and setAccessible lifts the access
                // check; a missing method, or an exception thrown inside onBattery, is rethrown as
                // IllegalStateException.
                try {
                    final Method onBattery = InactivityTimer.class.getDeclaredMethod("onBattery", boolean.class);
                    onBattery.setAccessible(true);
                    onBattery.invoke(action, enabled);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
        }
    }
}
