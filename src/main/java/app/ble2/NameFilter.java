/*
 * Holds the name fragments a listener's hits must contain.
 */
package app.ble2;

public final class NameFilter {
    public final String[] names;

    public NameFilter(String[] names) {
        this.names = names;
    }
}
