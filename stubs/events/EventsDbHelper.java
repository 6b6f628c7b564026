// Stand-in for Firebase DataTransport's SchemaManager (transport-runtime, not served here): the events
// database helper, with only the members the app calls.
package events;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventsDbHelper extends SQLiteOpenHelper {
    public static int schemaVersion = 1;

    public EventsDbHelper(int version, Context context, String name) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
