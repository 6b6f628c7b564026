/*
 * Holds gain and balance levels and an enabled flag, alongside a DetectionData built with 25 and
 * false whose three callbacks start out null.
 */
package app.detection;

import app.detection.DetectionData;

public final class ScanState {
    public final DetectionData params;
    public int balanceLevel;
    public int gainLevel;
    public boolean enabled;

    public ScanState() {
        final DetectionData params = new DetectionData(25, false);
        params.rotationCallback = null;
        params.messageCallback = null;
        params.debugCallback = null;
        this.params = params;
    }
}
