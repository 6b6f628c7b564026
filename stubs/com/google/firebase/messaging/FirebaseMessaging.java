// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging, not served
// here): only the members the app calls. Topic changes are kept in memory; nothing reaches a server.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            com.google.firebase.FirebaseApp.getInstance();
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }
}
