/*
 * Routes Android GATT callbacks to one of two owners chosen by kind: kind 0 drives a
 * BluzBleDevice, and any other kind drives a BleGattClient, both held in target. On the device
 * path, a connection starts service discovery, which finds the read and write characteristics and
 * enables notifications through the CCC descriptor. The descriptor write then sends a fixed
 * payload, sets up the MTU and posts message 1 to the device handler. Incoming data goes into the
 * device's PacketQueue for a waiting reader, and write acknowledgements move the TransferQueue
 * forward one chunk at a time. On the client path, discovery matches a service from the static
 * characteristics table, enables notifications, negotiates the MTU with a retry timer, starts the
 * worker and passes each notification to the registered ConnectionListeners.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.util.Log;

import app.dallevo.ConnectionListener;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import app.ble.gatt.BleGattClient;
import app.ble.gatt.GattTimerTask;
import app.ble.gatt.GattUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;

/**
 * Every callback that casts target relies on kind and target agreeing; a mismatched pair throws
 * ClassCastException at the first such cast.
 */
public final class BleGattCallback extends BluetoothGattCallback {
    /**
     * 0 means target is a BluzBleDevice; every other value means a BleGattClient. Kind 1 has extra
     * handling in the RSSI and reliable-write callbacks.
     */
    public final int kind;
    /**
     * The owner object the callbacks update, fixed for the lifetime of this callback.
     */
    public final Object target;

    public BleGattCallback(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int i, int i3) {
        // Kind 1 consumes the event without reaching the base class; every other kind falls
        // through to the inherited implementation.
        switch (this.kind) {
            case 1:
                HashMap<UUID, String> uuidNames = GattUtils.uuidNames;
                return;
        }
        super.onReadRemoteRssi(gatt, i, i3);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int i) {
        // As with RSSI, kind 1 returns early and every other kind defers to the base class.
        switch (this.kind) {
            case 1:
                HashMap<UUID, String> uuidNames = GattUtils.uuidNames;
                return;
        }
        super.onReliableWriteCompleted(gatt, i);
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        switch (this.kind) {
            case 0: {
                Log.i("BluzDeviceBle", "onCharacteristicChanged: characteristic = [" + bluetoothGattCharacteristic.getUuid() + "]");
                BluzBleDevice bluzBleDevice = (BluzBleDevice) this.target;
                // This is an identity check, so only the exact characteristic object stored during
                // discovery matches, not another instance with an equal UUID.
                if (bluetoothGattCharacteristic == bluzBleDevice.readCharacteristic) {
                    byte[] value = bluetoothGattCharacteristic.getValue();
                    PacketQueue packetQueue = bluzBleDevice.readQueue;
                    // Each notification starts a new packet buffer of its own size
                    packetQueue.buffer = new byte[value.length];
                    // The buffer is sized to this notification, so the offset always reaches the
                    // buffer length after the copy and every notification becomes one complete
                    // packet. For example, a 20-byte value gives a 20-byte packet, and a
                    // zero-length value gives an empty packet, because 0 >= 0.
                    packetQueue.offset = 0;
                    int length = value.length;
                    System.arraycopy(value, 0, packetQueue.buffer, packetQueue.offset, length);
                    packetQueue.offset += length;
                    if (packetQueue.offset >= packetQueue.buffer.length) {
                        // The lock is held while the packet is added and notEmpty is signalled, so
                        // a reader waiting on that condition sees the new packet. signal wakes a
                        // single waiter.
                        packetQueue.lock.lock();
                        packetQueue.packets.add(packetQueue.buffer);
                        packetQueue.notEmpty.signal();
                        packetQueue.lock.unlock();
                    }
                }
                break;
            }
            default: {
                // On the client path, forwarding depends on a UUID match with
                // notifyCharacteristic. After a disconnect that field is null, so every later
                // notification is dropped.
                GattUtils.logUuid(bluetoothGattCharacteristic.getUuid());
                BleGattClient client = (BleGattClient) this.target;
                if ((client.notifyCharacteristic != null) && (bluetoothGattCharacteristic.getUuid().equals(client.notifyCharacteristic.getUuid()))) {
                    byte[] value2;
                    // If getValue throws NullPointerException, the stack trace is printed and no
                    // listener is called for this event.
                    try {
                        value2 = bluetoothGattCharacteristic.getValue();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        return;
                    }
                    int length = value2.length;
                    // Each listener receives the same array reference, in the iteration order of
                    // the listener set.
                    Iterator<ConnectionListener> it = ((Set<ConnectionListener>) client.listeners).iterator();
                    while (it.hasNext()) {
                        it.next().onReadData(value2);
                    }
                }
            }
        }
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        switch (this.kind) {
            case 0:
                Log.d("BluzDeviceBle", "onCharacteristicRead() : characteristic = [" + characteristic.getUuid() + "], status = [" + status + "]");
                // Status 0 is GATT_SUCCESS. Any other status is only logged, and the queue is left
                // untouched.
                if (status == 0) {
                    BluzBleDevice bluzBleDevice = (BluzBleDevice) this.target;
                    if (characteristic == bluzBleDevice.readCharacteristic) {
                        Log.i("BluzDeviceBle", "readCharacteristicSuccess");
                        byte[] value = characteristic.getValue();
                        PacketQueue packetQueue = bluzBleDevice.readQueue;

                        int length = value.length;
                        // Unlike notifications, this appends at the current offset into a buffer
                        // that already exists, so the buffer must have room. For example, with a
                        // 40-byte buffer, a first 20-byte read leaves the offset at 20 and queues
                        // nothing, and a second read brings it to 40 and queues the packet. A
                        // value larger than the remaining room makes arraycopy throw.
                        System.arraycopy(value, 0, packetQueue.buffer, packetQueue.offset, length);

                        packetQueue.offset += value.length;
                        if (packetQueue.offset >= packetQueue.buffer.length) {
                            packetQueue.lock.lock();
                            packetQueue.packets.add(packetQueue.buffer);
                            packetQueue.notEmpty.signal();
                            packetQueue.lock.unlock();
                            return;
                        }
                    }
                } else {
                    Log.w("BluzDeviceBle", "onCharacteristicRead received: " + status);
                    return;
                }
                break;
            default:
                // On the client path a successful read only logs, apart from the state change for
                // the read characteristic.
                GattUtils.logUuid(characteristic.getUuid());
                if (status == 0) {
                    // State 6 is set only after a successful read of readCharacteristic,
                    // matched by UUID string. That field must be non-null here.
                    if (characteristic.getUuid().toString().equals(((BleGattClient) this.target).readCharacteristic.getUuid().toString())) {
                        ((BleGattClient) this.target).setState(6);
                    }
                    GattUtils.logUuid(characteristic.getUuid());
                }
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int i) {
        switch (this.kind) {
            case 0:
                StringBuilder stringBuilder = new StringBuilder("onCharacteristicWrite: characteristic = [");
                stringBuilder.append(bluetoothGattCharacteristic.getUuid());
                stringBuilder.append("], status = [");
                stringBuilder.append(i);
                Log.i("BluzDeviceBle", stringBuilder.toString());
                // Statuses 0 and 13 both count as an acknowledgement. Any other status returns
                // without touching the queue, so this callback sends no further chunk.
                if ((i != 0) && (i != 13)) {
                    Log.w("BluzDeviceBle", "onCharacteristicWrite received: " + i);
                    return;
                } else {
                    BluzBleDevice bluzBleDevice;
                    // Only acknowledgements for the exact write characteristic object found during
                    // discovery drive the transfer queue.
                    if (bluetoothGattCharacteristic == (bluzBleDevice = (BluzBleDevice) this.target).writeCharacteristic) {
                        TransferQueue writeQueue = bluzBleDevice.writeQueue;
                        // remaining is the number of bytes of the current entry that have not yet
                        // been sent.
                        int n = writeQueue.remaining;

                        // Zero means the current entry has been fully sent. Its head is removed
                        // from the list, and the next entry, if there is one, becomes current with
                        // its full length and position 0.
                        if (n == 0) {
                            writeQueue.lock.lock();
                            writeQueue.queue.remove(0);
                            if (writeQueue.queue.size() > 0) {
                                writeQueue.current = writeQueue.queue.get(0);
                                writeQueue.remaining = writeQueue.current.length;
                                writeQueue.position = 0;
                                // A chunk size set by the MTU handling takes effect only at an
                                // entry boundary, so all chunks of one entry use the same size.
                                // For example, a pending size of 123 set during an entry applies
                                // from the next entry on.
                                if (writeQueue.mtuChanged) {
                                    writeQueue.chunkSize = writeQueue.pendingChunkSize;

                                    writeQueue.mtuChanged = false;
                                }
                                // onSent fires only when another entry has become current. It does
                                // not fire when the queue has just emptied.
                                SendCallback sendCallback = writeQueue.sendCallback;
                                if (sendCallback != null) {
                                    sendCallback.onSent();
                                }
                            }
                            writeQueue.lock.unlock();
                            return;
                        } else {
                            // Bytes of the current entry remain, so the next chunk is sent. Chunks
                            // are therefore paced by these write callbacks.
                            bluzBleDevice.sendNextChunk();
                        }
                    }
                }
                break;
            default:
                GattUtils.logUuid(bluetoothGattCharacteristic.getUuid());
                // On the client path, write results are only logged.
                if (i == 0) {
                    GattUtils.logUuid(bluetoothGattCharacteristic.getUuid());
                }
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        switch (this.kind) {
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append("onConnectionStateChange() called with: gatt = [");
                sb.append(gatt);
                sb.append("], status = [");
                sb.append(status);
                sb.append("], newState = [");
                sb.append(newState);
                sb.append("]");
                Log.d("BluzDeviceBle", sb.toString());
                BluetoothDevice device = gatt.getDevice();
                BluzBleDevice bluzBleDevice = (BluzBleDevice) this.target;
                // Both branches act only when the event comes from the device's current gatt and
                // the same device. A mismatch returns early and leaves connecting unchanged.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Device connected
                    if (gatt == bluzBleDevice.gatt && device.equals(bluzBleDevice.bluetoothDevice)) {
                        Log.i("BluzDeviceBle", "Attempting to start service discovery");
                        // The rest of the setup continues in onServicesDiscovered.
                        bluzBleDevice.gatt.discoverServices();
                    } else {
                        Log.w("BluzDeviceBle", "gatt null or device mismatch");
                        return;
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Device disconnected
                    if (gatt == bluzBleDevice.gatt && device.equals(bluzBleDevice.bluetoothDevice)) {
                        Log.i("BluzDeviceBle", "Disconnected from GATT server.");
                        // Message 2 passes the disconnect to the device handler's thread.
                        bluzBleDevice.handler.sendEmptyMessage(2);
                    } else {
                        Log.w("BluzDeviceBle", "gatt null or device mismatch");
                        return;
                    }
                }
                // connecting is cleared for connected, disconnected and any other new state, but
                // not after an early mismatch return.
                bluzBleDevice.connecting = false;
                break;
            default:
                HashMap<UUID, String> uuidNames = GattUtils.uuidNames;

                // On API level 31 and above, without BLUETOOTH_CONNECT every state change is
                // ignored, including the disconnect cleanup below.
                if (Build.VERSION.SDK_INT >= 31 &&
                        ContextCompat.checkSelfPermission(((BleGattClient) this.target).context, "android.permission.BLUETOOTH_CONNECT")
                        != 0) {
                    return;
                }
                // Status 133 clears the busy flag, then handling continues according to newState.
                if (status == 133) {
                    ((BleGattClient) this.target).setBusy(false);
                }
                BleGattClient self = ((BleGattClient) this.target);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Once discovery starts, a 3000 ms GattTimerTask of kind 0 is scheduled.
                    // onServicesDiscovered calls resetReconnectTimer before it looks at the
                    // services.
                    if (gatt.discoverServices()) {
                        ArrayList commandList = BleGattClient.mtuSizes;
                        self.reconnectTimer = new Timer();
                        self.reconnectTimer.schedule(new GattTimerTask(self, 0), 3000);
                    } else {
                        // Discovery could not be started, so the attempt is reported as failed at
                        // once.
                        self.failConnection();
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Closing and nulling the characteristics makes later notifications fail the
                    // notifyCharacteristic check. setState(1) and resetReconnectTimer run even when gatt
                    // was already null.
                    BluetoothGatt bluetoothGatt = ((BleGattClient) this.target).gatt;
                    if (bluetoothGatt != null) {
                        bluetoothGatt.close();
                        ((BleGattClient) this.target).writeCharacteristic = null;
                        ((BleGattClient) this.target).notifyCharacteristic = null;
                        ((BleGattClient) this.target).readCharacteristic = null;
                        ((BleGattClient) this.target).encrypted = false;
                        ((BleGattClient) this.target).gatt = null;
                    }
                    ((BleGattClient) this.target).setState(1);
                    ((BleGattClient) this.target).resetReconnectTimer();
                }
        }
    }

    @Override
    public final void onDescriptorRead(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int i) {
        // Descriptor reads are only logged on both paths, and the client path logs only on
        // success.
        switch (this.kind) {
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append("onDescriptorRead:");
                sb.append(bluetoothGattDescriptor);
                Log.i("BluzDeviceBle", sb.toString());
                break;
            default:
                Objects.toString(bluetoothGattDescriptor);
                HashMap<UUID, String> uuidNames = GattUtils.uuidNames;
                if (i == 0) {
                    GattUtils.logUuid(bluetoothGattDescriptor.getUuid());
                }
        }
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        switch (this.kind) {
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append("onDescriptorWrite() called with: gatt = [");
                sb.append(gatt);
                sb.append("], descriptor = [");
                sb.append(descriptor);
                sb.append("], status = [");
                sb.append(status);
                sb.append("]");
                Log.d("BluzDeviceBle", sb.toString());
                // A successful CCC write completes the device setup. Failure only logs, and
                // message 1 is not posted.
                if (status == 0) {
                    BluzBleDevice bluzBleDevice = (BluzBleDevice) this.target;
                    try {
                        // Sends a fixed eight-byte payload through the write queue. A failure is
                        // printed, and the MTU step still runs.
                        bluzBleDevice.writeData(new byte[]{48, 49, 50, 51, 52, 53, 54, 55});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // On one specific manufacturer's devices, no MTU request is made. A pending
                    // chunk size of 128 is marked instead and applied at the next entry boundary.
                    // Elsewhere, MTU 128 is requested, and onMtuChanged later sets the pending
                    // size to 123 on success or 20 on failure.
                    if ("Meizu".equals(Build.MANUFACTURER)) {
                        TransferQueue transferQueue = bluzBleDevice.writeQueue;
                        transferQueue.mtuChanged = true;
                        transferQueue.pendingChunkSize = 128;
                    } else {
                        bluzBleDevice.gatt.requestMtu(128);
                    }
                    try {
                        // The callback thread sleeps 500 ms before message 1 is posted. An
                        // interruption is printed and the message is still sent.
                        Thread.sleep(500L);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }

                    bluzBleDevice.handler.sendEmptyMessage(1);
                    return;
                } else {
                    Log.w("BluzDeviceBle", "onDescriptorWrite received:" + status);
                    return;
                }
            default:
                Objects.toString(descriptor);
                HashMap<UUID, String> uuidNames = GattUtils.uuidNames;
                if (status == 0) {
                    GattUtils.logUuid(descriptor.getUuid());
                    // The MTU requested comes from mtuSizes at mtuIndex. The 200 ms retry timer
                    // (GattTimerTask kind 1) is scheduled even when the request is skipped for
                    // lack of permission. onMtuChanged cancels that timer and resets mtuIndex to
                    // 0.
                    int intValue = (Integer) BleGattClient.mtuSizes.get(((BleGattClient) this.target).mtuIndex);
                    // The MTU request is skipped when permission is missing or gatt is null, but
                    // the timer below is still scheduled.
                    if (((Build.VERSION.SDK_INT < 31) || (ContextCompat.checkSelfPermission(((BleGattClient) this.target).context, "android.permission.BLUETOOTH_CONNECT") == 0))
                            && gatt != null) {
                        gatt.requestMtu(intValue);
                    }
                    ((BleGattClient) this.target).mtuTimer = new Timer();
                    ((BleGattClient) this.target).mtuTimer.schedule(new GattTimerTask((BleGattClient) this.target, 1), 200);
                }
        }
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        switch (this.kind) {
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append("onMtuChanged() called with: gatt = [");
                sb.append(gatt);
                sb.append("], mtu = [");
                sb.append(mtu);
                sb.append("], status = [");
                sb.append(status);
                sb.append("]");
                Log.d("BluzDeviceBle", sb.toString());
                // 20 is the chunk size used when the MTU change failed. On success it is mtu minus
                // 5, so MTU 128 gives 123 and MTU 247 gives 242.
                int i2 = 20;
                if (status == 0) {
                    i2 = mtu - 5;
                }
                TransferQueue transferQueue = ((BluzBleDevice) this.target).writeQueue;
                // Only marks the size as pending. onCharacteristicWrite applies it when the next
                // queued entry begins.
                transferQueue.mtuChanged = true;
                transferQueue.pendingChunkSize = i2;
                break;
            default:
                HashMap<UUID, String> uuidNames = GattUtils.uuidNames;
                ArrayList commandList = BleGattClient.mtuSizes;
                // The retry timer is cancelled and mtuIndex reset only if the timer still exists.
                if (((BleGattClient) this.target).mtuTimer != null) {
                    ((BleGattClient) this.target).mtuTimer.cancel();
                    ((BleGattClient) this.target).mtuTimer.purge();
                    ((BleGattClient) this.target).mtuTimer = null;
                    ((BleGattClient) this.target).mtuIndex = 0;
                }
                BleGattClient client = (BleGattClient) this.target;
                // The reported mtu is stored whatever the status.
                client.mtu = mtu;
                // A failed MTU change disconnects and reports the connection as failed.
                if (status != 0) {
                    client.disconnectGatt();
                    ((BleGattClient) this.target).failConnection();
                } else if ((((BleGattClient) this.target).writeCharacteristic != null) && (((BleGattClient) this.target).notifyCharacteristic != null)) {
                    // The worker starts only if both characteristics are still set, since a
                    // disconnect in between clears them. It receives the encrypted flag decided
                    // during discovery.
                    client.startWorker(client.encrypted);
                }
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        switch (this.kind) {
            case 0:
                BluzBleDevice bluzBleDevice = (BluzBleDevice) this.target;
                // Discovery results from any other gatt instance are ignored.
                if (gatt == bluzBleDevice.gatt) {
                    if (status == 0) {
                        // Every service is scanned. If several characteristics match, the last one
                        // found overwrites the earlier ones.
                        for (BluetoothGattService bluetoothGattService : bluzBleDevice.gatt.getServices()) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("service uuid:");
                            sb.append(bluetoothGattService.getUuid().toString());
                            Log.i("BluzDeviceBle", sb.toString());
                            List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
                            if (bluetoothGattService.getUuid().equals(BluzBleDevice.READ_SERVICE_UUID)) {
                                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristics) {
                                    sb = new StringBuilder();
                                    sb.append("read characteristic uuid:");
                                    sb.append(bluetoothGattCharacteristic.getUuid().toString());
                                    Log.i("BluzDeviceBle", sb.toString());
                                    if (bluetoothGattCharacteristic.getUuid().equals(BluzBleDevice.READ_CHAR_UUID)) {
                                        bluzBleDevice.readCharacteristic = bluetoothGattCharacteristic;
                                    }
                                }
                            } else if (bluetoothGattService.getUuid().equals(BluzBleDevice.WRITE_SERVICE_UUID)) {
                                for (BluetoothGattCharacteristic bluetoothGattCharacteristic2 : characteristics) {
                                    sb = new StringBuilder();
                                    sb.append("write characteristic uuid:");
                                    sb.append(bluetoothGattCharacteristic2.getUuid().toString());
                                    Log.i("BluzDeviceBle", sb.toString());
                                    if (bluetoothGattCharacteristic2.getUuid().equals(BluzBleDevice.WRITE_CHAR_UUID)) {
                                        // The write characteristic is switched to
                                        // write-without-response, and each chunk still waits for
                                        // onCharacteristicWrite before the next is sent.
                                        bluetoothGattCharacteristic2.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                        bluzBleDevice.writeCharacteristic = bluetoothGattCharacteristic2;
                                    }
                                }
                            }
                        }
                        // Notifications are enabled only when both characteristics were found.
                        // Otherwise setup stops here and no failure is reported.
                        if (bluzBleDevice.readCharacteristic != null && bluzBleDevice.writeCharacteristic != null) {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("write fifo type:");
                            sb2.append(bluzBleDevice.writeCharacteristic.getWriteType());
                            Log.i("BluzDeviceBle", sb2.toString());
                            sb2 = new StringBuilder();
                            sb2.append("read fifo type:");
                            sb2.append(bluzBleDevice.readCharacteristic.getWriteType());
                            Log.i("BluzDeviceBle", sb2.toString());
                            sb2 = new StringBuilder();
                            sb2.append("write fifi property:");
                            sb2.append(bluzBleDevice.writeCharacteristic.getProperties());
                            Log.i("BluzDeviceBle", sb2.toString());
                            sb2 = new StringBuilder();
                            sb2.append("read fifo property:");
                            sb2.append(bluzBleDevice.readCharacteristic.getProperties());
                            Log.i("BluzDeviceBle", sb2.toString());
                            BluetoothGattCharacteristic bluetoothGattCharacteristic3 = bluzBleDevice.readCharacteristic;
                            Log.i("BluzDeviceBle", "enableCCC");
                            bluetoothGattCharacteristic3.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                            // setCharacteristicNotification only changes local delivery. The
                            // descriptor write enables notifications on the remote side, and its
                            // result arrives in onDescriptorWrite.
                            bluzBleDevice.gatt.setCharacteristicNotification(bluetoothGattCharacteristic3, true);
                            BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic3.getDescriptor(BluzBleDevice.CCC_UUID);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            bluzBleDevice.gatt.writeDescriptor(descriptor);
                        }
                    } else {
                        // A failed discovery is only logged on the device path.
                        Log.w("BluzDeviceBle", "onServicesDiscovered received: " + status);
                    }
                }
                return;
            default:
                HashMap<UUID, String> uuidNames = GattUtils.uuidNames;
                // On API level 31 and above, without BLUETOOTH_CONNECT the discovery result is
                // dropped before the reconnect timer is reset.
                if ((Build.VERSION.SDK_INT >= 31) && (ContextCompat.checkSelfPermission(((BleGattClient) this.target).context, "android.permission.BLUETOOTH_CONNECT") != 0)) {
                    return;
                }
                // resetReconnectTimer runs before the services are inspected, whatever the status.
                ArrayList commandList = BleGattClient.mtuSizes;
                ((BleGattClient) this.target).resetReconnectTimer();
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGattService bluetoothGattService = null;
                    boolean is_customServiceUuid = false;
                    UUID k = null;
                    // Each service is compared with each table key by UUID string. The break
                    // leaves only the inner loop, so a later matching service overwrites
                    // bluetoothGattService and k, and the last match in the gatt's list wins.
                    for (BluetoothGattService bluetoothGattService2 : gatt.getServices()) {
                        for (UUID element : (Set<UUID>) BleGattClient.characteristics.keySet()) {
                            if (bluetoothGattService2.getUuid().toString().equals(element.toString())) {
                                k = element;
                                bluetoothGattService = gatt.getService(element);
                                // Only this specific key stores the uuid string and sets the
                                // custom-service flag. The flag stays true even if a later service
                                // replaces the match.
                                if ((element.toString()).equals("9e0976dc-9dc0-4340-b836-5b4c3d1bfe19")) {
                                    ((BleGattClient) this.target).uuid = "9e0976dc-9dc0-4340-b836-5b4c3d1bfe19";
                                    is_customServiceUuid = true;
                                }
                                break;
                            }
                        }
                    }
                    ((BleGattClient) this.target).isCustomService = is_customServiceUuid;
                    // No service matching a characteristics key means the connection fails.
                    if (bluetoothGattService == null) {
                        ((BleGattClient) this.target).failConnection();
                    } else {
                        if (BleGattClient.characteristics.containsKey(k)) {
                            UUID uuid5 = null;
                            HashMap<String, Object> hashMap = (HashMap<String, Object>) BleGattClient.characteristics.get(k);
                            if (hashMap != null) {
                                // The encrypted read characteristic is optional. If it is absent,
                                // readCharacteristic and encrypted keep whatever values they
                                // already had.
                                uuid5 = (UUID) hashMap.get("KEY_ENCRYPTED_READ_CHARACTERISTIC");
                            }
                            if (uuid5 != null) {
                                for (BluetoothGattCharacteristic c : bluetoothGattService.getCharacteristics()) {
                                    if (c.getUuid().toString().equals((uuid5).toString())) {
                                        ((BleGattClient) this.target).encrypted = true;
                                        ((BleGattClient) this.target).readCharacteristic = c;
                                        break;
                                    }
                                }
                            }
                        }
                        HashMap config = (HashMap) BleGattClient.characteristics.get(k);
                        if (config != null) {
                            // k is reused for each UUID looked up, so logUuid logs the one that is
                            // missing.
                            k = (UUID) config.get("KEY_WRITE_CHARACTERISTIC");
                            ((BleGattClient) this.target).writeCharacteristic = bluetoothGattService.getCharacteristic(k);
                            // A missing write characteristic fails the connection before the
                            // notify characteristic is looked up.
                            if (((BleGattClient) this.target).writeCharacteristic == null) {
                                GattUtils.logUuid(k);
                                ((BleGattClient) this.target).failConnection();
                            } else {
                                k = (UUID) config.get("KEY_NOTIFY_CHARACTERISTIC");
                                ((BleGattClient) this.target).notifyCharacteristic = bluetoothGattService.getCharacteristic(k);
                                if (((BleGattClient) this.target).notifyCharacteristic == null) {
                                    GattUtils.logUuid(k);
                                    ((BleGattClient) this.target).failConnection();
                                } else {
                                    if ((Build.VERSION.SDK_INT < 31) || (ContextCompat.checkSelfPermission(((BleGattClient) this.target).context, "android.permission.BLUETOOTH_CONNECT") == 0)) {
                                        // Priority 1 is the platform's high connection priority,
                                        // requested only when permission allows.
                                        gatt.requestConnectionPriority(1);
                                    }
                                    gatt.setCharacteristicNotification(((BleGattClient) this.target).notifyCharacteristic, true);
                                    k = (UUID) config.get("KEY_NOTIFY_DESCRIPTOR");
                                    BluetoothGattDescriptor descriptor2 = ((BleGattClient) this.target).notifyCharacteristic.getDescriptor(k);
                                    descriptor2.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    // The result arrives in onDescriptorWrite, which starts MTU
                                    // negotiation for the client.
                                    gatt.writeDescriptor(descriptor2);
                                }
                            }
                        }
                    }
                } else {
                    ((BleGattClient) this.target).failConnection();
                }
        }
    }
}
