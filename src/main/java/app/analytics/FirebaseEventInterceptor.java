/*
 * Forwards an analytics event to a measurement service under the origin "fcm", unless the
 * EventFilters lists block its origin, its name or one of its parameter keys. The constructor
 * passes the dispatcher to y_2.g before storing it, and onEvent later reads that dispatcher's
 * target as a j0_2. Events named "_cmp" get an extra "_cis" parameter before sending. Each
 * surviving event is wrapped in an X_2 with the origin, name and bundle, and handed to the
 * target's b method.
 */
package app.analytics;

import app.collect.FixedList;
import app.device2.TaskDispatcher;
import app.filters.EventFilters;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.X_2;
import com.google.android.gms.internal.measurement.j0_2;

import java.util.concurrent.ConcurrentHashMap;

import n3.y_2;

public final class FirebaseEventInterceptor implements EventSink {
    public static volatile FirebaseEventInterceptor instance;
    public final TaskDispatcher measurementService;

    public FirebaseEventInterceptor(TaskDispatcher measurementService) {
        y_2.g(measurementService);
        this.measurementService = measurementService;
        new ConcurrentHashMap<>();
    }

    @Override
    public final void onEvent(Bundle bundle, String str) {
        // Events from a blocked origin, with a blocked name or carrying a blocked parameter are dropped
        if (!EventFilters.blockedOrigins.contains("fcm")) {
            if (EventFilters.blockedEvents.contains(str)) {
                return;
            }
            FixedList params = EventFilters.blockedParams;
            int paramCount = params.size;
            for (int index = 0; index < paramCount; index++) {
                if (bundle.containsKey((String) params.get(index))) {
                    return;
                }
            }
            // For "_cmp" events the origin and parameter checks run again, then "_cis" is written
            // into the caller's own bundle, so the caller sees the added key afterwards.
            if ("_cmp".equals(str)) {
                if (EventFilters.blockedOrigins.contains("fcm")) {
                    return;
                }
                FixedList cmpParams = EventFilters.blockedParams;
                int cmpParamCount = cmpParams.size;
                for (int cmpIndex = 0; cmpIndex < cmpParamCount; cmpIndex++) {
                    if (bundle.containsKey((String) cmpParams.get(cmpIndex))) {
                        return;
                    }
                }
                bundle.putString("_cis", "fcm_integration");
            }
            TaskDispatcher taskDispatcher = this.measurementService;
            // The target is cast to j0_2, so a dispatcher holding any other target type throws
            // ClassCastException here.
            j0_2 measurement = (j0_2) taskDispatcher.target;
            measurement.b(new X_2(measurement, "fcm", str, bundle, true, 2));
        }
    }
}
