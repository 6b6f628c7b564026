/*
 * Serializes command traffic for one device: enqueue and postMessage hand requests to the thread's
 * Handler, and handleMessage sends them on this thread in arrival order. Send writes every frame
 * of a request, then blocks the thread on the device's response lock until the reply sets sent or
 * the wait ends. While it waits, no later request is sent.
 */
package app.dallevo;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import logging.Logger;

import java.util.ArrayList;

/**
 * Sends a device's commands one after another ("CtDevice.SerialCmdThrd"). Message 0 carries one
 * CommandRequest2, message 1 a batch of them. A pending request holds the thread until its reply
 * is matched (BaseCtDevice.isCommandResponseMatched wakes it) or its wait runs out, which reports
 * a timeout.
 */
public final class SerialCommandThread extends HandlerThread implements Handler.Callback {
    public final BaseCtDevice device;
    public Handler handler;
    public CommandRequest2 pendingCommand;

    public SerialCommandThread(BaseCtDevice device) {
        super("CtDevice.SerialCmdThrd");
        this.device = device;
    }

    /**
     * Requests that arrive before the handler exists are logged and dropped, not queued for later.
     */
    public final synchronized void enqueue(CommandRequest2 request) {
        if (request == null) {
            return;
        }
        if (this.handler == null) {
            Logger.debug("CtDevice.SerialCmdThrd", "call begin first!");
            return;
        }
        this.handler.obtainMessage(0, request).sendToTarget();
    }

    /**
     * Only what values 0 and 1 are acted on by handleMessage; others are consumed and ignored.
     */
    public final synchronized void postMessage(int what, ArrayList requests) {
        if (this.handler != null) {
            this.handler.obtainMessage(what, requests).sendToTarget();
        }
    }

    public final synchronized void shutdown() {
        if (this.handler != null) {
            // Queued requests are discarded first so quitSafely does not send them.
            this.handler.removeCallbacksAndMessages(null);
        }
        quitSafely();
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            send((CommandRequest2) msg.obj);
        } else if (msg.what == 1) {
            for (Object request : (ArrayList) msg.obj) {
                send((CommandRequest2) request);
            }
        }
        return true;
    }

    public final void send(CommandRequest2 request) {
        if (request == null || request.data == null) {
            return;
        }
        synchronized (this) {
            this.pendingCommand = request;
        }
        for (byte[] frame : request.data) {
            // A failed write is only logged; the remaining frames are still written and the wait
            // still happens.
            if (frame != null && !this.device.transportLayer.write(frame)) {
                Logger.warn("CtDevice.SerialCmdThrd", "send> write failed: " + request.command);
            }
        }
        if (!request.pending) {
            return;
        }
        // retries is used as milliseconds: with the default 2000 the thread waits at most two
        // seconds.
        long deadline = System.currentTimeMillis() + request.retries;
        synchronized (this.device.responseLock) {
            // The loop recomputes the time left after each wake-up, so a notify for another reply
            // does not end the wait early.
            while (!request.sent) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    this.device.responseLock.wait(left);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and no timeout is reported for this request.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        if (!request.sent) {
            BaseCtDevice.handleCommandTimeout(this.device, request.command);
        }
    }
}
