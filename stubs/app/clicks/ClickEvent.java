// Stands in for a library-internal click event used by DispatchRunnable case 27 (no project code builds that kind).
package app.clicks;

public final class ClickEvent {
}
