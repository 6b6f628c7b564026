/*
 * Runs one of two jobs on a BleGattClient from a java.util.Timer thread. Mode 0 retries the
 * connection and mode 1 steps MTU negotiation. A mode-1 run requests the next size in mtuSizes and
 * schedules a new mode-1 task 200 ms later, so the chain continues until the list is used up. Both
 * jobs read and write the client's public fields directly.
 */
package app.ble.gatt;

import androidx.core.content.ContextCompat;

import app.ble.BleGattCallback;


import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class GattTimerTask extends TimerTask {
    /**
     * 0 selects the reconnect job; any other value selects the MTU step.
     */
    public final int mode;
    public final BleGattClient owner;

    public GattTimerTask(BleGattClient bleGattClient, int mode) {
        this.mode = mode;
        this.owner = bleGattClient;
    }

    @Override
    public final void run() {
        BleGattClient bleGattClient = this.owner;
        switch (this.mode) {
            case 0:
                // Reconnect attempt: drop the current connection and connect again, at most 5 times.
                ArrayList commandList = BleGattClient.mtuSizes;
                // The reconnect timer is cancelled first, and the old link is torn down before a
                // new connectGatt replaces the gatt field.
                bleGattClient.resetReconnectTimer();
                bleGattClient.disconnectGatt();
                if (bleGattClient.connectAttempts < 5) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    Context context = bleGattClient.context;
                    if (sdkInt < 31 || ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == 0) {
                        BleGattCallback bleGattCallback = bleGattClient.gattCallback;
                        // autoConnect is false, so the connection is attempted directly; transport
                        // 2 is BluetoothDevice.TRANSPORT_LE.
                        bleGattClient.gatt = bleGattClient.device.connectGatt(context, false, bleGattCallback, 2);
                    }
                    // Counted even when the permission check skipped connectGatt. Once the count
                    // reaches 5, later runs only disconnect.
                    bleGattClient.connectAttempts++;
                    return;
                }
                return;
            default:
                // MTU negotiation: request the next size from the list and re-arm the timer.
                ArrayList commandList2 = BleGattClient.mtuSizes;
                // Drops the timer that fired this task before a fresh one is armed below.
                Timer timer = bleGattClient.mtuTimer;
                if (timer != null) {
                    timer.cancel();
                    bleGattClient.mtuTimer.purge();
                    bleGattClient.mtuTimer = null;
                }
                int index = bleGattClient.mtuIndex;
                ArrayList sizes = BleGattClient.mtuSizes;
                // With four sizes and mtuIndex 0, successive runs request 204, 104 and then 23.
                // The next run finds 3 + 1 not below 4, so it resets the index and stops without
                // rearming.
                if (index + 1 < sizes.size()) {
                    int nextIndex = bleGattClient.mtuIndex + 1;
                    bleGattClient.mtuIndex = nextIndex;
                    BluetoothGatt bluetoothGatt = bleGattClient.gatt;
                    int intValue = ((Integer) sizes.get(nextIndex)).intValue();
                    // Without the permission or a gatt, no request is sent, yet the index still
                    // advances and the timer is still rearmed.
                    if ((Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(bleGattClient.context, "android.permission.BLUETOOTH_CONNECT") == 0) && bluetoothGatt != null) {
                        bluetoothGatt.requestMtu(intValue);
                    }
                    Timer timer2 = new Timer();
                    bleGattClient.mtuTimer = timer2;
                    timer2.schedule(new GattTimerTask(bleGattClient, 1), 200L);
                    return;
                }
                bleGattClient.mtuIndex = 0;
                Timer timer3 = bleGattClient.mtuTimer;
                if (timer3 != null) {
                    timer3.cancel();
                    bleGattClient.mtuTimer.purge();
                    bleGattClient.mtuTimer = null;
                    bleGattClient.mtuIndex = 0;
                    return;
                }
                return;
        }
    }
}
