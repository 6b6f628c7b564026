package app.thread;

import android.os.HandlerThread;

/**
 * The thread a CT device hands its listener notifications to.
 */
public final class EventThread extends HandlerThread {
    public EventThread() {
        super("CtDevice.EventThread");
    }
}
