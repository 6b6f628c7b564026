package tasks;

import app.barcode.DeviceManager;

/**
 * Timer work by kind. Kind 1 releases a device manager whose last client left (its receivers are
 * given up until a client registers again).
 */
public final class ScheduledTask extends java.util.TimerTask {
    public final int kind;
    public final Object target;

    public ScheduledTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                ((DeviceManager) this.target).release();
                return;
            default:
                return;
        }
    }
}
