/*
 * Size-bounded pool of Entry objects, where each entry weighs its own size and a null entry counts
 * as 1. Its put override stores nothing: it passes a non-null entry to the recycler of the
 * attached LruStore, and does nothing while cache is unset.
 */
package app.store;

import app.cache.SizedPool;
import app.engine.Entry;
import app.engine.LruStore;
import app.image.Key;

public final class ResourceCache extends SizedPool {
    public LruStore cache;

    public ResourceCache(long maxSize) {
        super(maxSize);
    }

    @Override  // SizedPool
    public final int getSize(Object item) {
        Entry entry = (Entry)item;
        if(entry == null) {
            return 1;
        }
        return entry.getSize();
    }

    @Override  // SizedPool
    public final void put(Object key, Object value) {
        Key imageKey = (Key)key;
        Entry entry = (Entry)value;
        if(this.cache != null && entry != null) {
            this.cache.recycler.recycle(entry, true);
        }
    }
}
