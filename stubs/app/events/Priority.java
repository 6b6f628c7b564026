// Stands in for Firebase DataTransport's Priority (not served); EventRecord uses only DEFAULT.
package app.events;

public enum Priority {
    DEFAULT
}
