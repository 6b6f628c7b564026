package app.ble;

/**
 * The transceiver's segment pacer (kind 1): scheduled 500 ms after each segment packet, it sends
 * the next one, so a segment goes out even when no acknowledgement speeds it up.
 */
public final class SegmentPacer implements Runnable {
    public final int kind;
    public final BluzTransceiver transceiver;

    public SegmentPacer(int kind, BluzTransceiver transceiver) {
        this.kind = kind;
        this.transceiver = transceiver;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                this.transceiver.writeSegment();
                return;
            default:
                return;
        }
    }
}
