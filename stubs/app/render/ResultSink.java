// Stands in for a library-internal result sink used by DispatchRunnable case 9 (no project code builds that kind).
package app.render;

public interface ResultSink {
    void submit(Object data);
}
