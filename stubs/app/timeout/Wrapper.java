// Stands in for a library-internal holder whose delegate is enabled or disabled by FlagDispatch mode 10 (no project code builds that mode).
package app.timeout;

public final class Wrapper {
    public android.view.View delegate;
}
