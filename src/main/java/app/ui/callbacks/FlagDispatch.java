package app.ui.callbacks;

import measurement.AppMeasurementDatabaseHelper;
import measurement.AppMeasurementRuntime;
import measurement.Logger;
import measurement.State;

import com.google.android.material.snackbar.Snackbar;

import app.ble2.BleManager;
import app.ble2.BluzDeviceBase;
import app.bluetooth.BluetoothProfileHolder;
import app.bluetooth.BtDevice;
import app.camera.CameraHolder;
import app.connectivity.ConnectivityListener;
import app.connectivity.Handler2;
import app.dallevo.ConnectionListener;
import app.receiver.MultiplexedReceiver;
import app.timeout.DelayedAction;
import app.timeout.Wrapper;
import app.usb.UsbDeviceTransport;
import app.util.ThreadChecks;
import sxfi.device.DeviceListener;

import java.util.Iterator;
import java.util.Set;

/**
 * Forwards one boolean to a target chosen by mode. The target must have the type that the mode
 * casts to, or run throws ClassCastException.
 */
public final class FlagDispatch implements Runnable {

    public final int mode;
    public final Object target;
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
                final BaseActivity t = (BaseActivity)target;
                final boolean b = enabled;
                final Snackbar settingsStore = t.settingsStore;
                if (settingsStore != null) {
                    // When enabled is false and the activity has resumed once, the snackbar is
                    // kept. Otherwise it is dismissed and the field cleared, so the next
                    // SnackbarNotifier builds a new one.
                    if (!b && t.resumedOnce) {
                        return;
                    }
                    settingsStore.dismiss();
                    t.settingsStore = null;
                }
                break;
            case 1:
                final AppMeasurementDatabaseHelper helper = ( AppMeasurementDatabaseHelper )target;
                final AppMeasurementRuntime appMeasurementRuntime = (AppMeasurementRuntime)helper.runtime;
                final boolean dataCollectionEnabled = appMeasurementRuntime.isDataCollectionEnabled();
                // A null default counts as false.
                boolean b2 = appMeasurementRuntime.defaultCollection != null && (boolean)appMeasurementRuntime.defaultCollection;
                appMeasurementRuntime.defaultCollection = (boolean)enabled;
                // Setting the same value again only logs a notice. The refresh below still runs.
                if (b2 == enabled) {
                    final Logger logger = appMeasurementRuntime.logger;
                    AppMeasurementRuntime.ensureInitialized(logger);
                    logger.notices.log(enabled,
                            "Default data collection state already set to");
                }
                // An error is logged when the effective status did not change, or when it
                // disagrees with the default just stored.
                if (appMeasurementRuntime.isDataCollectionEnabled() == dataCollectionEnabled
                        || appMeasurementRuntime.isDataCollectionEnabled() != (appMeasurementRuntime.defaultCollection != null
                        && (boolean)appMeasurementRuntime.defaultCollection)) {
                    final Logger logger = appMeasurementRuntime.logger;
                    AppMeasurementRuntime.ensureInitialized(logger);
                    logger.errors.log(enabled,
                            dataCollectionEnabled,
                            "Default data collection is different than actual status");
                }
                helper.refresh();
                break;
            case 2:
                ((CameraHolder)target).controller.setActive(enabled);
                break;
            case 3:
                final Set<ConnectionListener> connectionListeners = ((BluzDeviceBase)target).listeners;
                // Every registered listener gets the same status, in the set's iteration order.
                for (final ConnectionListener connectionListener : connectionListeners) {
                    connectionListener.onConnectStatus(enabled);
                }
                break;
            case 4:
                // The map's monitor is held for the whole loop. Code that changes the map must
                // take the same lock, or iteration may see concurrent changes.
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
                final Handler2 handler = (Handler2)target;
                // The thread check runs before the shared state is read or written.
                ThreadChecks.check();
                final State state = handler.state;
                final boolean wasConnected = state.connected;
                // The new value is stored before the listener is called, so the callback sees the
                // updated state.
                state.connected = enabled;
                // notify only when the state actually changed
                if (wasConnected != enabled) {
                    ((ConnectivityListener)state.listener).onConnectivityChanged(enabled);
                }
                break;
            case 10:
                ((Wrapper)target).delegate.setEnabled(enabled);
                break;
            default:
                // The receiver's target must be a DelayedAction.
                final DelayedAction action = (DelayedAction)((MultiplexedReceiver)target).target;
                action.enabled = enabled;
                // The timer is touched only while the action is running.
                // removeCallbacksAndMessages(null) clears everything queued on that handler.
                // Disabling leaves nothing posted.
                if (action.running) {
                    // restart the pending task; it fires after 5 minutes while enabled
                    action.handler.removeCallbacksAndMessages(null);
                    if (action.enabled) {
                        action.handler.postDelayed(action.task, 300000L);
                    }
                }
        }
    }
}
