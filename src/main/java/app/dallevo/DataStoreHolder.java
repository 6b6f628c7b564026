package app.dallevo;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.PreferenceDataStoreDelegateKt;
import androidx.datastore.preferences.core.Preferences;

import java.util.Collections;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * Both fields are created once in the static initializer. DATA_STORE is built from the handler and
 * the scope assembled there.
 */
public abstract class DataStoreHolder {
    /** The preferences file's name; the code kept no name, this one is the device cache's. */
    public static final String NAME = "device_cache";
    public static final KProperty[] DELEGATES;
    public static final ReadOnlyProperty<Context, DataStore<Preferences>> DATA_STORE;

    static {
        // Property reference for the dataStore delegate
        PropertyReference1Impl delegate = new PropertyReference1Impl(DataStoreHolder.class, "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 1);
        DELEGATES = new KProperty[]{Reflection.property1(delegate)};

        // No migrations, on the IO dispatcher under a supervisor job, as preferencesDataStore's
        // defaults.
        Function1 handler = context -> Collections.emptyList();
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
        DATA_STORE = PreferenceDataStoreDelegateKt.preferencesDataStore(NAME, null, handler, scope);
    }

    /** The app's data store (the delegate's getValue). */
    public static DataStore<Preferences> getDataStore(Context context) {
        return DATA_STORE.getValue(context, DELEGATES[0]);
    }
}
