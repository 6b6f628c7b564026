/*
 * Holds a set of listeners in one of two flavours chosen by type: type 0 is a lazily created
 * singleton that refuses cloning, any other type is a plain cloneable holder. Constructing any
 * type but 1 throws once the singleton exists.
 */
package app.dallevo;

import java.util.HashSet;

public final class ListenerRegistry implements Cloneable {
    public static volatile ListenerRegistry instance;
    public static ListenerRegistry secondaryInstance;
    public final HashSet listeners;
    public final int type;

    public ListenerRegistry(int type) {
        this.type = type;
        switch (type) {
            case 1:
                this.listeners = new HashSet();
                return;
            default:
                this.listeners = new HashSet();
                if (instance != null) {
                    throw new RuntimeException("Use getInstance() method to get the singleton instance.");
                }
                return;
        }
    }

    public static ListenerRegistry getInstance() {
        // Double-checked locking on the class, relying on the volatile field so other threads see
        // a fully built instance.
        if (instance == null) {
            synchronized (ListenerRegistry.class) {
                if (instance == null) {
                    instance = new ListenerRegistry(0);
                }
            }
        }
        return instance;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        switch (this.type) {
            case 0:
                throw new CloneNotSupportedException();
            default:
                // Object.clone copies shallowly, so a clone shares the same listeners set.
                return super.clone();
        }
    }
}
