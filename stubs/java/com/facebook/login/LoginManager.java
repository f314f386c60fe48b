/*
 * Stand-in for com.facebook.login.LoginManager of the Facebook Login SDK, a sign-in service that is
 * not rebuilt here. The device's Facebook account is just an email (set beforehand by a test or
 * run with setAccountEmail); logIn signs in with it, logOut signs out. Both are kept in
 * SharedPreferences.
 */
package com.facebook.login;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class LoginManager {

    public interface SignInCallback {

        void onSignedIn(String email);

        void onCancel();
    }

    private static final String PREFS = "com.facebook.login";
    private static final String KEY_ACCOUNT = "account_email";
    private static final String KEY_SIGNED_IN = "signed_in_email";

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The Facebook account of this device (for tests and runs); null means there is none.
     */
    public void setAccountEmail(String email) {
        prefs().edit().putString(KEY_ACCOUNT, email).commit();
    }

    /**
     * Signs in with the device's account and answers on the main looper: onSignedIn with its
     * email, or onCancel when the device has no account.
     */
    public void logIn(Activity activity, final SignInCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String email = prefs().getString(KEY_ACCOUNT, null);
                if (email == null) {
                    callback.onCancel();
                } else {
                    prefs().edit().putString(KEY_SIGNED_IN, email).commit();
                    callback.onSignedIn(email);
                }
            }
        });
    }

    /**
     * The email signed in with, or null when signed out.
     */
    public String getSignedInEmail() {
        return prefs().getString(KEY_SIGNED_IN, null);
    }

    public void logOut() {
        prefs().edit().remove(KEY_SIGNED_IN).commit();
    }

    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
