// Stand-in for a query function of Firebase DataTransport's SQLiteEventStore (transport-runtime, not served here):
// the stand-in store holds no events, so every query gives an empty list.
package functions;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public final class StoreQuery {
    public final int kind;

    public StoreQuery(int kind) {
        this.kind = kind;
    }

    public Object apply(SQLiteDatabase database) {
        return new ArrayList();
    }
}
