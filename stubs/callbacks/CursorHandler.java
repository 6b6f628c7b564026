// Stand-in for the cursor function of Firebase DataTransport's SQLiteEventStore.loadClientMetrics (not served here):
// builds the metrics report from the dropped-event rows.
package callbacks;

import android.database.Cursor;

import java.util.Map;

import metrics.Logger;
import metrics.MetricsReport;
import storage.SqlEventStore;

public final class CursorHandler {
    public final SqlEventStore store;
    public final Map map;
    public final Logger builder;
    public final int kind;

    public CursorHandler(SqlEventStore store, Map map, Logger builder, int kind) {
        this.store = store;
        this.map = map;
        this.builder = builder;
        this.kind = kind;
    }

    public Object apply(Cursor cursor) {
        while (cursor.moveToNext()) {
            map.put(cursor.getString(0), cursor.getLong(2));
        }
        return new MetricsReport(map);
    }
}
