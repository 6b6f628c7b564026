package app.sdk;

import com.facebook.appevents.AccessTokenAppIdPair;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class AppEventCollection implements Serializable {

    public final HashMap eventMap;

    public AppEventCollection() {
        this.eventMap = new HashMap<>();
    }

    /**
     * The outer map is copied, so later puts on the argument do not show here. The event lists
     * themselves are shared.
     */
    public AppEventCollection(HashMap appEventMap) {
        Intrinsics.checkNotNullParameter(appEventMap, "appEventMap");

        this.eventMap = new HashMap<>();
        this.eventMap.putAll(appEventMap);
    }

    /**
     * Serializes as EventsProxy. Returns null if CrashShieldHandler flags this object or building the
     * proxy fails.
     */
    private final Object writeReplace() {
        if (CrashShieldHandler.isObjectCrashing(this)) return null;
        try {
            return new EventsProxy(this.eventMap);
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, this);
            return null;
        }
    }

    /**
     * The first list for a key is copied; later lists are appended to the stored one. A key stored
     * with a null list ignores additions. Errors go to CrashShieldHandler instead of the caller.
     */
    public final void addEvents(AccessTokenAppIdPair key, List list) {
        if (CrashShieldHandler.isObjectCrashing(this)) return;
        try {
            Intrinsics.checkNotNullParameter(list, "appEvents");
            HashMap map = this.eventMap;
            if (!map.containsKey(key)) {
                map.put(key, new ArrayList((Collection)list));
                return;
            } else {
                List list2 = (List)map.get(key);
                if (list2 != null) {
                    list2.addAll((Collection)list);
                }
                return;
            }
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, this);
        }
    }
}
