/*
 * Pairs an integer kind with an owner object, both fixed at construction; its private handlers for
 * start, stop and audio connect or disconnect events have empty bodies.
 */
package sxfi.device;

import app.device.SxfiDevice;

public final class DeferredAction {
    public final int kind;
    public final Object owner;

    public DeferredAction(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    private final void handleStart() {}
    private final void handleStop() {}
    private final void handleAudioConnected(SxfiDevice device) {}
    private final void handleAudioDisconnected(SxfiDevice device) {}
}
