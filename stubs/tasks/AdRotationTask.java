// Stand-in for the task an unserved library's component registrar creates for its client (Firebase components
// side, not served here): it only keeps the client.
package tasks;

public class AdRotationTask {
    public final DeviceCommand client;

    public AdRotationTask(DeviceCommand client) {
        this.client = client;
    }
}
