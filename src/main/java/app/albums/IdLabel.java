/*
 * Immutable pair of an int id and a text label.
 */
package app.albums;

public final class IdLabel {

    public final int id;
    public final String label;

    public IdLabel(int ii, String ll) {
        id = ii;
        label = ll;
    }
}
