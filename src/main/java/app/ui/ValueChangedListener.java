package app.ui;

/**
 * Receives the equalizer graph's edits: the new band gains once a drag ends, and the request to
 * hide the value bubble after a touch.
 */
public interface ValueChangedListener {
    void applyEqGains(float[] gains);

    void scheduleHide();
}
