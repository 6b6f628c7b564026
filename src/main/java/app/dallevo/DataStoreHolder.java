package app.dallevo;

import u6.Z_2;

/**
 * Both fields are created once in the static initializer. DATA_STORE is built from the handler and
 * the scope assembled there.
 */
public abstract class DataStoreHolder {
    public static final r6.c_2[] DELEGATES;
    public static final b0.b_2 DATA_STORE;

    static {
        // Property reference for the dataStore delegate
        m6.k_2 delegate = new m6.k_2(m6.a_2.a, DataStoreHolder.class, "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;");
        m6.p_2.a.getClass();
        DELEGATES = new r6.c_2[]{delegate};

        Z.T_2 handler = new Z.T_2(1);
        B6.e_2 dispatcher = u6.z_2.a;
        d6.j_2 context = B6.d_2.c;
        u6.U_2 job = new Z_2();
        context.getClass();
        z6.c_2 scope = u6.s_2.a(job != d6.k_2.a ? (d6.j_2) job.i(context, new Z.k_2(2)) : context);
        DATA_STORE = new b0.b_2(handler, scope);
    }
}
