/*
 * Immutable pairing of a BaseActivity with an integer index, both set once.
 */
package app.ui.callbacks;

public final class ActivityHolder{
    public final int index;
    public final BaseActivity host;

    public ActivityHolder(final BaseActivity host, final int index) {
        this.index = index;
        this.host = host;
    }
}
