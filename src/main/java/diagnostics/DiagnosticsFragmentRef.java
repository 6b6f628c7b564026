/*
 * Wraps a DiagnosticsFragment so it can be registered in the manager's listener set.
 */
package diagnostics;

public final class DiagnosticsFragmentRef
{
    public final DiagnosticsFragment fragment;

    public DiagnosticsFragmentRef(DiagnosticsFragment fragment1) {
        fragment = fragment1;
    }

}
