// Stand-in for the task type of a library role R8 merged into MultiCallback.createChannel (the library is not
// on the class path and its origin is not identified): it only keeps its client.
package tasks;

public class AdRotationTask {
    public final DeviceCommand client;

    public AdRotationTask(DeviceCommand client) {
        this.client = client;
    }
}
