package standin;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Parcelable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbRequest;

/**
 * Puts the stand-in headset behind Robolectric's USB shadows as a HID headset (test helper, not a
 * product): what the app sends with controlTransfer goes to the headset, and its answers come back,
 * one 64-byte report each, through the UsbRequest the app queues on that connection and waits for.
 * Each connection keeps its own queued request and reports, as a device's endpoint does: a read
 * loop an earlier test left behind (or one still closing) never takes or clears another's.
 */
public final class StandInUsb {
    public static StandInHeadset headset = new StandInHeadset();
    /** Counts plug-ins: a connection opened to an earlier headset is dead (its reads get nothing). */
    static volatile int generation;

    private StandInUsb() {
    }

    public static void reset(StandInHeadset newHeadset) {
        generation++;
        headset = newHeadset;
    }

    /** A Creative (0x041E) headset with one HID interface: an interrupt IN endpoint, output by control transfer. */
    public static UsbDevice device(String productName) {
        UsbEndpoint in = new UsbEndpoint(0x81, 3, 64, 1);
        UsbInterface hid = new UsbInterface(3, 0, "HID", 3, 0, 0);
        hid.setEndpoints(new Parcelable[]{in});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{hid});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x041E, 0x3272, 0, 0, 0, "Creative", productName,
                "1.0", new UsbConfiguration[]{configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return headset.serial;
                    }
                });
    }

    /** The connection: control transfers (HID SET_REPORT) go to the headset, its reports come back here. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        private final LinkedBlockingQueue<byte[]> reports = new LinkedBlockingQueue<>();
        volatile Request queued;
        private int plugged = -1;

        private synchronized boolean live() {
            if (plugged < 0) {
                plugged = generation;
            }
            return plugged == generation;
        }

        @Implementation
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset,
                int length, int timeout) {
            if (!live()) {
                return -1;
            }
            for (byte[] reply : headset.receive(Arrays.copyOfRange(buffer, offset, offset + length))) {
                reports.add(Arrays.copyOf(reply, Math.max(64, reply.length)));
            }
            return length;
        }

        /** The lengths of the bulk transfers sent on this connection, in order (a bulk headset's packets). */
        public final java.util.List<Integer> bulkPackets = new java.util.ArrayList<>();

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            bulkPackets.add(length);
            return length;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }

        /**
         * Blocks, as the system's does, until the queued request gets a report or is cancelled; a
         * dead connection's request only ends by its cancel. With nothing queued it waits a poll.
         */
        @Implementation
        protected UsbRequest requestWait() {
            Request request = queued;
            if (request == null) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
            while (!request.cancelled) {
                try {
                    byte[] report = reports.poll(20, TimeUnit.MILLISECONDS);
                    if (report != null && live()) {
                        request.buffer.put(report, 0, Math.min(report.length, request.buffer.remaining()));
                        break;
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if (queued == request) {
                queued = null;
            }
            return request.real;
        }
    }

    /** A request: queued until a report comes or it is cancelled. */
    @Implements(UsbRequest.class)
    public static class Request extends ShadowUsbRequest {
        @org.robolectric.annotation.RealObject
        UsbRequest real;
        ByteBuffer buffer;
        volatile boolean cancelled;

        Connection connection;

        @Implementation
        protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            this.connection = Shadow.extract(connection);
            return true;
        }

        @Implementation
        protected boolean queue(ByteBuffer buffer, int length) {
            if (this.connection == null) {
                return false;
            }
            this.buffer = buffer;
            this.cancelled = false;
            this.connection.queued = this;
            return true;
        }

        @Implementation
        protected boolean cancel() {
            cancelled = true;
            return true;
        }

        @Implementation
        protected void close() {
            cancelled = true;
        }
    }
}
