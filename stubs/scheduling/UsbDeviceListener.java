// Stand-in for Firebase DataTransport's WorkInitializer (transport-runtime, not served here): only the members the
// app reads.
package scheduling;

import transport.DeliveryContext;

public class UsbDeviceListener {
    /** Stands in for DataTransport's WorkScheduler. */
    public interface Scheduler {
        void schedule(DeliveryContext context, int attemptNumber, boolean force);
    }

    public Object eventStore;
    public Scheduler scheduler;
}
