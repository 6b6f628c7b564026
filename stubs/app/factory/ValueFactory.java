// Stands in for a library-internal factory built by TaggedDelegate.get() (Play-services measurement parts, not served).
package app.factory;

import android.content.Context;

public final class ValueFactory {
    public final Context context;
    public final Object config;
    public final Object storage;

    public ValueFactory(Context context, Object config, Object storage) {
        this.context = context;
        this.config = config;
        this.storage = storage;
    }
}
