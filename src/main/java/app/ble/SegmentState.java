/*
 * Tracks the progress of one segmented transfer. The session id, start and end values and data are
 * fixed, while offset and sequenceNo start at 0 and are advanced by BluzTransceiver.writeSegment.
 */
package app.ble;

public final class SegmentState {
    public final int sessionId;
    public final int startValue;
    public final int endValue;

    public final byte[] data;
    public int offset;
    public int sequenceNo;

    public SegmentState(int sessionId, int startValue, byte[] data, int endValue) {
        this.sessionId = sessionId;
        this.startValue = startValue;
        this.endValue = endValue;
        this.data = data;
        this.offset = 0;
        this.sequenceNo = 0;
    }
}
