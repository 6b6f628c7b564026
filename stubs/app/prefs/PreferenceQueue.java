// Stands in for Firebase Messaging's SharedPreferencesQueue (not served): a queue of strings saved joined under one key; DispatchRunnable case 28.
package app.prefs;

import java.util.ArrayDeque;

public final class PreferenceQueue {
    public final Object queue = new ArrayDeque<String>();
    public Object prefs;
    public Object key;
    public Object separator;
}
