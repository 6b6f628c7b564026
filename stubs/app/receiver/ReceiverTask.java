// Stands in for a library-internal task R8 merged into DispatchRunnable case 5 (no project code builds that kind).
package app.receiver;

public final class ReceiverTask {
    public static void handle(ReceiverTask task) {
    }
}
