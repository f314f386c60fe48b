/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService of Firebase, which is not
 * usable here (the push servers can't be had): the Service whose callbacks the app overrides. A
 * test hands a RemoteMessage to onMessageReceived of the service it built.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Called for each push message; the base class does nothing with it.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * Called when the install gets a new token; the base class does nothing with it.
     */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
