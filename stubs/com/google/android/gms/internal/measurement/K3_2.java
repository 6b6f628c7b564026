// Stand-in for a Play-services measurement feature-flag check (play-services-measurement internals, not served
// here): the code calls only b(), which reads the flags; nothing is read here.
package com.google.android.gms.internal.measurement;

public final class K3_2 {
    private K3_2() {
    }

    public static void b() {
    }
}
