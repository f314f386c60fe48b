/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId of Firebase, which is not usable here
 * (the push servers can't be had): the device's push token, made once per install and kept in
 * SharedPreferences until deleteInstanceId drops it (with the topic subscriptions made under it).
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class FirebaseInstanceId {

    /** Also holds FirebaseMessaging's topic set, so that deleting the instance drops both. */
    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final SecureRandom random = new SecureRandom();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * The token of this install; a new one is made when there is none yet.
     */
    public synchronized String getToken() {
        SharedPreferences prefs = prefs();
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = randomText(8) + ":" + randomText(105);
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    /**
     * Drops the token and the topic subscriptions; the next getToken makes a new token.
     */
    public synchronized void deleteInstanceId() throws IOException {
        if (!prefs().edit().clear().commit()) {
            throw new IOException("could not delete the instance id");
        }
    }

    private String randomText(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
