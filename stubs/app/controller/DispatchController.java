// Stands in for a library-internal controller R8 merged into DispatchRunnable case 19 (no project code builds that kind).
package app.controller;

public final class DispatchController {
    public Object dispatcher;
}
