/*
 * Carries an AppEventCollection's event map through Java serialization; readResolve turns it back
 * into an AppEventCollection holding a copy of that map.
 */
package app.sdk;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.HashMap;

public final class EventsProxy implements Serializable {

    public final HashMap events;

    public EventsProxy(HashMap proxyEvents) {
        Intrinsics.checkNotNullParameter(proxyEvents, "proxyEvents");

        this.events = proxyEvents;
    }
    private final Object readResolve() {
        return new AppEventCollection(this.events);
    }
}
