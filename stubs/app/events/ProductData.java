// Stands in for Firebase DataTransport's ProductData (not served); only held and compared by app.events.EventRecord (nothing in the app builds one).
package app.events;

public final class ProductData {
}
