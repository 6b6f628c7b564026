// Stands in for play-services-cloud-messaging's request-failed exception (not served); TaskRunner kind 12 (no project code builds that kind).
package app.ipc;

public final class RequestFailedException extends Exception {
    public RequestFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
