// Stands in for the Actions "ibluz" SDK's client (vendor library, not served): frames commands for the
// transceiver to write, and hands each packet the transceiver's poll loop reads to its worker handler
// (message what = key, arg1/arg2, obj = payload).
package bluz;

import android.os.Handler;
import android.os.Message;

import app.ble.BleConnection;
import app.callback.ClientCallback;
import app.ble.BluzTransceiver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class MainHandler {
    public Object mObserver;
    public Object mSendQueue;
    public Object mReceiveQueue;
    /** Told of command results; set by the manager that owns this client. */
    public Object mCallback;
    public BluzTransceiver mTransceiver;
    public Handler mWorker;
    /** Receives the device's info dumps (key 16640). */
    public Object infoListener;
    /** Receives every other packet (custom replies). */
    public Object customInfoListener;

    public void handlePacket(short key, int arg1, byte[] payload, int arg2) {
        if (this.mCallback instanceof ClientCallback) {
            ((ClientCallback) this.mCallback).onReply(key & 0xFFFF, arg1, payload, arg2);
        }
        Handler worker = this.mWorker;
        if (worker != null) {
            worker.sendMessage(Message.obtain(worker, key & 0xFFFF, arg1, arg2, payload));
        }
    }

    /**
     * Frames one command the way the poll loop reads packets: head 1, 0xFE, two reserved bytes, the key high byte
     * first, the whole length and both arguments low byte first, then the payload, padded to four bytes.
     */
    public void sendCommand(int key, int arg1, byte[] data, int arg2) {
        int payload = data != null ? data.length : 0;
        int length = (16 + payload + 3) & ~3;
        ByteBuffer packet = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        packet.put((byte) 1).put((byte) 0xFE).put((byte) 0).put((byte) 0);
        packet.put((byte) (key >> 8)).put((byte) key);
        packet.putShort((short) length).putInt(arg1).putInt(arg2);
        if (data != null) {
            packet.put(data);
        }
        BluzTransceiver transceiver = this.mTransceiver;
        if (transceiver == null || !(transceiver.deviceName instanceof BleConnection)) {
            return;
        }
        BleConnection connection = (BleConnection) transceiver.deviceName;
        byte[] bytes = packet.array();
        ((ScheduledThreadPoolExecutor) transceiver.executor).execute(() -> {
            try {
                connection.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
