// Stands in for a library-internal id encoder used by TaggedDelegate.forId (no project code calls it).
package app.dispatch;

public final class AppLog {
    public static String encode(int id) {
        return Integer.toString(id);
    }
}
