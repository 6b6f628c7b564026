package app.dallevo;

import android.content.Context;

import androidx.datastore.preferences.core.Preferences;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.FlowKt;

/**
 * The device monitor: the BLE devices the user handled by hand, by upper-cased name to address.
 * A device the user disconnected is cached (cacheDevice) and one set up from the device screen is
 * registered (registerDevice); removing a device from "my devices" forgets it. tempBanEnabled
 * makes a disconnected device wait before it may be rediscovered; while enabled is set a
 * personalized device stays in connection mode. SXFIDeviceManager registers its BLE connection
 * callback in callbacks. fetch reads the device cache's preferences (DataStoreHolder) as a
 * suspending call.
 */
public final class DalleVoManager {
    private static DalleVoManager instance;

    public final CopyOnWriteArraySet callbacks = new CopyOnWriteArraySet();
    public final Map<String, String> cachedDevices = new LinkedHashMap<>();
    public final Map<String, String> registeredDevices = new LinkedHashMap<>();
    public boolean tempBanEnabled;
    public boolean enabled;

    public static synchronized DalleVoManager getInstance() {
        if (instance == null) {
            instance = new DalleVoManager();
        }
        return instance;
    }

    public final synchronized void cacheDevice(String name, String address) {
        this.cachedDevices.put(name, address);
    }

    public final synchronized void registerDevice(String name, String address) {
        this.registeredDevices.put(name, address);
    }

    /** Forgets the device under this name, where it is still kept for that address. */
    public final synchronized void removeDevice(String name, String address) {
        if (address == null || address.equals(this.cachedDevices.get(name))) {
            this.cachedDevices.remove(name);
        }
        if (address == null || address.equals(this.registeredDevices.get(name))) {
            this.registeredDevices.remove(name);
        }
    }

    /**
     * Suspends until the data store's current preferences are read and returns them (or
     * COROUTINE_SUSPENDED). Re-entered by FetchContinuation with its sign bit set when the read
     * completes.
     */
    public final Object fetch(Context context, Continuation completion) {
        FetchContinuation continuation;
        if (completion instanceof FetchContinuation && (((FetchContinuation) completion).state & Integer.MIN_VALUE) != 0) {
            continuation = (FetchContinuation) completion;
            continuation.state -= Integer.MIN_VALUE;
        } else {
            continuation = new FetchContinuation(this, completion);
        }
        Object result = continuation.result;
        switch (continuation.state) {
            case 0:
                ResultKt.throwOnFailure(result);
                continuation.state = 1;
                result = FlowKt.first(DataStoreHolder.getDataStore(context).getData(), continuation);
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return (Preferences) result;
    }
}
