// Stands in for a library-internal dispatcher used by DispatchRunnable case 19 (no project code builds that kind).
package app.executor;

public interface Dispatcher {
    void dispatch(Object task);
}
