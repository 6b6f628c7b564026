// Stand-in for a Play-services measurement Phenotype flag (play-services-measurement internals, not served
// here): only the members the code calls; the flag keeps its default value.
package com.google.android.gms.internal.measurement;

public final class F1_2 {
    public static final Object g = new Object();
    public final Object factory;
    public final String name;
    public final Object defaultValue;
    public final int kind;

    public F1_2(Object factory, String name, Object defaultValue, int kind) {
        this.factory = factory;
        this.name = name;
        this.defaultValue = defaultValue;
        this.kind = kind;
    }
}
