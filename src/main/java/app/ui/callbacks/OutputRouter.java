/*
 * Keeps an integer kind and a target object given at construction; its five private methods, each
 * taking a CtDeviceWrapper2, have empty bodies, so the class performs no device work.
 */
package app.ui.callbacks;

import app.device.CtDeviceWrapper2;

@SuppressWarnings("all")
public final class OutputRouter {
    public final int kind;
    public final Object target;

    public OutputRouter(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    private void attachListener(final CtDeviceWrapper2 ctDevice) {}
    private void detachListener(final CtDeviceWrapper2 ctDevice) {}
    private void enableOutput(final CtDeviceWrapper2 ctDevice) {}
    private void disableOutput(final CtDeviceWrapper2 ctDevice) {}
    private void updateOutput(final CtDeviceWrapper2 ctDevice) {}
}
