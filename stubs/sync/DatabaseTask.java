// Stand-in for Firebase DataTransport's SynchronizationGuard.CriticalSection (transport-runtime, not served here).
package sync;

public interface DatabaseTask {
    Object runDatabaseTask();
}
