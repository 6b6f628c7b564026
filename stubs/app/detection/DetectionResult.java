// Stand-in for the object an unserved library's generated factory builds (see app.holders.ChangeFlagHolder):
// it keeps its seven dependencies.
package app.detection;

import app.flags.ChangeFlag;

public class DetectionResult {
    public final Object[] parts;

    public DetectionResult(ChangeFlag a, ChangeFlag b, ChangeFlag c, ChangeFlag d, DetectionParams e,
                           DetectionParams f, DetectionData g) {
        this.parts = new Object[]{a, b, c, d, e, f, g};
    }
}
