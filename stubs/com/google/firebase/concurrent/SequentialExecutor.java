// Stands in for firebase-common's SequentialExecutor (not served): only the state its queue worker, TaskRunner kind 1, reads and writes.
package com.google.firebase.concurrent;

import java.util.ArrayDeque;
import java.util.logging.Logger;

public final class SequentialExecutor {
    public static final Logger log = Logger.getLogger(SequentialExecutor.class.getName());
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    /** 1 IDLE, 2 QUEUING, 3 QUEUED, 4 RUNNING. */
    public int workerRunningState = 1;
    public long workerRunCount;
}
