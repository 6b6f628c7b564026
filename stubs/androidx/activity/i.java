// Stands in for an androidx.activity internal (not in the served androidx.activity) holding one pending runnable; DispatchRunnable case 21.
package androidx.activity;

public class i {
    public Runnable b;
}
