// Stand-in for the client of an unserved library's component registrar (Firebase components side, not served
// here): MultiCallback.createChannel registers a listener on it; only that member is called.
package tasks;

public interface DeviceCommand {
    void register(Object listener);
}
