/*
 * Single-method callback that is given a boolean state when the state changes.
 */
package sxfi.device;

public interface ConnectionListener {
    void onStateChanged(boolean active);
}
