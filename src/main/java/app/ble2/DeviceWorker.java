/*
 * Background thread that performs one blocking connection or read job, chosen by kind. Kind 0
 * opens a BLE link for a BluzDeviceBase. Kind 1 connects a classic Bluetooth peer, either through
 * its BleConnection or through an insecure RFCOMM socket. Any other kind runs a USB read loop that
 * reads from target, splits the data into frames and hands them to dispatchResponse for the owner.
 * Results go back through handler-posted FlagDispatch objects or the devices' own methods.
 */
package app.ble2;

import app.ble.BleConnection;
import app.ble2.BleDevice;
import app.bonded.BondedDevice;
import app.bluetooth.BtDevice;
import app.pelvibex.ByteUtils;
import androidx.core.content.ContextCompat;
import app.dallevo.AdditionalInfoTimeoutTask;
import app.transport.BaseDevice;
import app.ble.gatt.BleGattClient;
import app.rfcomm.RfcommDevice;
import app.ui.callbacks.FlagDispatch;
import app.usb.UsbDeviceTransport;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.os.Process;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

public final class DeviceWorker extends Thread {
    /**
     * Holds the BluetoothDevice for kind 0 and the peer or source device for the other kinds; run
     * casts it according to kind.
     */
    public final Object target;
    public final BaseDevice owner;
    public final int kind;

    /**
     * Used by BluzDeviceBase.connect; always kind 0.
     */
    public DeviceWorker(BluetoothDevice target, BluzDeviceBase owner) {
        super();
        this.kind = 0;
        this.target = target;
        this.owner = owner;
    }

    /**
     * Kind 1 expects two BtDevice objects, and other kinds expect two UsbDeviceTransport objects.
     */
    public DeviceWorker(BaseDevice owner, BaseDevice target, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0: {
                // Priority 10 is Android's background thread priority, so these jobs yield to the
                // UI thread.
                Process.setThreadPriority(10);
                BluzDeviceBase device = (BluzDeviceBase)this.owner;
                BluetoothDevice remote = (BluetoothDevice)this.target;
                // A BleDevice hands the remote device to its BleConnection; any other owner is
                // treated as a BleGattClient.
                if(device instanceof BleDevice) {
                    ((BleDevice)device).connection.connect(remote);
                }
                else {
                    BleGattClient client = (BleGattClient)device;
                    Context context = client.context;
                    // connectGatt runs only with BLUETOOTH_CONNECT granted on API 31 and later,
                    // without autoConnect and with transport 2 (TRANSPORT_LE). The returned
                    // BluetoothGatt is stored on the client, and without the permission nothing is
                    // reported.
                    if(Build.VERSION.SDK_INT < 0x1F || ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == 0) {
                        client.gatt = remote.connectGatt(context, false, client.gattCallback, 2);
                    }
                }
                break;
            }
            case 1: {
                Process.setThreadPriority(10);
                BtDevice peer = (BtDevice)this.target;
                BtDevice source = (BtDevice)this.owner;
                // A BondedDevice peer connects the source's remote device through its
                // BleConnection when one exists; otherwise the peer is an RfcommDevice.
                if(peer instanceof BondedDevice) {
                    BondedDevice bonded = (BondedDevice)peer;
                    BluetoothDevice remote = source.device;
                    BleConnection connection = bonded.connection;
                    if(connection != null) {
                        connection.connect(remote);
                    }
                }
                else {
                    RfcommDevice rfcomm = (RfcommDevice)peer;
                    BluetoothDevice remote = source.device;
                    // Without BLUETOOTH_CONNECT on API 31 and later, the job ends without posting
                    // any result.
                    if(Build.VERSION.SDK_INT >= 0x1F) {
                        if(ContextCompat.checkSelfPermission(rfcomm.context, "android.permission.BLUETOOTH_CONNECT") != 0) {
                            return;
                        }
                    }
                    try {
                        // Uses the first service UUID the remote device reports; a missing or
                        // empty UUID list throws and lands in the catch below.
                        rfcomm.socket = remote.createInsecureRfcommSocketToServiceRecord(remote.getUuids()[0].getUuid());
                    }
                    catch(Exception e) {
                        e.toString();
                        e.printStackTrace();
                        // Failure is reported by posting a FlagDispatch with code 7 and false to
                        // the device's handler.
                        FlagDispatch dispatch = new FlagDispatch(rfcomm, false, 7);
                        rfcomm.handler.post(dispatch);
                        return;
                    }
                    try {
                        rfcomm.socket.connect();
                    }
                    catch(IOException connectError) {
                        connectError.toString();
                        connectError.printStackTrace();
                        // The socket is closed before failure is reported, so no half-open socket
                        // stays on the device.
                        try {
                            rfcomm.socket.close();
                        }
                        catch(IOException closeError) {
                            closeError.toString();
                            connectError.printStackTrace();
                        }
                        FlagDispatch dispatch = new FlagDispatch(rfcomm, false, 7);
                        rfcomm.handler.post(dispatch);
                        return;
                    }
                    // The device gets onSocketConnected only after connect has succeeded.
                    rfcomm.onSocketConnected();
                }
                break;
            }
            default: {
                Process.setThreadPriority(10);
                // Accumulation buffer of 8192 bytes, reused by every read in this loop; data past
                // that size is dropped.
                byte[] received = new byte[0x2000];
            readLoop:
                while(true) {
                    UsbDeviceTransport transport = (UsbDeviceTransport)this.owner;
                    if(transport.connection == null) {
                        return;
                    }
                    int type = transport.deviceType;
                    // The loop runs while the owner is a type 10 device with a control interface,
                    // or a type 3 device. It stops once the owner's connection is null or its type
                    // no longer qualifies.
                    if((type != 10 || transport.controlInterface == null) && type != 3) {
                        break;
                    }
                    // While the target reports busy, the loop polls every 10 ms instead of
                    // reading.
                    if(((UsbDeviceTransport)this.target).busy.get()) {
                        try {
                            Thread.sleep(10L);
                            continue;
                        }
                        catch(InterruptedException e) {
                            Thread.currentThread().interrupt();
                            continue;
                        }
                    }

                    UsbDeviceTransport source = (UsbDeviceTransport)this.target;
                    int read;
                    if(source.connection != null) {
                        // Type 10 reads up to 4096 bytes per bulk transfer; type 3 reads up to 64
                        // bytes per request.
                        byte[] chunk = source.deviceType == 10 ? new byte[0x1000] : new byte[0x40];
                        read = 0;
                        int filled = 0;
                        while(true) {
                            try {
                                int mode = source.deviceType;
                                if(mode == 10) {
                                    // Bulk reads repeat until one returns 0 or less, for example
                                    // on the read timeout. Each successful chunk is appended to
                                    // received at filled.
                                    read = source.connection.bulkTransfer(source.inEndpoint, chunk, chunk.length, source.readTimeout);
                                }
                                else if(mode == 3) {
                                    ByteBuffer buffer = ByteBuffer.allocate(chunk.length);
                                    // A type 3 read uses one UsbRequest at a time, and a new
                                    // request is queued only when none is pending.
                                    if(source.pendingRequest == null) {
                                        (source.pendingRequest = new UsbRequest()).setClientData(buffer);
                                        // While the handshake is awaited, the command is sent
                                        // once, and the 10 ms handshake timer is restarted on
                                        // every read attempt until a reply arrives.
                                        if(source.awaitingHandshake) {
                                            if(!source.handshakeSent) {
                                                source.transfer(UsbDeviceTransport.HANDSHAKE_COMMAND);
                                                source.handshakeSent = true;
                                            }
                                            if(source.handshakeTimer != null) {
                                                source.handshakeTimer.cancel();
                                            }
                                            (source.handshakeTimer = new Timer()).schedule(new AdditionalInfoTimeoutTask(3, source), 10L);
                                        }
                                        source.pendingRequest.initialize(source.connection, source.inEndpoint);
                                        // A request that fails to queue counts as zero bytes read.
                                        if(!source.pendingRequest.queue(buffer, chunk.length)) {
                                            read = 0;
                                        }
                                        else {
                                            // requestWait blocks until a queued request on this
                                            // connection completes.
                                            source.connection.requestWait();
                                            byte[] response = buffer.array();
                                            // handshake reply: 0x5A 0x01 at the start or at offset 2
                                            if(source.awaitingHandshake && (response[0] == 90 && response[1] == 1
                                                    || response[2] == 90 && response[3] == 1)) {
                                                // A handshake reply cancels the timer and clears the
                                                // pending request. It then marks the device
                                                // connected under its lock before posting a
                                                // FlagDispatch with code 8. read stays 0, so the
                                                // reply bytes are never dispatched as data.
                                                Timer timer = source.handshakeTimer;
                                                if(timer != null) {
                                                    timer.cancel();
                                                    source.handshakeTimer.purge();
                                                    source.handshakeTimer = null;
                                                }
                                                source.cancelRequest();
                                                source.awaitingHandshake = false;
                                                synchronized(source) {
                                                    source.connected = true;
                                                    source.opening = false;
                                                    source.handler.post(new FlagDispatch(source, true, 8));
                                                    read = 0;
                                                    break;
                                                }
                                            }
                                            // Data from a type 3 request is copied straight into
                                            // received at offset 0 and ends the inner loop, so
                                            // each pass handles at most one 64-byte report.
                                            read = buffer.position();
                                            if(read > 0) {
                                                System.arraycopy(response, 0, received, 0, read);
                                                source.cancelRequest();
                                                break;
                                            }
                                        }
                                        source.cancelRequest();
                                    }
                                }
                            }
                            catch(Exception e) {
                                // Any exception during a read is treated as zero bytes read.
                                read = 0;
                            }

                            if(read > 0) {
                                // Appends the chunk while capping the total at 8192. For example,
                                // with 8000 bytes held and a 4096-byte chunk, only 192 bytes are
                                // copied and the rest is lost.
                                int end = filled + read;
                                if(end < 0x2000) {
                                    System.arraycopy(chunk, 0, received, filled, read);
                                    filled = end;
                                }
                                else {
                                    System.arraycopy(chunk, 0, received, filled, 0x2000 - filled);
                                    filled = 0x2000;
                                }
                            }
                            // Reading continues as long as bytes arrive and the connection is
                            // open; after that, read takes the accumulated total.
                            if(read > 0 && source.connection != null) {
                                continue;
                            }

                            String dump = "";
                            int count = filled == -1 ? 0x2000 : filled;
                            for(int k = 0; k < count; k++) {
                                dump = new StringBuilder(dump).append(String.format("%02x ", received[k])).toString();
                            }
                            read = filled;
                            break;
                        }
                    }
                    else {
                        read = 0;
                    }

                    if(read > 0) {
                        // Copies exactly the bytes read, so frame parsing never sees stale data
                        // left in received.
                        byte[] packet = new byte[read];
                        System.arraycopy(received, 0, packet, 0, read);
                        int offset = 0;
                        do {
                            // Each frame is judged by its first byte. A byte that matches one of
                            // the owner's delimiters starts a frame, and getPacketLength gives its
                            // length.
                            int length = UsbDeviceTransport.getPacketLength(offset, packet);
                            UsbDeviceTransport current = (UsbDeviceTransport)this.owner;
                            byte first = packet[offset];
                            byte[] delimiters = current.delimiters;
                            boolean atDelimiter = false;
                            for(int d = 0; d < delimiters.length; d++) {
                                if(delimiters[d] == first) {
                                    atDelimiter = true;
                                    break;
                                }
                            }

                            if(!atDelimiter) {
                                UsbDeviceTransport parser = (UsbDeviceTransport)this.owner;
                                // Outside mode 4, data that does not start with a delimiter is
                                // handed over whole, and the loop goes back to reading.
                                if(parser.mode != 4) {
                                    UsbDeviceTransport.dispatchResponse(parser, packet, read);
                                    continue readLoop;
                                }

                                // jump to the first delimiter found from the current offset on
                                byte[] markers = parser.delimiters;
                                char[] hexDigits = ByteUtils.HEX_DIGITS;
                                ArrayList<Integer> positions = new ArrayList<>();
                                for(byte marker : markers) {
                                    int position = offset;
                                    while(true) {
                                        if(position >= read) {
                                            position = -1;
                                            break;
                                        }
                                        if(packet[position] == marker) {
                                            break;
                                        }
                                        position++;
                                    }
                                    if(position > -1) {
                                        positions.add(position);
                                    }
                                }
                                // Sorting puts the earliest delimiter first, so delimiters found
                                // at 7 and 3 resume parsing at 3. When none is found, the rest of
                                // the data is discarded.
                                if(positions.size() > 0) {
                                    Collections.sort(positions);
                                    offset = positions.get(0);
                                }
                                else {
                                    offset = -1;
                                }
                                if(offset <= -1) {
                                    continue readLoop;
                                }
                            }
                            else {
                                try {
                                    // A frame longer than the bytes left makes the copy throw,
                                    // which ends parsing of this read. For example, with 10 bytes
                                    // read and frames of 4, the frames at 0 and 4 are dispatched
                                    // and the one at 8 is dropped.
                                    byte[] frame = new byte[length];
                                    try {
                                        System.arraycopy(packet, offset, frame, 0, length);
                                    }
                                    catch(Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                    UsbDeviceTransport.dispatchResponse((UsbDeviceTransport)this.owner, frame, length);
                                }
                                catch(Exception e) {
                                    e.printStackTrace();
                                }
                                // A frame whose handling failed is passed over too, so the same
                                // frame is not handled again and again.
                                int ownerType = ((UsbDeviceTransport)this.owner).deviceType;
                                // Type 10 advances by the frame length, and type 3 always by 64
                                // bytes.
                                if(ownerType == 10) {
                                    offset += length;
                                }
                                else if(ownerType == 3) {
                                    offset += 64;
                                }
                            }
                        }
                        while(offset < read);
                    }
                }

                return;
            }
        }
    }
}
