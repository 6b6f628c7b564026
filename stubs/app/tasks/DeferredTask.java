// Stands in for a library-internal deferred task (Play-services measurement, not served) holding a payload; DeferredActionRunnable cases 12 and 17 (nothing in the app creates those cases).
package app.tasks;

public final class DeferredTask implements Runnable {
    public final Object payload;

    public DeferredTask(int kind, Object owner, Object payload, boolean flag) {
        this.payload = payload;
    }

    @Override
    public void run() {
    }
}
