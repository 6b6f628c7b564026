/*
 * Sends a byte array to the device in framed segments and, in its other role, turns a head-profile
 * callback into a data request. writeSegment reads a SegmentState and builds one packet of at most
 * 600 payload bytes behind a 16-byte header. It keeps that packet in pendingData, hands it to a
 * TaskRunner on the single-thread executor and schedules the SegmentPacer 500 ms later. Each
 * further call, such as one from discardPayload, first advances the offset past the packet just
 * sent. The transfer therefore moves one packet per call until the data is used up and the state
 * is cleared.
 */
package app.ble;

import app.login.TaskRunner;

import android.util.Log;

import com.fennolor.sxfireadyhostsdk.SXFIDeviceDataMgr;
import com.fennolor.sxfireadyhostsdk.SXFIHeadProfileInfo;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.MiscUtils;
import com.fennolor.sxfireadyhostsdk.HeadProfileCallback2;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetDataCompleteListener;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The Object fields change role by constructor. The first stores a SegmentPacer, a Thread and an
 * executor; the second stores a data manager, a String and a listener. onGetHeadProfile works only
 * on instances from the second constructor and writeSegment only on the first; otherwise the
 * casts throw ClassCastException.
 */
public final class BluzTransceiver implements HeadProfileCallback2 {

    public boolean enabled;
    public final Object readerThread;
    public final Object writeTask;
    public final Object executor;
    public Object segment;
    public Object pendingData;
    private ScheduledFuture<?> pacer;

    public Object deviceName;
    public Object userInfo;
    public int profileType;

    public BluzTransceiver(BleConnection connection) {
        this.userInfo = null;
        this.deviceName = null;
        this.enabled = true;
        this.segment = null;
        this.profileType = 0;
        this.writeTask = new SegmentPacer(1, this);
        // Not started here; the owner starts it. It runs a different TaskRunner class from the
        // imported one used for packet writes.
        this.readerThread = (new Thread(new app.ui.TaskRunner(9, this)));
        this.deviceName = connection;
        // A single thread, so packet writes and pacer runs execute one at a time in the order they
        // become due.
        this.executor = new ScheduledThreadPoolExecutor(1);
    }

    public BluzTransceiver(SXFIDeviceDataMgr manager, SXFIUserInfo userInfo, String deviceName, List segment, List pendingData, int profileType, String executor, boolean enabled, OnGetDataCompleteListener writeTask) {
        super();
        this.readerThread = manager;
        this.userInfo = userInfo;
        this.deviceName = deviceName;
        this.segment = segment;
        this.pendingData = pendingData;
        this.profileType = profileType;
        this.executor = executor;
        this.enabled = enabled;
        this.writeTask = writeTask;
    }

    @Override
    public void onGetHeadProfile(int errCode, SXFIHeadProfileInfo info, boolean flag) {
        // Any mapped result other than 100 ends the request by calling the listener with null
        // data. A result of 100 forwards the stored arguments to getHeadProfileData with the same
        // listener.
        int ret = MiscUtils.mapErrorCode(((SXFIDeviceDataMgr) this.readerThread).context, errCode, flag);
        if(ret != 100) {
            OnGetDataCompleteListener listener = (OnGetDataCompleteListener) this.writeTask;
            if(listener != null) {
                listener.onGetData(ret, null, null);
                return;
            }

            return;
        }

        boolean enabled = this.enabled;
        OnGetDataCompleteListener listener = (OnGetDataCompleteListener)this.writeTask;

        ((SXFIDeviceDataMgr)this.readerThread).getHeadProfileData((SXFIUserInfo)this.userInfo, (String)this.deviceName, ((List) this.segment), ((List) this.pendingData), this.profileType, ((String) this.executor), enabled, listener);
    }

    /**
     * A packet of the 0x52 key group acknowledges the last segment packet: the next one goes out
     * at once instead of waiting for the 500 ms pacer.
     */
    public void discardPayload() {
        if (this.segment != null) {
            writeSegment();
        }
    }

    public void writeSegment() {
        Log.d("BluzTransceiver", "writeSegment() called with: ");
        // Under the pacer's monitor, any queued or scheduled pacer run is removed or cancelled
        // first, so at most one pacer is scheduled by this instance after each call. cancel(false)
        // lets a pacer run already in progress finish.
        synchronized(((SegmentPacer)this.writeTask)) {
            this.profileType = 0;
            ((ScheduledThreadPoolExecutor)this.executor).remove(((SegmentPacer) (this.writeTask)));
            if (this.pacer != null) {
                this.pacer.cancel(false);
            }

        if(this.segment != null && ((SegmentState) (this.segment)).offset < ((SegmentState) (this.segment)).data.length) {
            // Advance past the payload of the previously sent packet
            if(this.pendingData != null) {
                // pendingData is null only before the first packet of a transfer, so a new
                // SegmentState must be set with pendingData null or its first segment is skipped.
                // The advance is the previous packet length minus the header, padding included. A
                // final 10-byte payload is sent as 28 bytes and adds 12, which moves the offset
                // past data.length and ends the transfer on the next call.
                int flag = ((byte[]) (this.pendingData)).length;
                ((SegmentState) (this.segment)).offset = ((SegmentState) (this.segment)).offset + (flag - 16);
                ((SegmentState) (this.segment)).sequenceNo = ((SegmentState) (this.segment)).sequenceNo + 1;
            }

            int behavior = 0;
            int length = 0;
            // With 1500 bytes, offset 0 sends 600 bytes as kind 20, offset 600 sends 600 as kind
            // 24, offset 1200 sends the last 300 as kind 28, and offset 1500 then clears the
            // state. Data of 600 bytes or less goes out as a single kind 28 packet.
            if(((SegmentState) (this.segment)).offset + 600 >= ((SegmentState) (this.segment)).data.length) {
                length = ((SegmentState) this.segment).data.length - ((SegmentState) (this.segment)).offset;
                behavior = 28;
            }
            else {
                if(((SegmentState) (this.segment)).offset == 0) {
                    behavior = 20;
                }
                else {
                    behavior = 24;
                }

                length = 600;
            }

            // 16-byte header plus payload, padded to a multiple of 4
            int capacity = 16 + length;
            // For 16 + 10 = 26, 26 & 3 is 2, so 2 bytes are added to reach 28. Full 600-byte
            // segments give 616 and need no padding.
            int padding = capacity & 3;
            if(padding != 0) {
                capacity += 4 - padding;
            }

            byte[] data = new byte[capacity];
            data[0] = 1;
            data[1] = -2;
            data[2] = ((byte)behavior);
            // Only the low 4 bits of the sequence number are sent, so it wraps after 16 packets.
            // The session id is big-endian, while the length in bytes 6 and 7 is little-endian.
            data[3] = ((byte)(((SegmentState) (this.segment)).sequenceNo & 15));
            data[4] = ((byte)(((SegmentState) (this.segment)).sessionId >> 8 & 255));
            data[5] = ((byte)(((SegmentState) (this.segment)).sessionId & 255));
            data[6] = ((byte)(capacity & 255));
            data[7] = ((byte)(capacity >> 8 & 255));
            int value;
            // The first packet carries startValue and endValue in bytes 8 to 15; later packets
            // carry the sequence number and 0.
            if((((SegmentState) (this.segment)).offset == 0)) {
                value = ((SegmentState) this.segment).startValue;
            }
            else {
                value = ((SegmentState) this.segment).sequenceNo;
            }

            java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(8, value);
            if(((SegmentState) (this.segment)).offset == 0) {
                value = ((SegmentState) this.segment).endValue;
            }
            else {
                value = 0;
            }

            java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(12, value);
            if(((SegmentState) (this.segment)).data != null) {
                System.arraycopy(((SegmentState) (this.segment)).data, ((SegmentState) (this.segment)).offset, data, 16, length);
            }

            // Kept so that the next call can advance the offset by this packet's length.
            this.pendingData = data;
            ((ScheduledThreadPoolExecutor)this.executor).execute(new TaskRunner(this, 5, data));
            // Scheduled only after the write is queued. A call to discardPayload cancels it
            // through writeSegment if an acknowledgement arrives first.
            this.pacer = ((ScheduledThreadPoolExecutor)this.executor).schedule(((SegmentPacer) (this.writeTask)), 500, TimeUnit.MILLISECONDS);
            return;
        }

        // Reached with no segment or once the offset reaches data.length. Clearing both fields
        // makes discardPayload a no-op until a new transfer is set.
        this.pendingData = null;
        this.segment = null;
        }
    }
}
