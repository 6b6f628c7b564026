// Stand-in for Firebase DataTransport's SQLiteEventStore (transport-runtime, not served here): only the members
// the app calls. The database is an in-memory one holding no events.
package storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import callbacks.CursorHandler;
import functions.StoreQuery;
import metrics.DropReason;

/**
 * Lazily opens an in-memory SQLite database and runs each query within one transaction.
 */
public class SqlEventStore {
    public interface Clock {
        long getTime();
    }

    public static class Config {
        public long maxEventAgeMs = 7L * 24 * 60 * 60 * 1000;
    }

    public final Clock clock = System::currentTimeMillis;
    public final Config config = new Config();
    private SQLiteDatabase database;

    public synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = SQLiteDatabase.create(null);
        }
        return database;
    }

    public static Object tryWithCursor(Cursor cursor, CursorHandler handler) {
        try {
            return handler.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Records nothing, unlike the library store.
     */
    public void recordDroppedEvents(long count, DropReason reason, String logSource) {
    }

    public Object inTransaction(StoreQuery query) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            Object result = query.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }
}
