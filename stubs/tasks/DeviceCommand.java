// Stand-in for the client type of a library role R8 merged into MultiCallback.createChannel (the library is not
// on the class path and its origin is not identified): a listener is registered on it; only that member is called.
package tasks;

public interface DeviceCommand {
    void register(Object listener);
}
