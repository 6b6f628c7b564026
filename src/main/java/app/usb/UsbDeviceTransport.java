/*
 * Runs one USB accessory through the Android host API, either as a class-10 device with a bulk
 * IN/OUT pair or as a HID (class 3) device with one or more interrupt-IN endpoints. connect()
 * finds the attached device whose id equals the key, collects its endpoints and opens it. It then
 * starts a DeviceWorker read thread and calls enterMode, which for a class-10 device starts an
 * unlock exchange and for HID goes straight to mode 4. Outgoing bytes go through transfer(), which
 * splits them into packets. Incoming bytes go through dispatchResponse(), which routes them by
 * mode: the FrameCounter exchange, the ProbeState check, or the ConnectionListeners in mode 4.
 * closeConnection() releases everything and posts a disconnected flag on the handler.
 */
package app.usb;

import app.pelvibex.ByteUtils;
import app.pelvibex.OperationCommand;
import app.ui.callbacks.FlagDispatch;
import app.transport.BaseDevice;
import app.dallevo.ConnectionListener;
import app.usb.ProbeState;
import app.usb.PayloadRunner;
import app.ui.TaskRunner;
import app.ble2.DeviceWorker;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Handler;

import com.fennolor.sxfitransportsdk.utils.SXFICrypto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UsbDeviceTransport extends BaseDevice {
    public final Handler handler;
    public final Context context;
    public final PendingIntent permissionIntent;
    /**
     * Selects the code path everywhere: defaultType (10) means the bulk interface path and 3 means
     * the HID interrupt/control path; any other value makes connect() find nothing and transfer()
     * refuse to send.
     */
    public int deviceType;
    /**
     * Read and written only under this object's monitor; the shown code sets it true only in
     * enterMode(4) for a class-10 device, and closeConnection() clears it.
     */
    public boolean connected;
    /**
     * Guards connect() against re-entry while a search or open is in progress; cleared when the
     * search fails, when openConnection fails, when a class-10 device reaches mode 4, and in
     * closeConnection().
     */
    public boolean opening;
    public final AtomicBoolean busy;
    /**
     * Cancelled and closed by cancelRequest() before the connection is closed.
     */
    public UsbRequest pendingRequest;
    public Timer pollTimer;
    /**
     * Created by enterMode(2); its state field (1 challenge sent, 2 reply parsed, 3 unlock sent)
     * steers the non-mode-3/4 branch of dispatchResponse.
     */
    public FrameCounter handshake;
    /**
     * Created by enterMode(3); its state (1, then 2) steers the mode-3 branch of dispatchResponse.
     */
    public ProbeState probe;
    public boolean ready;
    /**
     * One-shot flag: transfer() clears it once a message ending on a full packet has been closed,
     * so each message that needs a zero-length packet must set it again.
     */
    public boolean needsZeroLengthPacket;
    public UsbDeviceConnection connection;
    public UsbDevice device;
    public UsbInterface controlInterface;
    public UsbEndpoint inEndpoint;
    public UsbEndpoint outEndpoint;
    public int lastState;
    /**
     * Vendor and product ids parsed in the constructor; UsbEventReceiver matches detached devices
     * against these two fields, not against the key.
     */
    public int vendorId;
    public int productId;
    /**
     * HID interrupt-IN candidates in interface order, without duplicates; selectInterface() claims
     * one pair at a time from this list.
     */
    public ArrayList endpointPairs;
    public DeviceWorker reader;
    /**
     * Starts at 1; enterMode moves it to 2 (unlock exchange), 3 (probe) or 4 (data to listeners),
     * and dispatchResponse branches on it.
     */
    public int mode;
    /**
     * Backed by a ConcurrentHashMap, so the read path can iterate it in dispatchResponse while
     * other threads add or remove listeners.
     */
    public final Set listeners;
    public boolean multiInterface;
    public boolean closing;
    /**
     * Single-threaded scheduler for the delayed and repeating tasks of the unlock and probe
     * exchanges.
     */
    public final ScheduledExecutorService scheduler;
    /**
     * Holds the latest task from enterMode(2) or the unlock step; dispatchResponse cancels it when
     * a reply arrives in FrameCounter state 3.
     */
    public ScheduledFuture scheduledTask;
    /** The protocol version query a HID device must answer (0x5A 0x01) before it counts as connected. */
    public static final byte[] HANDSHAKE_COMMAND = new OperationCommand(false, 1, -1, 2, 6).toBytes();
    /** The bytes a frame can start with: 0x5A, 0x5B, and the 0xDD, 0xDC, 0xDE wrappers. */
    public final byte[] delimiters = {90, 91, -35, -36, -34};
    /** Milliseconds a bulk read waits for data. */
    public int readTimeout = 100;
    public boolean awaitingHandshake;
    public boolean handshakeSent;
    public Timer handshakeTimer;
    public static final byte[] EMPTY_KEY_A = new byte[0];
    public static final byte[] EMPTY_KEY_B = new byte[0];
    public final byte[] EMPTY_BUFFER;
    /**
     * The USB interface class value 10 (CDC data), compared against both deviceType and each
     * interface's class.
     */
    public final int defaultType = 10;

    /**
     * The two ids come from fixed character positions in productInfo. For example, "0x1234:0x5678"
     * gives vendorId from characters 0-5 ("0x1234") and productId from characters 7-12 ("0x5678"),
     * both through Integer.decode, so a hex prefix is accepted. A shorter string throws
     * StringIndexOutOfBoundsException, an unparsable one throws NumberFormatException, and either
     * way the defaults set just above are overwritten.
     */
    public UsbDeviceTransport(Context context, String deviceId, String productInfo, String description, Handler handler, PendingIntent permissionIntent, int deviceType) {
        super(deviceId, description, description);
        this.busy = new AtomicBoolean(false);
        this.connection = null;
        this.device = null;
        this.controlInterface = null;
        this.inEndpoint = null;
        this.outEndpoint = null;
        this.needsZeroLengthPacket = false;
        this.lastState = 1;
        this.vendorId = 1054;
        this.productId = 24584;
        this.connected = false;
        this.opening = false;
        this.EMPTY_BUFFER = new byte[0];
        this.mode = 1;
        this.listeners = Collections.newSetFromMap(new ConcurrentHashMap());
        this.scheduler = Executors.newScheduledThreadPool(1);
        this.scheduledTask = null;
        this.probe = null;
        this.handshake = null;
        this.closing = false;
        this.vendorId = Integer.decode(productInfo.substring(0, 6));
        this.productId = Integer.decode(productInfo.substring(7, 13));
        this.handler = handler;
        this.context = context;
        this.permissionIntent = permissionIntent;
        this.deviceType = deviceType;
    }

    @Override
    public final synchronized void connect() {
        Context context = this.context;
        int vendorId = this.vendorId;
        int productId = this.productId;
        if (!this.opening) {
            this.vendorId = vendorId;
            this.productId = productId;
            this.controlInterface = null;
            this.outEndpoint = null;
            this.inEndpoint = null;
            // "usb" is the value of Context.USB_SERVICE; with no UsbManager the method returns
            // without touching opening.
            UsbManager usbManager = (UsbManager) context.getSystemService("usb");
            if (usbManager != null) {
                Iterator it = usbManager.getDeviceList().values().iterator();
                this.opening = true;
                this.endpointPairs = new ArrayList();
                // Once a matching device is found, this.device stays set for the rest of the walk.
                // Its interfaces are therefore scanned again for every later device in the list,
                // and the duplicate check below keeps endpointPairs from growing with each pass.
                search:
                while (true) {
                    if (it.hasNext()) {
                        UsbDevice next = (UsbDevice) it.next();
                        // The key must be a decimal integer string, because Integer.parseInt
                        // throws on anything else.
                        if (next.getDeviceId() == Integer.parseInt(this.key)) {
                            this.device = next;
                        }
                        if (this.device != null) {
                            for (int i = 0; i < this.device.getInterfaceCount(); i++) {
                                UsbInterface usbInterface = this.device.getInterface(i);
                                int interfaceClass = usbInterface.getInterfaceClass();
                                int endpointCount = usbInterface.getEndpointCount();
                                UsbEndpoint bulkOut = null;
                                UsbEndpoint bulkIn = null;
                                for (int i2 = 0; i2 < endpointCount; i2++) {
                                    UsbEndpoint endpoint = usbInterface.getEndpoint(i2);
                                    // Endpoint type 2 is bulk; direction 0 is host-to-device (OUT)
                                    // and 128 is device-to-host (IN).
                                    if (this.deviceType == this.defaultType && interfaceClass == this.defaultType && endpoint.getType() == 2) {
                                        if (endpoint.getDirection() == 0) {
                                            bulkOut = endpoint;
                                        } else if (endpoint.getDirection() == 128) {
                                            bulkIn = endpoint;
                                        }
                                    } else {
                                        // Type 3 is an interrupt endpoint; only IN endpoints of
                                        // HID interfaces are collected, and all of them are kept
                                        // rather than just the first.
                                        if (this.deviceType == 3 && interfaceClass == 3 && endpoint.getType() == 3 && endpoint.getDirection() == 128) {
                                            boolean alreadyAdded = false;
                                            if (this.endpointPairs != null) {
                                                Iterator it2 = this.endpointPairs.iterator();
                                                while (true) {
                                                    if (!it2.hasNext()) {
                                                        break;
                                                    }
                                                    EndpointPair endpointPair = (EndpointPair) it2.next();
                                                    if (usbInterface == endpointPair.usbInterface && endpoint == endpointPair.endpoint) {
                                                        alreadyAdded = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (!alreadyAdded) {
                                                this.endpointPairs.add(new EndpointPair(usbInterface, endpoint));
                                            }
                                        }
                                    }
                                }
                                // The first interface holding both a bulk OUT and a bulk IN
                                // endpoint wins and ends the whole search.
                                if (this.deviceType == this.defaultType && bulkOut != null && bulkIn != null) {
                                    this.controlInterface = usbInterface;
                                    this.inEndpoint = bulkIn;
                                    this.outEndpoint = bulkOut;
                                    break search;
                                }
                            }
                        }
                        continue;
                    }
                    // Reached when the device list is exhausted: a class-10 device gets here only
                    // without a bulk pair, and a HID device needs at least one collected endpoint,
                    // so both cases give up and clear opening.
                    if (this.deviceType != 3 || this.endpointPairs.size() <= 0) {
                        this.opening = false;
                        return;
                    }
                    break;
                }
                // A false result also covers missing permission: openConnection has then requested
                // it, and the permission broadcast calls connect() again.
                if (openConnection(context)) {
                    if (this.deviceType == 3) {
                        this.multiInterface = true;
                        // set before the read loop starts: its first request sends the handshake
                        this.awaitingHandshake = true;
                    }
                    if (this.reader != null) {
                        this.reader = null;
                    }
                    DeviceWorker bulkTransferThread = new DeviceWorker(this, this, 2);
                    this.reader = bulkTransferThread;
                    bulkTransferThread.start();
                    // A class-10 device must finish the unlock exchange started by enterMode(2),
                    // while a HID device goes straight to mode 4.
                    int type = this.deviceType;
                    if (type == this.defaultType) {
                        enterMode(2);
                        return;
                    } else if (type == 3) {
                        enterMode(4);
                        return;
                    }
                }
                return;
            }
        }
    }

    @Override
    public final synchronized void disconnect() {
        // The reader reference is dropped after the connection is closed; a later connect()
        // creates a new DeviceWorker.
        closeConnection();
        this.reader = null;
    }

    @Override
    public final long getIdleTime() {
        return 0L;
    }

    @Override
    public final String getInfo() {
        return null;
    }

    @Override
    public final String getId() {
        return this.key;
    }

    @Override
    public final boolean write(byte[] data) {
        // A class-10 device also needs its claimed bulk interface, while a HID device needs only
        // an open connection; transfer() applies its own checks after this.
        if (this.connection == null || (this.deviceType == this.defaultType && this.controlInterface == null)) {
            return false;
        }
        return transfer(data);
    }

    @Override
    public final void addListener(ConnectionListener connectionListener) {
        Set set = this.listeners;
        // The size check runs before the duplicate check, so up to 21 listeners fit. With 20
        // registered, 20 > 20 is false and a 21st is added; with 21 registered, every add throws,
        // even for a listener that is already present.
        if (set.size() > 20) {
            throw new IllegalStateException("Too many listeners!");
        } else if (!set.contains(connectionListener)) {
            set.add(connectionListener);
        }
    }

    @Override
    public final void removeListener(ConnectionListener connectionListener) {
        Set set = this.listeners;
        // Removing a listener that is not registered throws instead of being ignored.
        if (!set.contains(connectionListener)) {
            throw new IllegalStateException("Trying to unregister an unregistered listener");
        }
        set.remove(connectionListener);
    }

    @Override
    public final void setReady(boolean enabled) {
        this.ready = enabled;
    }

    @Override
    public final void setZeroLengthPacket(boolean enabled) {
        this.needsZeroLengthPacket = enabled;
    }

    @Override
    public final synchronized void setBusy(boolean enabled) {
        // A file transfer (BaseCtDevice.startNextDataTransfer) marks the link busy, but its slot
        // acks come in on this same endpoint: the read loop pausing for it would time every
        // transfer out, so the read loop goes on (busy stays false).
    }

    @Override
    public final void setNoop(boolean enabled) {
    }

    @Override
    public final boolean isConnected() {
        // Reading under the same monitor as the writers in enterMode and closeConnection gives
        // callers on other threads the latest value.
        boolean isConnected;
        synchronized (this) {
            isConnected = this.connected;
        }
        return isConnected;
    }

    @Override
    public final boolean isAsync() {
        return true;
    }

    @Override
    public final int getMaxPacketSize() {
        int type = this.deviceType;
        if (type == this.defaultType && this.outEndpoint != null) {
            return this.outEndpoint.getMaxPacketSize();
        }
        if (type == 3) {
            return 64;
        }
        return -1;
    }

    public final boolean openConnection(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService("usb");
        if (usbManager != null) {
            // Without permission the system dialog is requested through permissionIntent, and the
            // method falls through to clear opening and return false.
            if (usbManager.hasPermission(this.device)) {
                UsbDeviceConnection openDevice = usbManager.openDevice(this.device);
                this.connection = openDevice;
                if (openDevice != null) {
                    // HID connections return here without a claim in this method;
                    // selectInterface() claims the first collected pair.
                    if (this.deviceType != this.defaultType || this.controlInterface == null) {
                        if (this.deviceType == 3 && this.endpointPairs != null && this.endpointPairs.size() > 0) {
                            selectInterface();
                        }
                        return true;
                    }
                    // Claiming with force true detaches any kernel driver from the interface, and
                    // only then is the "echo off" line sent over bulk OUT.
                    openDevice.claimInterface(this.controlInterface, true);
                    transfer(("echo off" + "\n").getBytes());
                    return true;
                }
            } else {
                usbManager.requestPermission(this.device, this.permissionIntent);
            }
        }
        this.opening = false;
        return false;
    }

    public final void enterMode(int i) {
        // Entering the current mode again does nothing, so a repeated call does not resend the
        // probe or challenge.
        if (this.mode != i) {
            this.mode = i;
            if (i == 3) {
                // A fresh ProbeState replaces any earlier one, and the "SW_MODE1" line is sent
                // before its state is set to 1, the state that dispatchResponse waits on.
                ProbeState probeState = this.probe = new ProbeState(this);
                if (this.mode != 4) {
                    transfer(("SW_MODE1" + "\n").getBytes());
                    probeState.state = 1;
                }
            } else if (i == 2) {
                // Start the unlock handshake with a challenge carrying our nonce
                FrameCounter frameCounter = new FrameCounter(this);
                this.handshake = frameCounter;
                byte[] bytes = "whoareyou.".getBytes();
                // The challenge is "whoareyou." followed by the nonce and then CR LF. For an
                // 8-byte nonce the frame is 10 + 8 + 2 = 20 bytes, with CR at index 18 and LF at
                // index 19.
                byte[] request = new byte[frameCounter.nonce.length + bytes.length + 2];
                System.arraycopy(bytes, 0, request, 0, bytes.length);
                byte[] nonce = frameCounter.nonce;
                System.arraycopy(nonce, 0, request, bytes.length, nonce.length);
                int length = request.length - 2;
                request[length] = (byte) 13;
                request[length + 1] = (byte) 10;
                frameCounter.state = 1;
                transfer(request);
                // A one-shot task runs on the scheduler 500 ms after the challenge is sent.
                this.scheduledTask = this.scheduler.schedule(new TaskRunner(19, frameCounter), 500L, TimeUnit.MILLISECONDS);
            } else if (i == 4 && this.deviceType == this.defaultType) {
                synchronized (this) {
                    this.connected = true;
                    this.opening = false;
                    this.handler.post(new FlagDispatch(this, true, 8));
                }
            }
        }
    }

    public final void closeConnection() {
        if (this.connection != null) {
            UsbInterface usbInterface = this.controlInterface;
            // The claimed interface is released, and any pending UsbRequest cancelled, before the
            // connection itself is closed.
            if (usbInterface != null) {
                this.connection.releaseInterface(usbInterface);
                this.controlInterface = null;
            }
            cancelRequest();
            this.connection.close();
            this.connection = null;
        }
        if (this.pollTimer != null) {
            this.pollTimer.cancel();
            this.pollTimer.purge();
            this.pollTimer = null;
        }
        // The fields are cleared and the disconnected flag is posted even when there was no open
        // connection, so every call notifies through the handler.
        this.device = null;
        this.controlInterface = null;
        this.inEndpoint = null;
        this.outEndpoint = null;
        this.multiInterface = false;
        this.closing = false;
        synchronized (this) {
            this.connected = false;
            this.opening = false;
            this.handler.post(new FlagDispatch(this, false, 8));
        }
    }

    public final boolean transfer(byte[] data) {
        // A class-10 device needs its bulk OUT endpoint. A HID device passes this check, but with
        // no claimed interface no control transfer runs, result stays 0, and the first packet
        // returns false.
        if ((this.deviceType != this.defaultType || this.outEndpoint == null) && this.deviceType != 3) {
            return false;
        }
        if (this.connection == null) {
            return false;
        }
        int result = 0;
        // HID reports are sent as SET_REPORT control transfers (request type 0x21, request 9) to
        // the claimed interface, always in 64-byte packets.
        int maxPacketSize = this.deviceType == this.defaultType ? this.outEndpoint.getMaxPacketSize() : 64;
        // Full packets are sent first, any remainder is sent afterwards
        int packetCount = data.length / maxPacketSize;
        // Data shorter than one packet still gets one pass with its full length. An empty array
        // makes a single zero-length transfer whose result of 0 makes the method return false.
        if (packetCount == 0) {
            packetCount++;
        }
        int chunkLength = data.length;
        int bytesRemaining = data.length;
        int offset = 0;
        for (int packet = 0; packet < packetCount; packet++) {
            // Example with a 64-byte packet size. For 150 bytes, two passes send bytes 0-63 and
            // 64-127, leaving bytesRemaining 22 and offset 128 for the tail. For 40 bytes, one
            // pass sends all 40 and offset becomes 64, with no tail.
            if (bytesRemaining >= maxPacketSize) {
                chunkLength = maxPacketSize;
            }
            if (this.deviceType == this.defaultType) {
                result = this.connection.bulkTransfer(this.outEndpoint, data, offset, chunkLength, 100);
            } else if (this.deviceType == 3 && this.controlInterface != null) {
                result = this.connection.controlTransfer(33, 9, 0, this.controlInterface.getId(), data, offset, chunkLength, 100);
            }
            bytesRemaining -= chunkLength;
            offset += maxPacketSize;
            // A packet that moves 0 bytes stops the send with false; otherwise the outcome is
            // judged by the last transfer made, the tail's when there is one.
            if (result == 0) {
                return false;
            }
        }
        // A message ending on a full packet is closed by a zero-length packet; a tail closes it itself
        if (this.needsZeroLengthPacket && chunkLength == maxPacketSize && bytesRemaining == 0) {
            byte[] empty = new byte[0];
            if (this.deviceType == this.defaultType) {
                this.connection.bulkTransfer(this.outEndpoint, empty, 0, 0);
            }
            this.needsZeroLengthPacket = false;
        }
        if (bytesRemaining > 0) {
            // The tail starts at offset, right after the last full packet, and is sent with a 10
            // ms timeout instead of 100 ms.
            int tailLength = data.length - offset;
            if (this.deviceType == this.defaultType) {
                result = this.connection.bulkTransfer(this.outEndpoint, data, offset, tailLength, 10);
            } else if (this.deviceType == 3 && this.controlInterface != null) {
                result = this.connection.controlTransfer(33, 9, 0, this.controlInterface.getId(), data, offset, tailLength, 100);
            }
        }
        if (result >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the total length of the frame whose first byte is at offset, judged by that byte,
     * and 0 for any other byte. Data too short for the header byte it reads throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getPacketLength(int offset, byte[] data) {
        byte b = data[offset];
        if (b == -35) {
            // A 0xDD frame has a 3-byte header and a 7-bit length at offset+2. For example, 0x85
            // there gives 5 + 3 = 8.
            return (data[offset + 2] & 127) + 3;
        }
        if (b == -34) {
            return offset + 4;
        }
        if (b == -36) {
            // A 0xDC wrapper adds 2 bytes around an inner frame, so the length of a copy starting
            // after those 2 bytes is measured recursively and 2 is added.
            int length = data.length - offset;
            byte[] inner = new byte[(length - 2)];
            System.arraycopy(data, offset + 2, inner, 0, length - 2);
            return getPacketLength(0, inner) + 2;
        }
        if (b == 90 || b == 91) {
            // 0x5A carries a 1-byte length and 0x5B a 2-byte length at offset+2. For example, 5A
            // ?? 04 gives 4 + 2 + 1 = 7 bytes.
            int sizeBytes = b == 90 ? 1 : 2;
            return (int) ByteUtils.readUnsigned(offset + 2, data, sizeBytes) + 2 + sizeBytes;
        }
        return 0;
    }

    public static void dispatchResponse(UsbDeviceTransport usbDeviceTransport, byte[] data, int length) {
        int mode = usbDeviceTransport.mode;
        if (mode == 4) {
            // Listeners get a new array holding exactly the first length bytes, not the whole
            // buffer passed in.
            byte[] received = new byte[length];
            System.arraycopy(data, 0, received, 0, length);
            for (ConnectionListener listener : (Set<ConnectionListener>) usbDeviceTransport.listeners) {
                listener.onReadData(received);
            }
        } else if (mode == 3) {
            ProbeState probeState = usbDeviceTransport.probe;
            if (probeState != null) {
                int state = probeState.state;
                UsbDeviceTransport owner = probeState.owner;
                // In probe state 1 a passing check ends the probe in mode 4. Otherwise state 2
                // begins, with a task repeating every 500 ms after a first 500 ms wait, until a
                // state-2 reply passes the other check.
                if (state == 1) {
                    if (ByteUtils.indexOf(data, 18, new byte[0]) >= 0) {
                        owner.enterMode(4);
                        return;
                    }
                    probeState.state = 2;
                    probeState.future = probeState.scheduler.scheduleAtFixedRate(new TaskRunner(20, probeState), 500L, 500L, TimeUnit.MILLISECONDS);
                    return;
                }
                if (state == 2 && ByteUtils.indexOf(data, 4, new byte[0]) >= 0) {
                    owner.enterMode(4);
                    return;
                }
            }
        } else {
            // Modes 1 and 2 both land here, so responses are handled only once enterMode(2) has
            // created the FrameCounter.
            FrameCounter frameCounter = usbDeviceTransport.handshake;
            if (frameCounter == null) {
                return;
            }
            if (frameCounter.state == 1) {
                // Answer the device's challenge with the encrypted nonce
                byte[] bytes = "whoareyou".getBytes();
                int found = ByteUtils.indexOf(data, bytes.length, bytes);
                if (found >= 0) {
                    // The challenge reply carries a 2-byte sequenceA, then a 2-byte sequenceB,
                    // then the peer nonce. For a marker found at index 0, start is 9, the two
                    // sequences come from bytes 9-10 and 11-12, and the nonce starts at byte 13.
                    int start = found + bytes.length;
                    frameCounter.sequenceA = (int) ByteUtils.readUnsigned(start, data, 2);
                    int sequenceB = (int) ByteUtils.readUnsigned(start + 2, data, 2);
                    frameCounter.sequenceB = sequenceB;
                    byte[] peerNonce = frameCounter.peerNonce;
                    System.arraycopy(data, start + 4, peerNonce, 0, peerNonce.length);
                    frameCounter.state = 2;
                    byte[] keySeed = EMPTY_KEY_A;
                    byte[] key = new byte[32];
                    System.arraycopy(keySeed, 0, key, 0, 32);
                    int sequenceA = frameCounter.sequenceA;
                    int pos = 0;
                    // Each sequence is stored low byte first: sequenceA fills key bytes 0-1 and
                    // sequenceB fills bytes 30-31. For example, sequenceA 0x1234 gives key[0] =
                    // 0x34 and key[1] = 0x12.
                    for (int count = 2; count > 0; count--) {
                        key[pos] = (byte) (sequenceA & 255);
                        sequenceA >>= 8;
                        pos++;
                    }
                    int tailPos = 30;
                    for (int count = 2; count > 0; count--) {
                        key[tailPos] = (byte) (sequenceB & 255);
                        sequenceB >>= 8;
                        tailPos++;
                    }
                    UsbDeviceTransport owner = frameCounter.owner;
                    byte[] nonce = frameCounter.peerNonce;
                    byte[] encrypted = SXFICrypto.encrypt(owner.context, nonce, nonce.length, key);
                    byte[] bytes2 = "unlock".getBytes();
                    // The unlock frame is "unlock", then the encrypted peer nonce, then CR LF,
                    // following the same layout as the challenge.
                    byte[] unlockCommand = new byte[(encrypted.length + bytes2.length + 2)];
                    System.arraycopy(bytes2, 0, unlockCommand, 0, bytes2.length);
                    System.arraycopy(encrypted, 0, unlockCommand, bytes2.length, encrypted.length);
                    int length2 = unlockCommand.length - 2;
                    unlockCommand[length2] = (byte) 13;
                    unlockCommand[length2 + 1] = (byte) 10;
                    owner.transfer(unlockCommand);
                    frameCounter.state = 3;
                    // The repeating task runs every 500 ms with the same unlock bytes until the
                    // state-3 reply cancels it.
                    owner.scheduledTask = owner.scheduler.scheduleAtFixedRate(new app.login.TaskRunner(frameCounter, 13, unlockCommand), 500L, 500L, TimeUnit.MILLISECONDS);
                    return;
                }
                byte[] bytes3 = "Unknown command".getBytes();
                // The result of this search is not used, so any state-1 reply without the marker
                // falls through to enterMode(3).
                ByteUtils.indexOf(data, bytes3.length, bytes3);
            } else if (frameCounter.state == 3) {
                // In state 3 any reply stops the repeating task and moves on to the probe, because
                // the "unlock_OK" search result is not used either.
                ScheduledFuture scheduledFuture = frameCounter.owner.scheduledTask;
                if (scheduledFuture != null) {
                    scheduledFuture.cancel(true);
                    frameCounter.owner.scheduledTask = null;
                }
                byte[] bytes4 = "unlock_OK".getBytes();
                ByteUtils.indexOf(data, bytes4.length, bytes4);
            } else {
                // State 2 exists only inside the state-1 handling above, so other states ignore
                // the data.
                return;
            }
            frameCounter.owner.enterMode(3);
        }
    }

    /**
     * Each call moves the claim one step through endpointPairs: the first call claims pair 0, and
     * later calls claim the pair after the one that matches the claimed interface id and endpoint
     * number. Nothing changes when the last pair is claimed or no pair matches.
     */
    public final void selectInterface() {
        EndpointPair endpointPair = null;
        if (this.endpointPairs != null && this.endpointPairs.size() > 0) {
            if (this.inEndpoint != null && this.controlInterface != null) {
                // Move on to the pair after the currently claimed one
                int i = 0;
                while (true) {
                    if (i >= this.endpointPairs.size()) {
                        break;
                    }
                    EndpointPair candidate = (EndpointPair) this.endpointPairs.get(i);
                    if (candidate.usbInterface.getId() == this.controlInterface.getId() && candidate.endpoint.getEndpointNumber() == this.inEndpoint.getEndpointNumber()) {
                        if (i != this.endpointPairs.size() - 1) {
                            endpointPair = (EndpointPair) this.endpointPairs.get(i + 1);
                        }
                        break;
                    } else {
                        i++;
                    }
                }
            } else {
                endpointPair = (EndpointPair) this.endpointPairs.get(0);
            }
        }
        if (endpointPair != null && this.connection != null) {
            // The previous interface is released before the new one is claimed with force, so at
            // most one HID interface stays claimed.
            if (this.controlInterface != null) {
                this.connection.releaseInterface(this.controlInterface);
            }
            this.inEndpoint = endpointPair.endpoint;
            this.controlInterface = endpointPair.usbInterface;
            this.connection.claimInterface(this.controlInterface, true);
        }
    }

    public final void cancelRequest() {
        UsbRequest usbRequest = this.pendingRequest;
        if (usbRequest != null) {
            // The request is cancelled before it is closed and the field is cleared, so a second
            // call does nothing.
            usbRequest.cancel();
            usbRequest.close();
            this.pendingRequest = null;
        }
    }
}
