// Stand-in for Firebase DataTransport's LogEventDropped.Reason (transport-runtime, not served here).
package metrics;

public enum DropReason {
    MESSAGE_TOO_OLD
}
