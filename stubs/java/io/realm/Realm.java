/*
 * Stand-in for io.realm.Realm, whose Android-only native code can't run here. The app only
 * initialises it; init keeps the application context, as Realm does.
 */
package io.realm;

import android.content.Context;

public final class Realm {

    private static Context applicationContext;

    private Realm() {
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
