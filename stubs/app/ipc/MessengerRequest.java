// Stands in for play-services-cloud-messaging's pending IPC request (not served); TaskRunner kind 12 (no project code builds that kind).
package app.ipc;

public final class MessengerRequest {
    public final int requestId;

    public MessengerRequest(int requestId) {
        this.requestId = requestId;
    }

    public void fail(RequestFailedException exception) {
    }
}
