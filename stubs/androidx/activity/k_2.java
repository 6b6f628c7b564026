// Stands in for an androidx.activity internal (not in the served androidx.activity); DispatchRunnable case 22.
package androidx.activity;

public class k_2 {
    public static void b(k_2 owner) {
    }
}
