/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging of Firebase, which is not usable
 * here (the push servers can't be had): topic subscriptions are recorded on the device, in the
 * instance id's SharedPreferences, and the returned Tasks succeed.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    /** The file FirebaseInstanceId keeps its token in; deleteInstanceId clears the topics too. */
    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOPICS = "topics";

    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        Set<String> topics = getSubscribedTopics();
        topics.add(topic);
        save(topics);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        Set<String> topics = getSubscribedTopics();
        topics.remove(topic);
        save(topics);
        return Tasks.forResult(null);
    }

    /**
     * The topics this install is subscribed to (a copy; for tests and runs, not in the SDK).
     */
    public synchronized Set<String> getSubscribedTopics() {
        return new HashSet<>(prefs().getStringSet(KEY_TOPICS, new HashSet<String>()));
    }

    private synchronized void save(Set<String> topics) {
        prefs().edit().putStringSet(KEY_TOPICS, topics).commit();
    }

    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
