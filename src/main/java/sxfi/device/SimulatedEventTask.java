/*
 * Runnable that the SXFIDeviceManager posts on its handler to run the two stages of a simulated
 * device operation. Both stages share the manager's simulatedDevice and simulatedEvent. Kind 0
 * (start) marks the device as pending and, for event ordinals 1, 2, 3 and 7, tells personalization
 * listeners it succeeded. It then refreshes the device list and schedules the stop task 2000 ms
 * later. The other kind (stop) clears the pending task, sets the device flag that matches the
 * event, cancels both queued tasks, clears the simulation and moves the matching queue to its next
 * device.
 */
package sxfi.device;

import android.os.Handler;

import app.ui.callbacks.PersonalizationListener;

import app.util.ActionResolver;

import logging.Logger;

import app.connection.ConnectionState;

import java.util.HashSet;
import java.util.Iterator;

public final class SimulatedEventTask implements Runnable {
    public final int kind;
    public final SXFIDeviceManager owner;

    public SimulatedEventTask(SXFIDeviceManager manager, int i) {
        this.kind = i;
        this.owner = manager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int d;
        SXFIDeviceManager manager = this.owner;
        switch (this.kind) {
            case 0:
                // With no simulated device, start does nothing and no stop task is scheduled.
                if (manager.simulatedDevice != null) {
                    d = ActionResolver.ordinal(manager.simulatedEvent);
                    if (d == 1 || d == 2 || d == 3 || d == 7) {
                        manager.simulatedDevice.pendingTask = ConnectionState.PERSONALIZING_SUCCESS;
                        Iterator it = ((HashSet) manager.personalizationListeners).iterator();
                        while (it.hasNext()) {
                            ((PersonalizationListener) it.next()).onPersonalizationCompleted(true, false);
                        }
                    }
                    manager.notifyMyDevicesUpdated();
                    manager.handler.postDelayed(manager.simulatedEventStopTask, 2000L);
                    return;
                }
                return;
            default:
                // There is no null check here, so the stop stage must run only while a simulated
                // device is set, as it is when scheduled by start.
                manager.simulatedDevice.pendingTask = null;
                d = ActionResolver.ordinal(manager.simulatedEvent);
                // Event ordinal to device flag: 1 sets queryDone, 2 sets active, 3 sets
                // personalized, 7 sets ready. Other ordinals set no flag.
                if (d == 1) {
                    manager.simulatedDevice.queryDone = true;
                } else if (d == 2) {
                    manager.simulatedDevice.active = true;
                } else if (d == 3) {
                    manager.simulatedDevice.personalized = true;
                } else if (d == 7) {
                    manager.simulatedDevice.ready = true;
                }
                manager.notifyMyDevicesUpdated();
                Logger.log("SXFIDeviceManager", "endSimulatedEvent>", true);
                Handler handler = manager.handler;
                // Removing both callbacks drops any queued start or stop task, so the finished
                // simulation is not replayed.
                handler.removeCallbacks(manager.simulatedEventStartTask);
                handler.removeCallbacks(manager.simulatedEventStopTask);
                d = ActionResolver.ordinal(manager.simulatedEvent);
                if (d == 1) {
                    manager.simulatedDevice = null;
                    manager.simulatedEvent = 0;
                    manager.initialPersonalizationNextDevice();
                    return;
                } else if (d == 2) {
                    manager.simulatedDevice = null;
                    manager.simulatedEvent = 0;
                    manager.sendHeadProfileNextDevice();
                    return;
                } else if (d == 3) {
                    manager.simulatedDevice = null;
                    manager.simulatedEvent = 0;
                    manager.sendHeadphoneCompNextDevice();
                    return;
                } else if (d != 7) {
                    return;
                } else {
                    manager.simulatedDevice = null;
                    manager.simulatedEvent = 0;
                    manager.sendGEQGainsNextDevice();
                    return;
                }
        }
    }
}
