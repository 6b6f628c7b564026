// Stands in for the Actions "ibluz" SDK's BLE device (vendor library, not served): connects with android.bluetooth
// GATT (callbacks in the app's BleGattCallback kind 0), queues notifications of the read characteristic as the
// incoming stream and writes outgoing packets to the write characteristic in MTU-sized chunks.
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import app.receiver.MessageDispatchHandler;

import java.util.UUID;

public class BluzBleDevice extends BleConnection implements SendCallback {
    // The service is the one BleManager scans iBluz devices by. The vendor's characteristic UUIDs are not in the
    // repository: the stand-in headset offers these two.
    public static final UUID READ_SERVICE_UUID = UUID.fromString("00006677-D793-4B29-9939-206AE4161B61");
    public static final UUID READ_CHAR_UUID = UUID.fromString("00006679-D793-4B29-9939-206AE4161B61");
    public static final UUID WRITE_SERVICE_UUID = UUID.fromString("00006677-D793-4B29-9939-206AE4161B61");
    public static final UUID WRITE_CHAR_UUID = UUID.fromString("00006678-D793-4B29-9939-206AE4161B61");
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final PacketQueue readQueue = new PacketQueue();
    public final TransferQueue writeQueue = new TransferQueue(this);
    public DeviceEventListener eventListener;
    public BluetoothGatt gatt;
    public BluetoothDevice bluetoothDevice;
    public BluetoothDevice connectedDevice;
    public BluetoothGattCharacteristic readCharacteristic;
    public BluetoothGattCharacteristic writeCharacteristic;
    public boolean connecting;
    public int state;
    /** Set once the link is up; the connect timeout fails the attempt while it is still null. */
    public Object connectCallback;
    public final Runnable connectTimeout = new BleTimeoutTask(this, 1);

    public BluzBleDevice(Context context) {
        super(context);
        this.handler = new MessageDispatchHandler(2, this);
    }

    @Override
    public void connect(BluetoothDevice device) {
        synchronized (this) {
            this.targetDevice = device;
            this.bluetoothDevice = device;
            this.connectCallback = null;
            this.connecting = true;
            this.reconnector.device = device;
            this.gatt = device.connectGatt(this.context, false, new BleGattCallback(0, this), 2);
            this.handler.postDelayed(this.connectTimeout, 10000L);
        }
    }

    @Override
    public void disconnect() {
        BluetoothGatt current = this.gatt;
        this.handler.removeCallbacks(this.connectTimeout);
        if (current != null) {
            current.disconnect();
            current.close();
            this.gatt = null;
            this.handler.sendEmptyMessage(2);
        }
        this.readCharacteristic = null;
        this.writeCharacteristic = null;
        this.connecting = false;
    }

    public void setState(int newState) {
        this.state = newState;
        if (newState == 11) {
            this.connectCallback = this.targetDevice;
        }
        DeviceEventListener listener = this.eventListener;
        if (listener != null) {
            listener.onDeviceStateChanged(this.targetDevice, newState);
        }
    }

    public void notifyState(int newState) {
        setState(newState);
    }

    /** The scan before a connect ran out: the attempt ends as failed. */
    public void onScanTimeout() {
        this.connecting = false;
        notifyState(14);
    }

    @Override
    public int readByte() throws Exception {
        PacketQueue queue = this.readQueue;
        while (queue.pending == null || queue.readPos >= queue.pending.length) {
            queue.lock.lock();
            try {
                while (queue.packets.isEmpty()) {
                    queue.notEmpty.await();
                }
                queue.pending = queue.packets.remove(0);
                queue.readPos = 0;
            } finally {
                queue.lock.unlock();
            }
        }
        return queue.pending[queue.readPos++] & 0xFF;
    }

    @Override
    public void write(byte[] data) throws Exception {
        writeData(data);
    }

    /** Queues one packet; it is sent at once when nothing else is being written. */
    public void writeData(byte[] data) {
        TransferQueue queue = this.writeQueue;
        boolean idle;
        queue.lock.lock();
        try {
            queue.queue.add(data);
            idle = queue.queue.size() == 1;
            if (idle) {
                queue.current = data;
                queue.remaining = data.length;
                queue.position = 0;
            }
        } finally {
            queue.lock.unlock();
        }
        if (idle) {
            sendNextChunk();
        }
    }

    /** Writes the next chunk of the packet at the head of the write queue. */
    public void sendNextChunk() {
        TransferQueue queue = this.writeQueue;
        BluetoothGatt current = this.gatt;
        BluetoothGattCharacteristic characteristic = this.writeCharacteristic;
        byte[] chunk;
        queue.lock.lock();
        try {
            if (queue.current == null || queue.remaining <= 0) {
                return;
            }
            int count = Math.min(queue.chunkSize, queue.remaining);
            chunk = new byte[count];
            System.arraycopy(queue.current, queue.position, chunk, 0, count);
            queue.position += count;
            queue.remaining -= count;
        } finally {
            queue.lock.unlock();
        }
        if (current == null || characteristic == null) {
            Log.w("BluzDeviceBle", "write without a connected characteristic");
            return;
        }
        characteristic.setValue(chunk);
        current.writeCharacteristic(characteristic);
    }

    /** The write queue moved to its next packet. */
    @Override
    public void onSent() {
        sendNextChunk();
    }
}
