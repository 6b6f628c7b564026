// Stands in for androidx.lifecycle's ProcessLifecycleOwner (lifecycle-process is not served), as DispatchRunnable case 24 names it.
package androidx.lifecycle;

public class C_2 {
    /** started counter */
    public int a;
    /** resumed counter */
    public int b;
    /** pause sent */
    public boolean c = true;
    /** stop sent */
    public boolean d = true;
    public LifecycleRegistry f;
}
