// Stands in for Firebase DataTransport's event payload (not served); only held and compared by app.events.EventRecord (nothing in the app builds one).
package payload;

public final class EventPayload {
}
