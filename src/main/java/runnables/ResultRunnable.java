package runnables;

import app.detection.CameraViewBase;

/**
 * Delayed retries; kind 3 asks the camera view for its screenshot again after a failed copy.
 */
public final class ResultRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ResultRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                ((CameraViewBase) target).resetPreview();
                break;
            default:
                break;
        }
    }
}
